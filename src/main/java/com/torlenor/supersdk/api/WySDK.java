/*
 * Static entry point the game calls. login and recharge first check SdkGlobals and, on refusal,
 * show a toast and call the listener's failure method; otherwise they store the activity and
 * listener in SdkGlobals, then hand the work to the active plugin or to PayHelper. Role reports,
 * exit and every lifecycle forward look up the active plugin on each call and do nothing when
 * there is none, except exit, which then calls its listener directly.
 */
package com.torlenor.supersdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.torlenor.supersdk.link.AbsSdkPlugin;
import com.torlenor.supersdk.startup.PayHelper;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.startup.WyApplication;
import com.torlenor.supersdk.util.ResourceLookup;
import com.torlenor.supersdk.util.ToastUtil;

/** The SDK's API for the game: every call goes to the active plugin. */
public class WySDK {

    public static void onApplicationCreate(Application application) {
        // Creates a fresh WyApplication on every call rather than reusing one.
        new WyApplication().onCreate(application);
    }

    public static void login(Activity activity, OnLoginListener listener) {
        // When not ready, the listener hears onLoginFailed at once on the calling thread, and
        // nothing is stored.
        if (!SdkGlobals.isSdkReady()) {
            refuseLogin(activity.getString(ResourceLookup.StringRes.sdkNotInit), listener);
            return;
        }
        // The activity and listener are stored before the plugin's login runs, so they are in
        // place whenever the plugin reports back.
        SdkGlobals.setActivity(activity);
        SdkGlobals.setLoginListener(listener);
        SdkGlobals.getActivePlugin().login(activity);
    }

    private static void refuseLogin(String msg, OnLoginListener listener) {
        ToastUtil.showToast(msg);
        if (listener != null) {
            listener.onLoginFailed(msg);
        }
    }

    public static void setOnSwitchListener(OnSwitchListener listener) {
        SdkGlobals.setSwitchListener(listener);
    }

    public static void recharge(Activity activity, PayInfo payInfo, OnPayListener listener) {
        // Checks run in a fixed order and the first failure wins: not ready, then not logged in,
        // then null payInfo, then a price of 0 or less. For example, a logged-in call with price 0
        // is refused with the price message.
        String refusal = null;
        if (!SdkGlobals.isSdkReady()) {
            refusal = activity.getString(ResourceLookup.StringRes.sdkNotInit);
        } else if (!SdkGlobals.isLoggedIn()) {
            refusal = activity.getString(ResourceLookup.StringRes.payNeedLoginFirst);
        } else if (payInfo == null) {
            refusal = activity.getString(ResourceLookup.StringRes.payParamsCannotBeEmpty);
        } else if (payInfo.getPrice() <= 0) {
            refusal = activity.getString(ResourceLookup.StringRes.priceMustLagerThenZero);
        }
        if (refusal != null) {
            ToastUtil.showToast(refusal);
            if (listener != null) {
                listener.onPayFailed(refusal);
            }
            return;
        }
        // The listener is stored only after every check passes, so a refused call leaves any
        // earlier listener in place.
        SdkGlobals.setPayListener(listener);
        PayHelper.getInstance().startPay(activity, payInfo);
    }

    public static void reportGameStart(RoleInfo roleInfo) {
        if (plugin() != null) {
            plugin().onEnterGame(roleInfo);
        }
    }

    public static void reportRoleInfoChange(RoleInfo roleInfo) {
        if (plugin() != null) {
            plugin().onRoleInfoChange(roleInfo);
        }
    }

    public static void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        if (plugin() != null) {
            plugin().exit(activity, roleInfo, listener);
        } else if (listener != null) {
            listener.onSdkExit();
        }
    }

    /**
     * Read again on each call, so a plugin set later is used by the next call.
     */
    private static AbsSdkPlugin plugin() {
        return SdkGlobals.getActivePlugin();
    }

    public static void onActivityCreate(Activity activity) {
        if (plugin() != null) plugin().onCreate(activity);
    }

    public static void onActivityStart(Activity activity) {
        if (plugin() != null) plugin().onStart(activity);
    }

    public static void onActivityResume(Activity activity) {
        if (plugin() != null) plugin().onResume(activity);
    }

    public static void onActivityRestart(Activity activity) {
        if (plugin() != null) plugin().onRestart(activity);
    }

    public static void onActivityPause(Activity activity) {
        if (plugin() != null) plugin().onPause(activity);
    }

    public static void onActivityStop(Activity activity) {
        if (plugin() != null) plugin().onStop(activity);
    }

    public static void onActivityDestroy(Activity activity) {
        if (plugin() != null) plugin().onDestroy(activity);
    }

    public static void onActivityBackPressed(Activity activity) {
        if (plugin() != null) plugin().onBackPressed(activity);
    }

    public static void onActivityNewIntent(Activity activity, Intent intent) {
        if (plugin() != null) plugin().onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (plugin() != null) plugin().onActivityResult(activity, requestCode, resultCode, data);
    }
}
