/* Stand-in for the union aggregation framework that loads EGameAiYaSDKPlugin; it can't be had here. */
package com.obvadex.union.api;

public class UserInfo {

    private final String userId;
    private final String token;

    public UserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() { return userId; }

    public String getToken() { return token; }

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + "}";
    }
}
