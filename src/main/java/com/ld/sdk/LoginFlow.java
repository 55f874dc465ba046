/*
 * Drives a login that is handed to an external login activity. launchLogin stores the activity,
 * login type and click listener, then either starts that activity when the package manager
 * resolves it or asks SdkCore.checkLoginApp, whose LoginAppCallback starts it or shows a tip
 * dialog. The result intent comes back through onLoginResult, which builds an AccountInfo,
 * decrypts the payload when a secret key is present and passes it to SdkCore, or reports failure
 * to the stored listener as a synthetic click. One shared instance holds these fields, so
 * startLogin only works after launchLogin has stored them, and the launching flag blocks a second
 * start until a result arrives.
 */
package com.ld.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.ld.sdk.account.api.AccountFileSystem;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.ui.dialog.LoginTipDialog;
import com.ld.sdk.common.util.CryptoUtil;
import com.ld.sdk.common.util.LdToastUitl;
import com.ld.sdk.common.util.ResourceUtil;

public class LoginFlow {

    private Activity activity;
    private View.OnClickListener clickListener;
    private String loginType;

    private LoginTipDialog dialog;
    private boolean launching; // 是否处于跳转状态
    /**
     * Set only by showDialog for an "auto_login" request; it makes startLogin pick a type from the
     * saved session instead of repeating the last request.
     */
    private boolean autoLogin;

    private static LoginFlow instance;

    /**
     * Synchronized lazy creation, so concurrent first calls all receive the same instance and
     * share its fields.
     */
    public static synchronized LoginFlow getInstance() {
        if(instance == null) {
            instance = new LoginFlow();
        }
        return instance;
    }

    /**
     * Repeats the last launchLogin with its stored activity, type and listener, or, in auto-login
     * mode, loads the saved session, clears its autoLogin flag and saves it before choosing the
     * type: a session with loginWay 3 goes to "qq", any other session or no session goes to "wx".
     */
    public void startLogin() {
        if(!autoLogin) {
            launchLogin(activity, loginType, clickListener);
        } else {
            Session session = AccountFileSystem.getInstance().autoLoadUser(activity);
            if(session != null) {
                session.autoLogin = 0;
                AccountFileSystem.getInstance().syncSaveUserData(activity, session);
                if(session.loginWay == 3) {
                    launchLogin(activity, "qq", clickListener);
                    return;
                }
            }
            launchLogin(activity, "wx", clickListener);
        }
    }

    public void launchLogin(Activity activity, String type, View.OnClickListener listener) {
        try {
            this.activity = activity;
            this.loginType = type;
            this.clickListener = listener;
            // Only "qq" and "wx" are reported, as event 5 and 6 respectively; other types such as
            // "auto_login" skip the report.
            if(type.equals("qq") || type.equals("wx")) {
                EventReporter.getInstance().report(activity, type.equals("qq") ? 5 : 6, "发起请求", 0L);
            }
            Intent intent = new Intent();
            intent.setClassName("com.android.flysilkworm", "com.android.accountmanager.LoginActivity");
            // A null ResolveInfo means the target activity is not installed, so the decision
            // passes to SdkCore.checkLoginApp and its callback; any exception here is only
            // printed.
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                startLoginActivity(intent);
            } else {
                SdkCore.getInstance().checkLoginApp(new LoginAppCallback(this, intent, activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(String msg) {
        // For the auto-login screen a view tagged 104 is clicked into the caller's listener and
        // auto-login mode is switched on before the tip dialog appears.
        if(loginType.equals("auto_login") && clickListener != null) { // 自动登录界面
            autoLogin = true;
            View view = new View(activity);
            view.setTag(104);
            view.setOnClickListener(clickListener);
            view.performClick();
        }
        // A dialog that is already showing is kept, so repeated failed checks do not stack
        // dialogs.
        if(dialog == null || !dialog.isShowing()) {
            dialog = new LoginTipDialog(activity, ResourceUtil.getId(activity, "style", "kkk_gift_dialog"));
            dialog.showMessage(activity, loginType, msg);
        }
    }

    private void startLoginActivity(Intent intent) {
        // Guards against starting the login activity twice; the flag is cleared only in
        // onLoginResult.
        if(!launching) {
            launching = true;
            intent.putExtra("login_type", loginType);
            intent.putExtra("game_id", SdkCore.getInstance().getGameId());
            intent.putExtra("channel_id", SdkCore.getInstance().getChannelId());
            intent.putExtra("sun_channel_id", SdkCore.getInstance().getSunChannelId());
            intent.putExtra("appSecret", LdSdkManger.getInstance().getAppSecret());
            intent.putExtra("packageName", activity.getPackageName());
            intent.setPackage(activity.getPackageName());
            activity.startActivityForResult(intent, 1123);
            // A tip dialog left from an earlier failed check is closed once the activity has been
            // started.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void onLoginResult(Intent intent) {
        try {
            launching = false;
            // A missing code reads as -2, which matches neither branch below, so only launching is
            // reset.
            int code = intent.getIntExtra("code", -2);
            String desc = intent.getStringExtra("desc");
            String secretKey = intent.getStringExtra("secretKey");
            String loginType = intent.getStringExtra("login_type");
            String result = intent.getStringExtra("result");
            AccountInfo accountInfo = new AccountInfo();
            // A missing login_type extra makes equals throw, which lands in the catch and reports
            // 登录失败.
            if(loginType.equals("qq")) {
                accountInfo.loginWay = 3;
                accountInfo.userName = "QQ账号登录";
            } else if(loginType.equals("wx")) {
                accountInfo.loginWay = 4;
                accountInfo.userName = "微信账号登录";
            } else {
                // Other types take name and loginWay from the saved session; with no session both
                // keep AccountInfo's defaults.
                Session session = AccountFileSystem.getInstance().autoLoadUser(activity);
                if(session != null) {
                    accountInfo.userName = session.userName;
                    accountInfo.loginWay = session.loginWay;
                }
            }
            // Codes 0 and 1 both count as success; -1 is the only code that reports failure.
            if(code == 1 || code == 0) {
                boolean needDecrypt = secretKey != null && !secretKey.equals("");
                String ret = result;
                if(needDecrypt) {
                    // Decryption runs twice: first with CryptoUtil.KEY, then that output with the
                    // secretKey from the intent; without a key the raw result is passed on.
                    ret = CryptoUtil.decrypt(CryptoUtil.decrypt(ret, CryptoUtil.KEY), secretKey);
                }
                SdkCore.getInstance().handleLoginResult(ret, loginType, accountInfo);
            } else if(code == -1) {
                if(loginType.equals("qq") || loginType.equals("wx")) {
                    EventReporter.getInstance().report(activity, loginType.equals("qq") ? 5 : 6, desc, 0L);
                }
                notifyFailure(desc);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure("登录失败");
        }
    }

    /**
     * Failure reaches the caller as a click on a view tagged 11 followed by a toast; with no
     * listener nothing is shown.
     */
    private void notifyFailure(String desc) {
        if(clickListener != null) {
            View view = new View(activity);
            view.setTag(11);
            view.setOnClickListener(clickListener);
            view.performClick();
            LdToastUitl.ToastMessage(activity, desc);
        }
    }

    /**
     * Handed to SdkCore.checkLoginApp when the LD app's login activity did not resolve: starts it
     * once the app is there, else shows the tip dialog with the check's message.
     */
    public static class LoginAppCallback {
        private final LoginFlow flow;
        private final Intent intent;
        private final Activity activity;

        public LoginAppCallback(LoginFlow flow, Intent intent, Activity activity) {
            this.flow = flow;
            this.intent = intent;
            this.activity = activity;
        }

        public void onResult(boolean installed, String msg) {
            // installed alone is not enough: the activity is resolved again, and if that still
            // fails the tip dialog shows msg.
            if (installed && activity.getPackageManager().resolveActivity(intent, 0) != null) {
                flow.startLoginActivity(intent);
            } else {
                flow.showDialog(msg);
            }
        }
    }

}
