/* Stand-in for the LD (LeiDian) channel SDK, which can't be had here: only the members this project calls. */
package com.ld.sdk;

public class LdInfo {
    public String gameId;
    public String channel;
    public String sunChannel;
    public String appSecret;
}
