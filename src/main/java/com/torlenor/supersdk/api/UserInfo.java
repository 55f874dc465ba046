/*
 * Holder for the logged-in user that SdkGlobals keeps as the current user.
 * AbsSdkPlugin.setCurrentUser compares the old and new userId to detect an account switch, and
 * copies userId, token and userName into the switch bundle. The two-argument constructor gives
 * token and tokenInner the same value, while the no-argument one leaves every field null, zero or
 * false.
 */
package com.torlenor.supersdk.api;

/** The logged-in user. */
public class UserInfo {

    private String userId;
    private String userName;
    private String nickName;
    private String unixTime;
    private String token;
    private String tokenInner;
    private double coinNum;
    private boolean newUser;

    public UserInfo() {
    }

    /** A channel user: its unique key and the token the SDK server gave it. */
    public UserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
        // tokenInner starts equal to token; the two differ only after one of their setters changes
        // one of them.
        this.tokenInner = token;
    }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getNickName() { return nickName; }

    public void setNickName(String nickName) { this.nickName = nickName; }

    public String getUnixTime() { return unixTime; }

    public void setUnixTime(String unixTime) { this.unixTime = unixTime; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public String getTokenInner() { return tokenInner; }

    public void setTokenInner(String tokenInner) { this.tokenInner = tokenInner; }

    public double getCoinNum() { return coinNum; }

    public void setCoinNum(double coinNum) { this.coinNum = coinNum; }

    public void setNewUser(boolean newUser) { this.newUser = newUser; }

    /** The session id: the user id. */
    public String getSid() { return userId; }

    @Override
    public String toString() {
        // The token and tokenInner are left out of this text.
        return "UserInfo{userId=" + userId + ", userName=" + userName + ", nickName=" + nickName
                + ", unixTime=" + unixTime + ", coinNum=" + coinNum + ", newUser=" + newUser + "}";
    }
}
