package com.torlenor.supersdk.startup;

/**
 * Backend server configuration.
 */
public class ServerConfig {

    // Debug mode switch.
    private static boolean debugMode = false;

    /**
     * Server address.
     */
    private static final String baseUrl = debugMode ? "http://192.168.2.161:8081" : "http://sdk.gameportal.example";

    /**
     * API root, ending with "/".
     */
    public static final String apiRoot = baseUrl + "/";

}
