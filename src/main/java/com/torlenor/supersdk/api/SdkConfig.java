/*
 * Plain holder of the app id, app key, orientation, channel id and an extra string; every field
 * keeps Java's default of 0 or null until its setter runs, and extra has a setter but no getter.
 */
package com.torlenor.supersdk.api;

/** The game's SDK settings from the manifest meta-data. */
public class SdkConfig {

    private long appId;
    private String appKey;
    private int orientation;
    private String channelId;
    private String extra;

    public long getAppId() { return appId; }

    public void setAppId(long appId) { this.appId = appId; }

    public String getAppKey() { return appKey; }

    public void setAppKey(String appKey) { this.appKey = appKey; }

    public int getOrientation() { return orientation; }

    public void setOrientation(int orientation) { this.orientation = orientation; }

    public String getChannelId() { return channelId; }

    public void setChannelId(String channelId) { this.channelId = channelId; }

    public void setExtra(String extra) { this.extra = extra; }
}
