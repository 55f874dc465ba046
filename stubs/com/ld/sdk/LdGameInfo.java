/* Stand-in for the LD (LeiDian) channel SDK, which can't be had here: only the members this project calls. */
package com.ld.sdk;

public class LdGameInfo {
    public String uid;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleType;
    public String level;
    public String money;
    public String partyName;
}
