/* Stand-in for the LD (LeiDian) channel SDK, which can't be had here: only the members this project calls. */
package com.ld.sdk;

import android.content.Context;
import android.util.Log;

public class EventReporter {

    private static final EventReporter instance = new EventReporter();

    public static EventReporter getInstance() {
        return instance;
    }

    /** Logs the event; the LD statistics server is not rebuilt. */
    public void report(Context context, int event, String desc, long time) {
        Log.i("LdEvent", event + ": " + desc + " @" + time);
    }
}
