/*
 * Connects the SuperSDK plugin lifecycle to the LeiDian SDK singleton `LdSdkManger`. `onUSDKInit`
 * loads credentials from the plugin's JSON parameters. The first `login` runs SDK init and then
 * continues to the login view. A successful login hands its uid and sign to `checkToken`, which
 * verifies them on a worker thread and reports the user. `onEnterGame` stores role and server
 * fields that a later `pay` copies into each charge request. Exit and destroy end the process, and
 * resume and pause show and hide the SDK's floating view.
 */
package com.torlenor.supersdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.LoginFlow;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.torlenor.supersdk.api.OnExitListener;
import com.torlenor.supersdk.api.PayInfo;
import com.torlenor.supersdk.api.RoleInfo;
import com.torlenor.supersdk.api.UserInfo;
import com.torlenor.supersdk.link.AbsSdkPlugin;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雷电java插件
 */
public class LeiDianSDKPlugin extends AbsSdkPlugin {
	/**
	 * The four credential fields start empty and are filled in key order by `onUSDKInit`; if one
	 * key is missing, that key and all later ones stay empty.
	 */
	private String gameid = "";
	private String channelid = "";
	private String sunChannelid = "";
	private String appSecret = "";
	/**
	 * Set true only by a code-0 init callback and never cleared, so init runs once per process
	 * after it has succeeded.
	 */
	private boolean isInited;
	/**
	 * Overwritten by every login callback whatever its code; `onEnterGame` sends the latest value.
	 */
	private String mUid = null;

	/**
	 * Stay null until `onEnterGame` runs, so a `pay` before it sends null role and server fields.
	 */
	private String roleId;
	private String roleName;
	private String serverName;
	private String serverId;
	private String roleLevel;
	private static final String TAG = "wysdk";

	public LeiDianSDKPlugin(Context context){
		super(context);
	}

	@Override
	public void onUSDKInit() {
		super.onUSDKInit();
		JSONObject j;
		try {
			// `getString` throws `JSONException` on a missing key, and the catch skips the rest of
			// the assignments.
			j = new JSONObject(getSDKParams());
			gameid  = j.getString("gameid");
			channelid = j.getString("channelid");
			sunChannelid = j.getString("sunChannelid");
			// The config must use the key spelled exactly "appScreteId".
			appSecret = j.getString("appScreteId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void login(Activity context) {
		// Before a successful init, login goes through `doSDKInit`, whose success callback starts
		// the login view itself.
		if(isInited){
			doSDKLogin(context);
		}else{
			doSDKInit(context);
		}
	}

	private void doSDKInit(final Activity context) {
		LdInfo ldInfo = new LdInfo();
		ldInfo.gameId = gameid;
		ldInfo.channel = channelid;
		ldInfo.sunChannel = sunChannelid;
		ldInfo.appSecret = appSecret;
		LdSdkManger.getInstance().init(context, ldInfo, new InitCallBack(){
			@Override
			public void callback(int code, String desc) {

				Log.i(TAG,"demo:初始化返回--code: "+code+" ,desc: " + desc);
				// A nonzero code leaves `isInited` false, so the next `login` call tries init
				// again.
				if(code == 0){
					isInited = true;
					doSDKLogin(context);
				}else{
					Log.i(TAG,"初始化失败："+desc);
				}
			}
		});
	}

	private void doSDKLogin(final Activity context){
		LdSdkManger.getInstance().showLoginView(context, new LoginCallBack(){
			@Override
			public void callback(int code, String uid, String timestamp,
								 String sign, String decs) {
				mUid = uid;
				Log.i(TAG,"demo:登录返回--\ncode:" +code +"\nuid: "+ uid + "\ntimestamp:" +timestamp + "\ndesc:" +decs);
				// Code 0 verifies the sign, code 2 restarts the app, and any other code reports
				// failure.
				if (code == 0) { // 登录成功
					checkToken(context, uid, sign); // 验证这个token是否有效
				}else if (code == 2){ //切换账号
					restartApp(context);
				}else{ // 登录失败
					notifyLoginFailed("登录失败");
				}
			}
		});
	}

	/**
	 * Verification runs on a new thread so the SDK callback returns at once; the `notify*` calls
	 * are then made from that worker thread.
	 */
	private void checkToken(final Activity context, final String uid, final String token){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				TokenVerifyResponse resp;
				// Used as the user id when the server returns an empty unique key.
				String userid = createUniqueKey(uid);
				try {
					// 以下为按标准流程校验token过程
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					// The login `sign` is sent as "user_token" alongside "useruid".
					params.put("user_token", token);
					params.put("useruid", uid);
					resp = tokenVerify(getCurrentActivity(), userid, params);

					if (resp != null) {
						if (resp.isSuccess()) {
							UserInfo user;
							// For example, if `uSdkUniqueKey` is "" the user is
							// `createUniqueKey(uid)`, and if it is "k1" the user is "k1"; both use
							// `resp.uSdkToken`.
							if(TextUtils.isEmpty(resp.uSdkUniqueKey)){
								user = new UserInfo(userid, resp.uSdkToken);
							} else {
								user = new UserInfo(resp.uSdkUniqueKey, resp.uSdkToken);
							}
							setCurrentUser(user);
							// 用户登录成功，后续SDK的回调步骤完成
							notifyLoginSuccess(user);
						} else {
							notifyLoginFailed(resp.getRespMsg());
						}
					} else {
						notifyLoginFailed("登录失败.");
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyLoginFailed("登录失败.");
				}
			}
		});
		thread.start();
	}

	@Override
	public void onApplicationCreate(Application application) {
	}

	@Override
	public void pay(final Activity context, final PayInfo payParams) {
		// `serverPayData` must be JSON with five string keys; if a key is missing, the catch below
		// reports failure and no charge view opens.
		String serverPayData = payParams.getServerPayData();
		if(!TextUtils.isEmpty(serverPayData)){
			try {
				JSONObject job = new JSONObject(serverPayData);
				String orderId = job.getString("orderId");
				String amount = job.getString("amount");
				String productId = job.getString("productId");
				String productName = job.getString("productName");
				String productDesc =job.getString("productDesc");

				LdPayInfo  ldPayInfo = new LdPayInfo();
				ldPayInfo.orderId = orderId;
				ldPayInfo.amount = amount;
				ldPayInfo.productId = productId;
				ldPayInfo.productDesc = productDesc;
				ldPayInfo.productName = productName;
				// Role and server values come from the last `onEnterGame`.
				ldPayInfo.roleId = roleId;
				ldPayInfo.roleName = roleName;
				ldPayInfo.serverId = serverId;
				ldPayInfo.serverName = serverName;
				LdSdkManger.getInstance().showChargeView(context, ldPayInfo, new PayCallback(){
					
					@Override
					public void callback(int code, String uid, String billno,
							String timestamp, String decs) {
						Log.i(TAG,"code:" +code +" uid: "+ uid+ " timestamp " +timestamp +" decs "+decs);
						// Code 0 means success, 2 means cancel, and 1 or any other code means
						// failure.
						if(code == 0){
							notifyPaySuccess();
						}else if(code == 1){
							notifyPayFailed("支付失败");
						}else if(code == 2){
							notifyPayCancel();
						}else{
							notifyPayFailed("支付失败");
						}
					}

				});



			} catch (Exception e) {
				e.printStackTrace();
				notifyPayFailed("支付失败.");
			}
		} else {
			notifyPayFailed("支付失败.");
		}
	}
	
	@Override
	public void onEnterGame(RoleInfo role) {
		// Null or empty role values become "", so these fields are never null after this call.
		roleId =  TextUtils.isEmpty(role.getRoleId()) ? "" : role.getRoleId();
		roleName = TextUtils.isEmpty(role.getRoleName()) ? "" : role.getRoleName();
		serverId = TextUtils.isEmpty(role.getServerId()) ?"" :role.getServerId() ;
		serverName = TextUtils.isEmpty(role.getServerName()) ? "": role.getServerName();
		roleLevel = TextUtils.isEmpty(role.getRoleLevel()) ? "": role.getRoleLevel();
		LdGameInfo ldGameInfo = new LdGameInfo();
		ldGameInfo.uid = mUid;
		ldGameInfo.serverId = serverId;
		ldGameInfo.serverName = serverName;
		ldGameInfo.roleId=roleId;
		ldGameInfo.roleName = roleName;
		// Role type and money are always sent empty, and party name as null.
		ldGameInfo.roleType = "";
		ldGameInfo.level = roleLevel;
		ldGameInfo.money = "";
		ldGameInfo.partyName = null;
		// The callback only logs, so a failed report does not reach the game.
		LdSdkManger.getInstance().enterGame(getCurrentActivity(), ldGameInfo, new EntryCallback(){
			@Override
			public void callback(int code, String desc) {
				Log.i(TAG, "登录角色, code("+code+") desc:" + desc);
			}
		});
	}

	@Override
	public void exit(final Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
		LdSdkManger.getInstance().showExitView(activity, new ExitCallBack(){
			@Override
			public void onFinish(int code, String desc) {
				// A nonzero code leaves the game running; on 0 the listener is told first, then
				// activities finish and the process is killed.
				if(code == 0){
					if (listener != null) {
						listener.onSdkExit();
					}
					finishAllActivitys();
					killProcess();
				}
			}
		});

	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		// The SDK is released before `System.exit(0)`, because nothing after `exit` runs.
		LdSdkManger.getInstance().DoRelease(activity);
		System.exit(0);
	}

	
	@Override
	public void onResume(Activity activity) {
		LdSdkManger.getInstance().showFloatView(activity);
		super.onResume(activity);
	}

	/** The LD app's login result (request 1123) goes back to the LD login flow. */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		// Results with null data are ignored.
		if (requestCode == 1123 && data != null) {
			LoginFlow.getInstance().onLoginResult(data);
		}
	}

	@Override
	public void onPause(Activity activity) {
		LdSdkManger.getInstance().hideFlowView(activity);
		super.onPause(activity);
	}
}
