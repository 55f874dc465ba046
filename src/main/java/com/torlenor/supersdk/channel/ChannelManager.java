/*
 * Lazily created singleton whose methods each open the private wy_sdk SharedPreferences through
 * SdkGlobals' application context, so that context must be set before use. Writes use apply, which
 * saves asynchronously.
 */
package com.torlenor.supersdk.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlenor.supersdk.startup.SdkGlobals;

/** The channel, the saved account and the dismissed messages, kept in SharedPreferences. */
public class ChannelManager {

    private static final String PREFS = "wy_sdk";

    private static ChannelManager instance;

    /**
     * synchronized so two threads calling first at the same moment still share one instance.
     */
    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return SdkGlobals.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The channel id as a number; 0 when it is none. */
    public int getChannel() {
        try {
            // A channel id of "12" gives 12, while a null or non-numeric id such as "abc" throws
            // NumberFormatException and gives 0.
            return Integer.parseInt(SdkGlobals.getChannelId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isDismissed(String key) {
        // Each key is stored under a dismissed_ prefix and reads as false until markDismissed has
        // run for it.
        return prefs().getBoolean("dismissed_" + key, false);
    }

    public void markDismissed(String key) {
        prefs().edit().putBoolean("dismissed_" + key, true).apply();
    }

    public String getSavedUsername() {
        // Gives an empty string, not null, when nothing has been saved.
        return prefs().getString("username", "");
    }

    public String getSavedPassword() {
        return prefs().getString("password", "");
    }

    public void saveUsername(String username) {
        prefs().edit().putString("username", username).apply();
    }

    public void savePassword(String password) {
        prefs().edit().putString("password", password).apply();
    }
}
