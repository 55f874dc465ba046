/*
 * Base class every plugin extends. Subclasses supply login, pay and exit, while the base keeps
 * SdkGlobals' current activity in step with the lifecycle calls WySDK forwards and passes login
 * and pay results on to CallbackNotifier. setCurrentUser updates the shared user in SdkGlobals and
 * posts an account-switch event. tokenVerify sends cmd 106 through MySdkPlugin.request, and
 * requestPayData returns null unless a subclass overrides it.
 */
package com.torlenor.supersdk.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.torlenor.supersdk.api.OnExitListener;
import com.torlenor.supersdk.api.OnSwitchListener;
import com.torlenor.supersdk.api.PayInfo;
import com.torlenor.supersdk.api.RoleInfo;
import com.torlenor.supersdk.api.UserInfo;
import com.torlenor.supersdk.startup.CallbackNotifier;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.util.Logger;

import java.util.Hashtable;

import org.json.JSONObject;

/** Base of the SDK's plugins: the built-in one and the channels'. */
public abstract class AbsSdkPlugin {

    protected Context mContext;
    /**
     * If this was never set, createUniqueKey produces keys like null_42, and tokenVerify fails
     * with a caught NullPointerException because Hashtable refuses null values.
     */
    private String sdkId;
    private String isDebug;
    private String extra;

    public AbsSdkPlugin(Context context) {
        mContext = context;
    }

    public void setSdkId(String sdkId) { this.sdkId = sdkId; }

    public String getSdkId() { return sdkId; }

    public void setIsDebug(String isDebug) { this.isDebug = isDebug; }

    public void setExtra(String extra) { this.extra = extra; }

    /** The channel's params: the text of wy_tsdk.cfg. */
    public String getSDKParams() {
        return SdkGlobals.getSdkParams();
    }

    public void onUSDKInit() {
        // The base version only logs the plugin class, the debug flag and extra.
        Logger.log("AbsSdkPlugin.onUSDKInit->" + getClass().getSimpleName() + ", debug=" + isDebug + ", extra=" + extra);
    }

    public void onApplicationCreate(Application application) {
    }

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    public void onEnterGame(RoleInfo roleInfo) {
    }

    public void onRoleInfoChange(RoleInfo roleInfo) {
    }

    public Activity getCurrentActivity() {
        return SdkGlobals.getCurrentActivity();
    }

    /**
     * onCreate, onStart, onResume, onRestart, onNewIntent and onActivityResult all mark the
     * activity as current, so getCurrentActivity returns whichever activity last reported one of
     * these.
     */
    public void onCreate(Activity activity) { SdkGlobals.setCurrentActivity(activity); }

    public void onStart(Activity activity) { SdkGlobals.setCurrentActivity(activity); }

    public void onResume(Activity activity) { SdkGlobals.setCurrentActivity(activity); }

    public void onRestart(Activity activity) { SdkGlobals.setCurrentActivity(activity); }

    /**
     * Pause and stop leave the current activity as it is.
     */
    public void onPause(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onDestroy(Activity activity) {
        // Clears only if the destroyed activity is still the current one, so destroying an older
        // activity after a newer one has resumed keeps the newer one.
        if (SdkGlobals.getCurrentActivity() == activity) {
            SdkGlobals.setCurrentActivity(null);
        }
    }

    public void onBackPressed(Activity activity) { }

    public void onNewIntent(Activity activity, Intent intent) { SdkGlobals.setCurrentActivity(activity); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkGlobals.setCurrentActivity(activity);
    }

    /** Makes the user current; a login as another user while one is logged in is an account switch. */
    public void setCurrentUser(UserInfo user) {
        // The previous user is read before it is overwritten, because the switch test below needs
        // it.
        UserInfo last = SdkGlobals.getUserInfo();
        SdkGlobals.setUserInfo(user);
        final OnSwitchListener switchListener = SdkGlobals.getSwitchListener();
        // A switch needs an earlier user, a non-null new one, a registered listener and a
        // different userId, and TextUtils.equals treats two nulls as equal. For example, A then B
        // fires, A then A does not, and a first login with no earlier user does not.
        if (last != null && user != null && switchListener != null
                && !TextUtils.equals(last.getUserId(), user.getUserId())) {
            final Bundle bundle = new Bundle();
            bundle.putString("key_user_id", user.getUserId());
            bundle.putString("key_token", user.getToken());
            bundle.putString("key_user_name", user.getUserName());
            // Handed to CallbackNotifier.postToMain instead of being called here; the bundle and
            // listener are final locals so the Runnable can still use them after this method
            // returns.
            CallbackNotifier.postToMain(new Runnable() {
                @Override
                public void run() {
                    switchListener.onSwitch(bundle);
                }
            });
        }
    }

    public static void notifyLoginSuccess(UserInfo userInfo) {
        CallbackNotifier.notifyLoginSuccess(userInfo);
    }

    public static void notifyLoginFailed(String msg) {
        CallbackNotifier.notifyLoginFailed(msg);
    }

    public static void notifyPaySuccess() {
        CallbackNotifier.notifyPaySuccess();
    }

    public static void notifyPayFailed(String msg) {
        CallbackNotifier.notifyPayFailed(msg);
    }

    public static void notifyPayCancel() {
        CallbackNotifier.notifyPayCancel();
    }

    /** The SDK's key of a channel user: the channel's sdk id and its uid. */
    public String createUniqueKey(String uid) {
        // For example, sdk id 10000 and uid 42 give 10000_42.
        return sdkId + "_" + uid;
    }

    /** Asks the SDK server to check a channel's login token; runs off the main thread. */
    public TokenVerifyResponse tokenVerify(Activity activity, String userid, Hashtable<String, Object> params) {
        // Starts as unsuccessful with a null message, so any exception below leaves success false.
        TokenVerifyResponse response = new TokenVerifyResponse();
        try {
            // Copies the caller's table so the added fields do not change it; a null params throws
            // NullPointerException, which the catch turns into a failed response.
            Hashtable<String, Object> p = new Hashtable<String, Object>(params);
            p.put("cmd", 106);
            p.put("appid", SdkGlobals.getAppId());
            p.put("sdkid", sdkId);
            p.put("userid", userid);
            // request throws if the reply has no entry for cmd 106, and the catch below then
            // records that message.
            JSONObject result = MySdkPlugin.request(p, 106);
            // Only code 1 counts as success; a missing code throws JSONException, which is also
            // caught below.
            response.success = result.getInt("code") == 1;
            response.respMsg = result.optString("message");
            JSONObject data = result.optJSONObject("data");
            // Without a data object, the key and token stay null even when code was 1.
            if (data != null) {
                response.uSdkUniqueKey = data.optString("userid");
                response.uSdkToken = data.optString("token");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is only printed and its message recorded; this method always returns a
            // response and never throws.
            response.respMsg = e.getMessage();
        }
        return response;
    }

    /** A plugin's own pay data for the order; null lets PayHelper ask the SDK server. */
    public PayResponse requestPayData(PayInfo payInfo) {
        return null;
    }

    public void restartApp(Context context) {
        // getLaunchIntentForPackage can return null; then no new activity starts, but the known
        // activities are still finished and the process is still killed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is required when starting from a non-activity context, and CLEAR_TASK
            // starts the launcher in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        finishAllActivitys();
        killProcess();
    }

    /** Finishes the activities the SDK knows. */
    public void finishAllActivitys() {
        // Only the activity stored by login and the current one are known; they may be the same
        // activity or null, and the isFinishing check keeps one from being finished twice.
        Activity[] activities = {SdkGlobals.getActivity(), SdkGlobals.getCurrentActivity()};
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void killProcess() {
        Process.killProcess(Process.myPid());
    }

    /** The SDK server's answer to a token check. */
    public static class TokenVerifyResponse {
        /**
         * Filled from the data object's userid and token, where optString gives an empty string
         * for a missing key.
         */
        public String uSdkUniqueKey;
        public String uSdkToken;
        private boolean success;
        private String respMsg;

        public boolean isSuccess() { return success; }

        public String getRespMsg() { return respMsg; }
    }

    /** The pay data of an order. */
    public static class PayResponse {
        /**
         * Immutable: all five values are fixed in the constructor.
         */
        private final boolean success;
        private final String payData;
        private final String orderId;
        private final String ext;
        private final String flagMsg;

        public PayResponse(boolean success, String payData, String orderId, String ext, String flagMsg) {
            this.success = success;
            this.payData = payData;
            this.orderId = orderId;
            this.ext = ext;
            this.flagMsg = flagMsg;
        }

        public boolean isSuccess() { return success; }

        public String getPayData() { return payData; }

        public String getOrderId() { return orderId; }

        public String getExt() { return ext; }

        public String getFlagMsg() { return flagMsg; }
    }
}
