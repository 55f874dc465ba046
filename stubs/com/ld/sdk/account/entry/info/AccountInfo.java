/* Stand-in for the LD (LeiDian) channel SDK, which can't be had here: only the members this project calls. */
package com.ld.sdk.account.entry.info;

public class AccountInfo {
    public int loginWay;
    public String userName;
}
