/*
 * Shows a recharge confirmation dialog with the game name, the account, the price and the coin
 * balance, then submits the payment when the user confirms. The click sets a paying flag and hands
 * off to a worker thread. That thread sends a cmd 203 request through MySdkPlugin and reads the
 * JSON array reply. It then stores the new balance, reports success or failure to the plugin,
 * shows a toast and finishes the activity on the UI thread. The paying flag blocks repeat taps and
 * the back key while the request is in flight; pressing back before paying reports a cancel.
 */
package com.torlenor.supersdk.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenor.supersdk.api.PayInfo;
import com.torlenor.supersdk.base.BaseWorkerActivity;
import com.torlenor.supersdk.link.MySdkPlugin;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.util.HashUtil;
import com.torlenor.supersdk.util.ResourceLookup;
import com.torlenor.supersdk.util.SdkFacade;
import com.torlenor.supersdk.util.ToastUtil;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkPayActivity extends BaseWorkerActivity {
	private TextView titleView, descriptionView;

	private Button payButton;

	private PayInfo payInfo;
	/**
	 * Set on the first confirm click and not cleared anywhere in this class, so input stays
	 * blocked until the activity finishes.
	 */
	private boolean paying;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unlike the dialog base activity, super.onCreate runs first here, and the method returns
		// before any view is looked up.
		if (!SdkGlobals.isSdkReady()) {
			finish();
			return;
		}

		if (SdkGlobals.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 背景透明
		
		if (SdkFacade.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false); // 点击外部不消失
		}
		// The same PayInfo feeds the summary text below and the request built on the worker
		// thread.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");

		setContentView(ResourceLookup.LayoutRes.activityRecharge);

		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.CENTER); // 设置对话框组件居中显示

		/** 设置对话框的大小 */
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int[] screenSize = SdkFacade.getScreenSize(this);
		
		// Same width rule as the dialog classes. For example, landscape on 1080x2160 gives
		// 2160*0.5 = 1080 px.
		int width = SdkGlobals.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? (int) (Math
				.min(screenSize[0], screenSize[1]) * 0.8) : (int) (Math.max(screenSize[0], screenSize[1]) * 0.5);

		lp.width = width;
		dialogWindow.setAttributes(lp);

		titleView = findViewById(ResourceLookup.IdRes.tvTitle);
		descriptionView = findViewById(ResourceLookup.IdRes.tvPayIntro);
		payButton = findViewById(ResourceLookup.IdRes.btnPay);
		
		titleView.setText("充值中心");

		// Html.fromHtml renders the <br /> breaks and shows the price and balance in red.
		StringBuilder builder = new StringBuilder();
		builder.append("游戏名称：")
				.append(SdkFacade.getAppName(getBaseContext())).append("<br /><br />")
				.append("当前账号：").append(SdkGlobals.getUserName())
				.append("<br /><br />").append("充值金额：")
				.append("<font color='red'>")
				.append(payInfo.getPrice())
				.append(getString(ResourceLookup.StringRes.rmbUnit))
				.append("</font>").append("<br /><br />").append("账号余额：")
				.append("<font color='red'>")
				.append(SdkGlobals.getUserInfo().getCoinNum())
				.append("</font>");

		descriptionView.setText(Html.fromHtml(builder.toString()));

		payButton.setText("确认支付");
		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap flips paying and disables the button, so later taps and the back
				// key cannot start a second request.
				if (!paying) {
					paying = true;
					payButton.setText("请稍候..");
					payButton.setEnabled(false);
					requestPay();
				}
			}
		});

	}

	void requestPay() {

		// The network call runs off the main thread. Android rejects network I/O on the main
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits one second before the request is built.
					Thread.sleep(1000);
					String username = SdkGlobals.getUserName();
					String token = SdkGlobals.getToken();
					token = HashUtil.encode(token);

					long appId = MySdkPlugin.getAppId();
					// Example: a price of 6 is sent as 600.
					int money = payInfo.getPrice() * 100; // 单位是分
					String currency = payInfo.getPriceUnitDesc();

					String apporderid = payInfo.getServerPayData(); // CP定义的订单号
					String serverid = payInfo.getServerId();
					String role = payInfo.getRoleId();
					String rolename = payInfo.getRoleName();
					String ext = payInfo.getExt1();

					// Hashtable throws NullPointerException on a null value, so a null field lands
					// in the catch block and is reported as a failed payment. ext is only added
					// when it is non-empty.
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put("cmd", 203);
					params.put("username", username);
					params.put("token", token);
					params.put("appid", appId);
					params.put("target", 1);
					params.put("money", money);
					params.put("apporderid", apporderid);
					params.put("serverid", serverid);
					params.put("role", role);
					params.put("rolename", rolename);

					if (!TextUtils.isEmpty(ext)) {
						params.put("ext", ext);
					}
					params.put("currency", currency);
					String responseString = MySdkPlugin.httpRequest(params);

					/* 分析返回值 */
					JSONArray array = new JSONArray(responseString);
					// The response is a JSON array. The first entry with cmd 203 decides the
					// outcome and ends the thread, and other entries are ignored; a reply with no
					// such entry fails as below.
					for (int i = 0, length = array.length(); i < length; i++) {
						JSONObject result = array.getJSONObject(i);
						int cmd = result.getInt("cmd");
						int code = result.getInt("code");
						String message = result.getString("message");

						if (cmd == 203) {
							if (code == 1) {
								// optDouble returns -1 when coin is absent, which leaves the
								// cached balance untouched. The nested ifs guard only setCoinNum,
								// so success is reported either way.
								double coin = result.getJSONObject("data")
										.optDouble("coin", -1);
								if (coin != -1)
									if (SdkGlobals.getUserInfo() != null)
										SdkGlobals.getUserInfo()
												.setCoinNum(coin);

								MySdkPlugin.notifyPaySuccess();
								
								showResultAndFinish(SdkGlobals.getAppContext().getString(ResourceLookup.StringRes.paySuccess), SdkPayActivity.this);
							} else {
								MySdkPlugin.notifyPayFailed(message);
								showResultAndFinish(message, SdkPayActivity.this);
							}
							// Returning here ends the thread after the first matching entry.
							return;
						}

					}
					throw new Exception("no reply to cmd 203");
				} catch (Exception e) {
					// Network, JSON or missing-reply errors are reported to the plugin as failures, while the
					// user sees a generic failure message.
					e.printStackTrace();
					MySdkPlugin.notifyPayFailed(e.getMessage());
					showResultAndFinish(SdkGlobals.getAppContext().getString(ResourceLookup.StringRes.payFailed), SdkPayActivity.this);

				}
			}
		}).start();

	}
	
	/**
	 * The toast is shown first. finish() is then posted through MySdkPlugin.runOnUiThread, because
	 * this method is called from the worker thread.
	 */
	void showResultAndFinish(String message, final Activity act){
		ToastUtil.showToast(message);
		MySdkPlugin.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.finish();
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a payment is in flight, back is consumed and a wait toast is shown. Otherwise a
		// cancel is reported to the plugin before the default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (paying) {
				Toast.makeText(getBaseContext(), getString(ResourceLookup.StringRes.payingAndWait),
						Toast.LENGTH_SHORT).show();
				return true;
			} else {
				MySdkPlugin.notifyPayCancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
