package com.torlenor.supersdk.startup;

/**
 * Backend server configuration.
 */
public class ServerConfig {

    // Debug mode switch.
    private static boolean debugMode = false;

    /**
     * Server address; the system property wy.server points it elsewhere, e.g. at a server on this machine.
     */
    private static final String baseUrl = System.getProperty("wy.server", debugMode ? "http://192.168.2.161:8081" : "https://sdk.gameportal.example");

    /**
     * API root, ending with "/".
     */
    public static final String apiRoot = baseUrl + "/";

}
