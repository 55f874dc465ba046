/*
 * Defines the SDK's directory paths under external storage and creates them on demand;
 * SdkGlobals.initSdk calls ensureDirs during startup.
 */
package com.torlenor.supersdk.startup;

import android.os.Environment;

import com.torlenor.supersdk.util.FileUtils;

/** Storage paths on external storage. */
public class StoragePaths {

    /** Root of the external storage. */
    public static final String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** SDK root directory. */
    public static final String sdkRootDir = sdCardPath + "/Android/torlenor/";

    /** Configuration directory. */
    public static final String configDir = sdkRootDir + "config/";

    public static void ensureDirs() {

        // When storage is not mounted nothing is created and no error is reported; the root
        // directory is created before its config subdirectory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ensureDir(sdkRootDir);
            ensureDir(configDir);
        }

    }

    private static void ensureDir(String dir) {
        if (!FileUtils.exists(dir)) {
            FileUtils.createDir(dir, false);
        }
    }

}
