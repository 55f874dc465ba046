/* Stand-in for the union aggregation framework that loads EGameAiYaSDKPlugin; it can't be had here. */
package com.obvadex.union.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Union's base of a channel plugin. The token check answers from the params it gets, with no
 * network; the notify calls are recorded in {@link #events} and logged, so a run can see them.
 */
public abstract class AbsSdkPlugin {

    private static final String TAG = "union";

    /** What the plugin told union, in order, e.g. "loginSuccess:&lt;user id&gt;" or "payFailed:&lt;msg&gt;". */
    public static final List<String> events = new ArrayList<String>();

    protected Context mContext;
    private Activity currentActivity;
    private UserInfo currentUser;

    public AbsSdkPlugin(Context context) {
        mContext = context;
    }

    public void onApplicationCreate(Application application) { }

    public void onCreate(Activity activity) { currentActivity = activity; }

    public void onStart(Activity activity) { }

    public void onResume(Activity activity) { currentActivity = activity; }

    public void onRestart(Activity activity) { }

    public void onBackPressed(Activity activity) { }

    public void onNewIntent(Activity activity, Intent intent) { }

    public void onPause(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onDestroy(Activity activity) { }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    public void onEnterGame(RoleInfo role) { }

    public void onRoleInfoChange(RoleInfo role) { }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Checks a login: valid when the params carry a token; null when they carry none. */
    public TokenVerifyResponse tokenVerify(Activity activity, String userid, Hashtable<String, Object> params) {
        Object token = params.get("token");
        if (token == null || TextUtils.isEmpty(token.toString()) || TextUtils.isEmpty(userid)) {
            return null;
        }
        TokenVerifyResponse response = new TokenVerifyResponse();
        response.uniqueKey = userid;
        response.token = token.toString();
        return response;
    }

    public static String createUniqueKey(String uid) {
        return "aiya_" + uid;
    }

    public static UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        return new UserInfo(response.uniqueKey, response.token);
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    private static void record(String event) {
        Log.i(TAG, event);
        synchronized (events) {
            events.add(event);
        }
    }

    public void notifyLoginSuccess(UserInfo user) { record("loginSuccess:" + user.getUserId()); }

    public void notifyLoginFailed(String msg) { record("loginFailed:" + msg); }

    public void notifyPaySuccess() { record("paySuccess"); }

    public void notifyPayFailed(String msg) { record("payFailed:" + msg); }

    public void notifyPayCancel() { record("payCancel"); }

    public void restartApp(Context context) { record("restartApp"); }

    public static class TokenVerifyResponse {
        String uniqueKey;
        String token;
    }
}
