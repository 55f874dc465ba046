/* Stand-in for the LD (LeiDian) channel SDK, which can't be had here: only the members this project calls. */
package com.ld.sdk.account.entry.info;

/** The saved LD login: autoLogin 1 lets the next start log in by itself; loginWay 3 QQ, 4 WeChat. */
public class Session {
    public int autoLogin;
    public int loginWay;
    public String userName;
}
