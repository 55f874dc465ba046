/*
 * Turns text into the two forms the server checks: a lower-case hex MD5 digest and a single-line
 * Base64 string. Both wrap checked exceptions in IllegalStateException, so callers see only
 * unchecked failures.
 */
package com.torlenor.supersdk.util;

import android.util.Base64;

import java.security.MessageDigest;

/** The password and token forms that the SDK server expects. */
public class HashUtil {

    /** A password as sent at login and register: its MD5, in lower-case hex. */
    public static String encrypt(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Masking with 0xff and %02x gives every byte exactly two digits, e.g. byte -1
                // gives "ff", so a digest is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A token as sent with a request: Base64 of its UTF-8 bytes. */
    public static String encode(String text) {
        try {
            return Base64.encodeToString(String.valueOf(text).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
