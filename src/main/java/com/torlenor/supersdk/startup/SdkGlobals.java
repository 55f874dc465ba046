/*
 * Holds the SDK's process-wide state in static fields: the app context, config, plugins, signed-in
 * user, current activities and the game's listeners, behind plain getters and setters with no
 * locking. initSdk must run after setApplicationInitialized(true), setAppContext and setSdkPlugin,
 * because it reads all three; it fills the SdkConfig from manifest meta-data, prepares the storage
 * directories and calls each plugin's onUSDKInit. The shortcut getters at the end return fixed
 * defaults such as 0, an empty string or orientation 1 while the config or user is not set.
 */
package com.torlenor.supersdk.startup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.torlenor.supersdk.api.OnLoginListener;
import com.torlenor.supersdk.api.OnPayListener;
import com.torlenor.supersdk.api.OnSwitchListener;
import com.torlenor.supersdk.api.SdkConfig;
import com.torlenor.supersdk.api.UserInfo;
import com.torlenor.supersdk.util.ConfigReader;
import com.torlenor.supersdk.util.Logger;
import com.torlenor.supersdk.util.SdkFacade;
import com.torlenor.supersdk.link.AbsSdkPlugin;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/** Global SDK state. */
public class SdkGlobals {

    public static String getSdkVersionName() {
        return "1.0.8";
    }

    public static int getSdkVersionCode() {
        return 108;
    }

    /** Reads the SDK version bundled by the game from res/raw/wy_ver. */
    public static String readCpVersion(Context context) {

        String cpVersionName;

        try {
            // The version file is looked up by name in res/raw; a missing resource, unreadable
            // text or invalid JSON all end in the catch, which returns the same fallback name used
            // when vn is absent.
            String jsonStr = ConfigReader.readRaw(context, context.getResources().getIdentifier("wy_ver", "raw", context.getPackageName()));
            JSONObject jsonObject = new JSONObject(jsonStr);
            cpVersionName = jsonObject.optString("vn", "1.0.6");

        } catch (Exception e) {
            e.printStackTrace();
            cpVersionName = "1.0.6";
        }

        return cpVersionName;
    }

    /**
     * Set by WyApplication before initSdk runs; initSdk throws while it is false.
     */
    private static boolean applicationInitialized;

    public static void setApplicationInitialized(boolean initialized) {
        applicationInitialized = initialized;
    }

    public static boolean isApplicationInitialized() {
        return applicationInitialized;
    }

    private static String sdkParams;

    private static AbsSdkPlugin sdkPlugin;
    private static AbsSdkPlugin secondarySdkPlugin;
    private static boolean useSecondaryPlugin;

    public static void setSdkPlugin(AbsSdkPlugin plugin) {
        sdkPlugin = plugin;
    }

    public static AbsSdkPlugin getSdkPlugin() {
        return sdkPlugin;
    }

    /**
     * Returns the secondary plugin only when the switch flag is on and that plugin exists;
     * otherwise it returns the primary one, which is null until setSdkPlugin is called.
     */
    public static AbsSdkPlugin getActivePlugin() {
        if (useSecondaryPlugin && secondarySdkPlugin != null) {
            return secondarySdkPlugin;
        } else {
            return sdkPlugin;
        }
    }

    public static String getSdkParams() {
        return sdkParams;
    }

    public static void setSdkParams(String params) {
        sdkParams = params;
    }

    private static UserInfo userInfo;

    public static void setUserInfo(UserInfo user) {
        userInfo = user;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Held weakly so that storing an Activity here does not keep it alive; getActivity returns
     * null once it is collected or if none was set.
     */
    private static WeakReference<Activity> currentActivityRef;

    public static Activity getActivity() {
        if (currentActivityRef != null) {
            return currentActivityRef.get();

        } else {
            return null;
        }
    }

    public static void setActivity(Activity activity) {
        if (currentActivityRef != null) {
            currentActivityRef.clear();
        }
        currentActivityRef = new WeakReference<Activity>(activity);
    }

    /**
     * A separate, strongly held slot: setCurrentActivity and setActivity do not affect each other,
     * and this one keeps its Activity reachable until it is replaced.
     */
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        SdkGlobals.currentActivity = currentActivity;
    }

    /**
     * True whenever a UserInfo is stored; no token or expiry is checked.
     */
    public static boolean isLoggedIn() {
        return userInfo != null;
    }

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static SdkConfig sdkConfig;

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    // === SDK LISTENERS ===

    private static OnLoginListener loginListener;
    private static OnPayListener payListener;
    private static OnSwitchListener switchListener;

    public static OnLoginListener getLoginListener() {
        return loginListener;
    }

    public static void setLoginListener(OnLoginListener onLoginListener) {
        loginListener = onLoginListener;
    }

    public static void setSwitchListener(OnSwitchListener onSwitchListener) {
        switchListener = onSwitchListener;
    }

    public static OnSwitchListener getSwitchListener() { return switchListener; }

    public static OnPayListener getPayListener() {
        return payListener;
    }

    public static void setPayListener(OnPayListener onPayListener) {
        payListener = onPayListener;
    }

    private static boolean sdkReady;

    /** Reads the SDK config from the manifest meta-data and initializes the plugins. */
    public static boolean initSdk() {
        boolean init = false;

        // Checked first, so initSdk fails at once with an IllegalArgumentException when called
        // before WyApplication has set up the context and plugin.
        if (!SdkGlobals.isApplicationInitialized()) {
            throw new IllegalArgumentException("WyApplication\u6ca1\u6709\u5b9e\u4f8b\u5316.");

        } else {
            try {
                ApplicationInfo appInfo = appContext.getPackageManager()
                        .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                // Bundle.getInt returns 0 for a missing key, so an absent wy_appid gives app id 0
                // rather than an error; the int is widened to long.
                long appId = appInfo.metaData.getInt("wy_appid");
                String appKey = appInfo.metaData.getString("wy_appkey");
                int ori = appInfo.metaData.getInt("wy_orientation");
                String extra = appInfo.metaData.getString("wy_extra");

                sdkConfig = new SdkConfig();
                sdkConfig.setAppId(appId);
                sdkConfig.setAppKey(appKey);
                // Any nonzero value becomes 1; for example, 2 is stored as 1.
                sdkConfig.setOrientation(ori == 0 ? 0 : 1);
                sdkConfig.setExtra(extra);

            } catch (Exception e) {
                // Any failure while reading the meta-data, such as an app with no meta-data
                // bundle, is rethrown as an IllegalArgumentException that reaches the caller.
                e.printStackTrace();
                throw new IllegalArgumentException("sdk\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u53c2\u6570\u662f\u5426\u914d\u7f6e\u6b63\u786e.");
            }

            // The directories are created only when external storage is mounted; the channel id is
            // then read and stored in the config.
            StoragePaths.ensureDirs();
            String channelId = SdkFacade.getChannelId();
            sdkConfig.setChannelId(channelId);

            Logger.log("--appid=" + sdkConfig.getAppId());
            // Only a mask is logged for the app key, never its value.
            Logger.log("--appkey=" + (sdkConfig.getAppKey() != null ? "***" : "null"));
            Logger.log("--channelid=" + sdkConfig.getChannelId());
            Logger.log("--orientation=" + SdkGlobals.getSdkConfig().getOrientation());

            // Without a primary plugin the SDK is marked not ready and initSdk returns false, and
            // the secondary plugin is not initialized either.
            if (sdkPlugin == null) {
                Logger.log("--sdkPlugin is null.");
                sdkReady = false;

            } else {
                Logger.log("--sdkPlugin=" + sdkPlugin.getClass().getName());
                Logger.log("--sdkId=" + sdkPlugin.getSdkId());
                Logger.log("--sdkParams=" + sdkPlugin.getSDKParams());
                if (SdkFacade.isSpecialFlagEnabled(appContext)) {
                    SdkFacade.reserved(appContext);
                }
                // The primary plugin is initialized before the secondary one; sdkReady and the
                // true result are set only after both calls return.
                sdkPlugin.onUSDKInit();

                if (secondarySdkPlugin != null) {
                    secondarySdkPlugin.onUSDKInit();
                }

                sdkReady = true;
                init = true;
            }

        }

        return init;
    }

    public static boolean isSdkReady() {
        return sdkReady;
    }

    // === Shortcut getters ===

    /** @return the game's app id. */
    public static long getAppId() {
        return sdkConfig != null ? sdkConfig.getAppId() : 0;
    }

    /** @return the game's app key. */
    public static String getAppKey() {
        return sdkConfig != null ? sdkConfig.getAppKey() : "";
    }

    /** @return the channel id. */
    public static String getChannelId() {
        return sdkConfig != null ? sdkConfig.getChannelId() : "";
    }

    /** @return the screen orientation. */
    public static int getOrientation() {
        // Defaults to 1 when there is no config, while a loaded config holds 0 or 1 from initSdk.
        return sdkConfig != null ? sdkConfig.getOrientation() : 1;
    }

    /** @return the user id. */
    public static String getUserId() {
        return userInfo != null ? userInfo.getUserId() : "";
    }

    /** @return the user name. */
    public static String getUserName() {
        return userInfo != null ? userInfo.getUserName() : "";
    }

    /** @return the user token. */
    public static String getToken() {
        return userInfo != null ? userInfo.getTokenInner() : "";
    }

}
