/* Stand-in for the LD (LeiDian) channel SDK, which can't be had here: only the members this project calls. */
package com.ld.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ld.sdk.account.api.AccountFileSystem;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.Session;

import org.json.JSONException;
import org.json.JSONObject;

/** The LD SDK's state: the game's ids from init and the login view's pending callback. */
public class SdkCore {

    /** The LD app that signs players in. */
    static final String LOGIN_APP = "com.android.flysilkworm";

    private static final SdkCore instance = new SdkCore();

    private Context context;
    private LdInfo info = new LdInfo();
    private LoginCallBack loginCallBack;
    private String uid;

    public static SdkCore getInstance() {
        return instance;
    }

    void init(Context context, LdInfo info) {
        this.context = context.getApplicationContext();
        this.info = info;
    }

    void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    String getUid() {
        return uid;
    }

    /** Answers whether the LD app is installed, with the tip to show when it is not. */
    public void checkLoginApp(LoginFlow.LoginAppCallback callback) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(LOGIN_APP, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        callback.onResult(installed, installed ? "" : "\u8bf7\u5148\u5b89\u88c5\u96f7\u7535\u6e38\u620f\u4e2d\u5fc3\u540e\u518d\u767b\u5f55");
    }

    public String getGameId() {
        return info.gameId;
    }

    public String getChannelId() {
        return info.channel;
    }

    public String getSunChannelId() {
        return info.sunChannel;
    }

    String getAppSecret() {
        return info.appSecret;
    }

    /** Reads the LD app's result {uid, timestamp, sign}, saves the session and answers the login view. */
    public void handleLoginResult(String result, String loginType, AccountInfo accountInfo) {
        try {
            JSONObject json = new JSONObject(result);
            uid = json.getString("uid");
            Session session = new Session();
            session.autoLogin = 1;
            session.loginWay = accountInfo.loginWay;
            session.userName = accountInfo.userName;
            AccountFileSystem.getInstance().syncSaveUserData(context, session);
            answerLogin(0, uid, json.getString("timestamp"), json.getString("sign"), "\u767b\u5f55\u6210\u529f");
        } catch (JSONException e) {
            answerLogin(1, null, null, null, "\u767b\u5f55\u5931\u8d25");
        }
    }

    void answerLogin(int code, String uid, String timestamp, String sign, String desc) {
        if (loginCallBack != null) {
            loginCallBack.callback(code, uid, timestamp, sign, desc);
        }
    }
}
