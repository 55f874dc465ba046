/*
 * Static helpers that other SDK parts call for device facts, for plugin access through SdkGlobals,
 * and for start-up work. Plugin calls read the active or configured plugin from SdkGlobals on
 * every call, so they follow whichever plugin was set last. scheduleConfigTasks is the one that
 * does network work: it runs on its own thread and opens one activity per server message.
 */
package com.torlenor.supersdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;

import com.torlenor.supersdk.api.PayInfo;
import com.torlenor.supersdk.link.AbsSdkPlugin;
import com.torlenor.supersdk.link.MySdkPlugin;
import com.torlenor.supersdk.startup.MessageInfo;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.widgets.MessageActivity;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Small helpers the SDK's parts share. */
public class SdkFacade {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** @return the activity's screen width and height in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static void doPay(Activity activity, PayInfo payInfo) {
        // SdkGlobals must already have an active plugin, because the call goes straight to it.
        SdkGlobals.getActivePlugin().pay(activity, payInfo);
    }

    public static boolean isDefaultPlugin(AbsSdkPlugin plugin) {
        // Only MySdkPlugin or a subclass of it counts as the default; every other plugin does not.
        return plugin instanceof MySdkPlugin;
    }

    public static boolean hasPackage(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so the throw
            // itself is the false answer; flags 0 asks for no extra data.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLoggedIn() {
        return SdkGlobals.isLoggedIn();
    }

    /** The channel: the plugin's sdk id. */
    public static String getChannelId() {
        AbsSdkPlugin plugin = SdkGlobals.getSdkPlugin();
        // With no plugin configured the channel is the empty string, never null.
        return plugin != null ? plugin.getSdkId() : "";
    }

    /** True when the app ships res/raw/wy_sc_flag. */
    public static boolean isSpecialFlagEnabled(Context context) {
        // getIdentifier returns 0 when no such resource exists, so only the resource's presence
        // matters, not its content.
        return context.getResources().getIdentifier("wy_sc_flag", "raw", context.getPackageName()) != 0;
    }

    /** A reserved hook. */
    public static void reserved(Context context) {
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Finds this process in the running list and compares its name with the package
                // name. The main process carries the bare package name, while secondary processes
                // add a ":suffix".
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // When the list is null or this pid is not in it, the process is taken to be the main one.
        return true;
    }

    /** Asks the SDK server for the app's messages and shows each in MessageActivity. */
    public static void scheduleConfigTasks() {
        final Context context = SdkGlobals.getAppContext();
        // The request runs on a new thread so the caller does not wait for the reply. Any failure,
        // including a "data" that is not an array, ends the loop and is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> p = new Hashtable<String, Object>();
                    p.put("cmd", 401);
                    p.put("appid", SdkGlobals.getAppId());
                    JSONObject result = MySdkPlugin.request(p, 401);
                    // Only code 1 yields messages; any other code gives an empty array, so nothing
                    // is shown.
                    JSONArray messages = result.getInt("code") == 1 ? result.getJSONArray("data") : new JSONArray();
                    for (int j = 0; j < messages.length(); j++) {
                        JSONObject m = messages.getJSONObject(j);
                        MessageInfo info = new MessageInfo();
                        info.type = m.optString("type");
                        info.key = m.optString("key");
                        info.option = m.optInt("option");
                        info.title = m.optString("title");
                        info.content = m.optString("content");
                        info.level = m.optInt("level");
                        info.packageName = m.optString("packageName");
                        info.downloadUrl = m.optString("downloadUrl");
                        Intent intent = new Intent(context, MessageActivity.class);
                        intent.putExtra("key_msginfo", info);
                        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                        // application context, not an Activity; two messages start two
                        // MessageActivity screens in order.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.log("--scheduleConfigTasks error: " + e);
                }
            }
        }).start();
    }

    /** Finishes the activities the SDK knows. */
    public static void finishStaleActivities() {
        AbsSdkPlugin plugin = SdkGlobals.getActivePlugin();
        if (plugin != null) {
            // Does nothing when no plugin is active.
            plugin.finishAllActivitys();
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag lets callers pass any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
