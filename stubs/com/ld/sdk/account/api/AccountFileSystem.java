/* Stand-in for the LD (LeiDian) channel SDK, which can't be had here: only the members this project calls. */
package com.ld.sdk.account.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.ld.sdk.account.entry.info.Session;

/** Keeps the last LD login in SharedPreferences. */
public class AccountFileSystem {

    private static final AccountFileSystem instance = new AccountFileSystem();

    public static AccountFileSystem getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ld_account", Context.MODE_PRIVATE);
    }

    /** @return the saved session, or null when there is none. */
    public Session autoLoadUser(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("loginWay")) {
            return null;
        }
        Session session = new Session();
        session.autoLogin = prefs.getInt("autoLogin", 0);
        session.loginWay = prefs.getInt("loginWay", 0);
        session.userName = prefs.getString("userName", null);
        return session;
    }

    public void syncSaveUserData(Context context, Session session) {
        prefs(context).edit().putInt("autoLogin", session.autoLogin).putInt("loginWay", session.loginWay)
                .putString("userName", session.userName).commit();
    }
}
