/*
 * Thin wrappers over java.io.File for existence checks and folder creation.
 */
package com.torlenor.supersdk.util;

import java.io.File;

public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** Makes the folder, with its parents when parentsToo is set or the parent is missing. */
    public static boolean createDir(String path, boolean parentsToo) {
        File dir = new File(path);
        // mkdir fails when the parent is missing, so that case falls to mkdirs; both return false
        // when the folder already exists.
        return parentsToo || !dir.getParentFile().exists() ? dir.mkdirs() : dir.mkdir();
    }
}
