/*
 * Decodes bytes as UTF-8 and trims surrounding whitespace; null input gives null instead of
 * throwing.
 */
package com.torlenor.supersdk.util;

import java.nio.charset.Charset;

/** Turns a cfg asset's bytes into its text; the cfg files are plain JSON. */
public class ConfigDecoder {

    public static String decode(byte[] data) {
        return data == null ? null : new String(data, Charset.forName("UTF-8")).trim();
    }
}
