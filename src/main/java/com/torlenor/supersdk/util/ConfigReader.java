/*
 * Both readers open a stream and hand it to readAll, which copies it in 4096-byte chunks.
 * readAsset turns a missing asset into null plus a log line, while readRaw lets IOException reach
 * its caller.
 */
package com.torlenor.supersdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the SDK's config files from the app's assets and raw resources. */
public class ConfigReader {

    /** @return the asset's bytes, or null when the app has no such asset. */
    public static byte[] readAsset(Context context, String name) {
        try {
            return readAll(context.getAssets().open(name));
        } catch (IOException e) {
            Logger.log("ConfigReader.readAsset->no " + name);
            return null;
        }
    }

    public static String readRaw(Context context, int id) throws IOException {
        return new String(readAll(context.getResources().openRawResource(id)), "UTF-8");
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally releases the stream even when a read throws, so callers never
            // close what they pass in.
            in.close();
        }
    }
}
