/*
 * Builds the SDK's plugins from small configuration files in the app's assets: each file is read
 * by ConfigReader, turned into text by ConfigDecoder and, except for the SDK params, parsed as
 * JSON. The plugin_name field is a class name that is loaded and instantiated by reflection, and
 * the other fields are handed to the new plugin through setters. A missing, empty or malformed
 * config, or a class that cannot be loaded, yields null for the application and splash plugins,
 * while the SDK plugin falls back to the built-in MySdkPlugin.
 */
package com.torlenor.supersdk.startup;

import android.content.Context;
import android.text.TextUtils;

import com.torlenor.supersdk.util.ConfigDecoder;
import com.torlenor.supersdk.util.ConfigReader;
import com.torlenor.supersdk.util.Logger;
import com.torlenor.supersdk.link.AbsSdkPlugin;
import com.torlenor.supersdk.link.AbsSplashPlugin;
import com.torlenor.supersdk.link.ISdkApplication;
import com.torlenor.supersdk.link.MySdkPlugin;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class PluginsManager {

    public static ISdkApplication createApplicationPlugin(Context context) {
        byte[] data = ConfigReader.readAsset(context, "wy_application.cfg");
        String pluginStr = ConfigDecoder.decode(data);
        Logger.log("PluginsManager.createApplicationPlugin->pluginStr=" + pluginStr);
        if (!TextUtils.isEmpty(pluginStr)) {
            try {
                JSONObject jsonObject = new JSONObject(pluginStr);
                String pluginName = jsonObject.optString("plugin_name", "");
                if (TextUtils.isEmpty(pluginName)) {
                    return null;
                }
                // The application plugin needs a public no-argument constructor and receives the
                // whole decoded config string rather than single fields.
                ISdkApplication application = (ISdkApplication) Class.forName(pluginName).newInstance();
                application.onApplicationPluginCreate(pluginStr);
                return application;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static AbsSdkPlugin createSdkPlugin(Context context) {
        AbsSdkPlugin absSdkPlugin = null;
        byte[] data = ConfigReader.readAsset(context, "wy_sdk.cfg");
        String pluginStr = ConfigDecoder.decode(data);
        Logger.log("PluginsManager.createSdkPlugin->pluginStr=" + pluginStr);
        if (!TextUtils.isEmpty(pluginStr)) {
            try {
                JSONObject jsonObject = new JSONObject(pluginStr);
                String pluginName = jsonObject.optString("plugin_name", "");
                String sdkId = jsonObject.optString("sdk_id", "");
                String isDebug = jsonObject.optString("is_debug", "");
                String extra = jsonObject.optString("extra", "");
                // SDK and splash plugins must declare a constructor taking a Context; an empty
                // plugin_name makes Class.forName fail, which lands in the catch and then in the
                // fallback below.
                Constructor constructor = Class.forName(pluginName).getDeclaredConstructor(Context.class);
                absSdkPlugin = (AbsSdkPlugin) constructor.newInstance(context);
                absSdkPlugin.setSdkId(sdkId);
                absSdkPlugin.setIsDebug(isDebug);
                absSdkPlugin.setExtra(extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // fall back to the built-in plugin
        if (absSdkPlugin == null) {
            // Reached after any failure above, so this method never returns null; the fallback
            // gets a fixed sdk id, and its debug flag and extra are not set here.
            absSdkPlugin = new MySdkPlugin(context);
            absSdkPlugin.setSdkId("10000");
        }

        return absSdkPlugin;
    }

    public static AbsSplashPlugin createSplashPlugin(Context context) {
        byte[] data = ConfigReader.readAsset(context, "wy_splash.cfg");
        String pluginStr = ConfigDecoder.decode(data);
        Logger.log("PluginsManager.createSplashPlugin->pluginStr=" + pluginStr);
        if (!TextUtils.isEmpty(pluginStr)) {
            try {
                JSONObject jsonObject = new JSONObject(pluginStr);
                String pluginName = jsonObject.optString("plugin_name", "");
                String gameLaunchActivity = jsonObject.optString("game_launch_activity", "");
                // Defaults when a field is absent: orientation "0", full screen "1", delay 2000
                // and empty strings for the rest.
                String screenOrientation = jsonObject.optString("screen_orientation", "0");
                String isFullScreen = jsonObject.optString("is_full_screen", "1");
                String extra = jsonObject.optString("extra", "");
                long delayTime = jsonObject.optLong("delay_time", 2000);
                Constructor constructor = Class.forName(pluginName).getDeclaredConstructor(Context.class);
                AbsSplashPlugin splashPlugin = (AbsSplashPlugin) constructor.newInstance(context);
                splashPlugin.setGameLaunchActivityString(gameLaunchActivity);
                splashPlugin.setScreenOrientationString(screenOrientation);
                splashPlugin.setIsFullScreen(isFullScreen);
                splashPlugin.setDelayTime(delayTime);
                splashPlugin.setExtra(extra);
                return splashPlugin;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the decoded text as it is, with no JSON parsing and no fallback.
     */
    public static String readSdkParams(Context context) {
        byte[] data = ConfigReader.readAsset(context, "wy_tsdk.cfg");
        String sdkParams = ConfigDecoder.decode(data);
        Logger.log("PluginsManager.readSdkParams->sdkParams=" + sdkParams);
        return sdkParams;
    }

}
