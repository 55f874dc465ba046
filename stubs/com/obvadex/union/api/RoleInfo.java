/* Stand-in for the union aggregation framework that loads EGameAiYaSDKPlugin; it can't be had here. */
package com.obvadex.union.api;

public class RoleInfo {

    private final String roleId, roleName, serverId, serverName, roleLevel;

    public RoleInfo(String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleLevel = roleLevel;
    }

    public String getRoleId() { return roleId; }

    public String getRoleName() { return roleName; }

    public String getServerId() { return serverId; }

    public String getServerName() { return serverName; }

    public String getRoleLevel() { return roleLevel; }
}
