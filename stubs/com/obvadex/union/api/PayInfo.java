/* Stand-in for the union aggregation framework that loads EGameAiYaSDKPlugin; it can't be had here. */
package com.obvadex.union.api;

public class PayInfo {

    private String serverPayData;

    public String getServerPayData() { return serverPayData; }

    public void setServerPayData(String serverPayData) { this.serverPayData = serverPayData; }
}
