/*
 * Writes messages to Android's debug log under a fixed tag unless a tag is given; a null message
 * prints as "null".
 */
package com.torlenor.supersdk.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "wysdk";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
