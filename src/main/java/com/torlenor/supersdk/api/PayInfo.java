/*
 * Serializable order description that the game fills and WySDK.recharge checks before handing it
 * to PayHelper. MySdkPlugin puts it into an Intent extra to start SdkPayActivity, which needs it
 * to be Serializable. The game sets the price, order and role fields. serverPayData,
 * serverOrderId, serverExt and flagMsg carry values named like the fields of
 * AbsSdkPlugin.PayResponse.
 */
package com.torlenor.supersdk.api;

import java.io.Serializable;

/** An order the game asks to pay; price in yuan. */
public class PayInfo implements Serializable {

    /**
     * Whole units only; WySDK.recharge refuses 0 or a negative price, so 6 passes and 0 is
     * rejected.
     */
    private int price;
    private String orderId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String ext1;
    private String ext2;
    private String serverPayData;
    private String serverOrderId;
    private String serverExt;
    private String flagMsg;

    public int getPrice() { return price; }

    public void setPrice(int price) { this.price = price; }

    public String getOrderId() { return orderId; }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getServerId() { return serverId; }

    public void setServerId(String serverId) { this.serverId = serverId; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public String getRoleId() { return roleId; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public String getRoleName() { return roleName; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

    public String getExt1() { return ext1; }

    public void setExt1(String ext1) { this.ext1 = ext1; }

    public void setExt2(String ext2) { this.ext2 = ext2; }

    public String getServerPayData() { return serverPayData; }

    public void setServerPayData(String serverPayData) { this.serverPayData = serverPayData; }

    public void setServerOrderId(String serverOrderId) { this.serverOrderId = serverOrderId; }

    public void setServerExt(String serverExt) { this.serverExt = serverExt; }

    public void setFlagMsg(String flagMsg) { this.flagMsg = flagMsg; }

    /** The currency of the price. */
    public String getPriceUnitDesc() { return "RMB"; }

    @Override
    public String toString() {
        // Lists the fields for logging but leaves out serverPayData and serverExt.
        return "PayInfo{price=" + price + ", orderId=" + orderId + ", serverId=" + serverId
                + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", ext1=" + ext1 + ", ext2=" + ext2
                + ", serverOrderId=" + serverOrderId + ", flagMsg=" + flagMsg + "}";
    }
}
