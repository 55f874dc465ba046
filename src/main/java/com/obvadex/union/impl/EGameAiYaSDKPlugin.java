/*
 * Adapts the AbsSdkPlugin contract to WySDK calls. Login goes through WySDK.login, then a
 * background thread verifies the returned token with tokenVerify and reports the outcome through
 * the base class notifiers. onEnterGame and onRoleInfoChange store the role fields that pay and
 * exit later copy into WySDK objects, so those fields stay null until one of the two has run. pay
 * reads order data from the server payload, and each activity lifecycle hook calls the base class
 * first and then the matching WySDK method.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.link.AbsSdkPlugin;
import com.torlenor.supersdk.api.OnLoginListener;
import com.torlenor.supersdk.api.OnPayListener;
import com.torlenor.supersdk.api.OnSwitchListener;
import com.torlenor.supersdk.api.WySDK;

import java.util.Hashtable;

import org.json.JSONObject;

public class EGameAiYaSDKPlugin extends AbsSdkPlugin {

    // 角色id，角色名称, 服务器id, 服务器名称, 角色等级
    private String roleId, roleName, serverId, serverName, roleLevel;

    public EGameAiYaSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        WySDK.onActivityCreate(activity);
    }

    @Override
    public void login(final Activity activity) {
        // SDK内切换账号后重启应用
        WySDK.setOnSwitchListener(new OnSwitchListener() {
            @Override
            public void onSwitch(Bundle bundle) {
                // restartApp receives mContext, the plugin's context, not the login activity.
                restartApp(mContext);
            }
        });

        // The switch listener is registered on every login call, before WySDK.login starts.
        WySDK.login(activity, new OnLoginListener() {
            @Override
            public void onLoginSuccess(Bundle userInfo) {
                // Bundle.getString returns null for a missing key, and uid and token are passed on
                // to the check as they are.
                String uid = userInfo.getString("key_user_id");
                final String token = userInfo.getString("key_token");
                // 另起线程验证服务端
                tokenCheck(activity, uid, token);
            }

            @Override
            public void onLoginFailed(String msg) {
                notifyLoginFailed(msg);
            }
        });
    }

    /**
     * Runs on a new thread, so notifyLoginSuccess and notifyLoginFailed are called from that
     * thread; a null response or any exception ends in notifyLoginFailed with 登录失败.
     */
    private void tokenCheck(final Activity activity, final String uid, final String token) {
        // 服务端Token验证，在新线程验证
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The verify call is keyed by the unique key made from uid, while the params
                    // still carry the raw uid under userid.
                    String userid = AbsSdkPlugin.createUniqueKey(uid);
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("token", token);
                    params.put("userid", uid);
                    // Verification uses getCurrentActivity from the base class, not the activity
                    // passed to login.
                    Activity currentActivity = getCurrentActivity();
                    AbsSdkPlugin.TokenVerifyResponse response = tokenVerify(currentActivity, userid, params);

                    if (response != null) {
                        // The verified user becomes the current user before any listener hears of
                        // the success.
                        UserInfo info = AbsSdkPlugin.createUsdkUserInfo(response);
                        setCurrentUser(info);
                        notifyLoginSuccess(info);
                    } else {
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Forwarded directly with no base class call, unlike the activity hooks below.
        WySDK.onApplicationCreate(application);
    }

    @Override
    public void onEnterGame(RoleInfo role) {
        //提交角色信息到SDK
        roleId = TextUtils.isEmpty(role.getRoleId()) ? "" : role.getRoleId();
        roleName = TextUtils.isEmpty(role.getRoleName()) ? "" : role.getRoleName();
        serverId = TextUtils.isEmpty(role.getServerId()) ? "" : role.getServerId();
        serverName = TextUtils.isEmpty(role.getServerName()) ? "" : role.getServerName();
        roleLevel = TextUtils.isEmpty(role.getRoleLevel()) ? "" : role.getRoleLevel();

        com.torlenor.supersdk.api.RoleInfo info = new com.torlenor.supersdk.api.RoleInfo();
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setRoleLevel(roleLevel);
        info.setServerId(serverId);
        info.setServerName(serverName);

        WySDK.reportGameStart(info);
    }

    @Override
    public void onRoleInfoChange(RoleInfo role) {
        // 角色信息变化时上报
        roleId = TextUtils.isEmpty(role.getRoleId()) ? "" : role.getRoleId();
        roleName = TextUtils.isEmpty(role.getRoleName()) ? "" : role.getRoleName();
        serverId = TextUtils.isEmpty(role.getServerId()) ? "" : role.getServerId();
        serverName = TextUtils.isEmpty(role.getServerName()) ? "" : role.getServerName();
        roleLevel = TextUtils.isEmpty(role.getRoleLevel()) ? "" : role.getRoleLevel();

        com.torlenor.supersdk.api.RoleInfo info = new com.torlenor.supersdk.api.RoleInfo();
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setRoleLevel(roleLevel);
        info.setServerId(serverId);
        info.setServerName(serverName);

        WySDK.reportRoleInfoChange(info);
    }

    /**
     * A null or empty serverPayData makes no recharge call and ends in notifyPayFailed.
     */
    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        // 从服务端支付数据中取出订单信息，然后调用渠道的支付方法
        final String serverPayData = payInfo.getServerPayData();

        if (!TextUtils.isEmpty(serverPayData)) {
            try {
                // orderId, price and ext1 must all be present: getString throws JSONException for
                // a missing key, and the catch turns that into notifyPayFailed.
                JSONObject job = new JSONObject(serverPayData);
                String orderId = job.getString("orderId");
                String price = job.getString("price");
                String ext1 = job.getString("ext1");

                com.torlenor.supersdk.api.PayInfo info = new com.torlenor.supersdk.api.PayInfo();
                // price must be an integer string: "600" becomes 600, while "6.00" throws
                // NumberFormatException and ends in the same failure path.
                info.setPrice(Integer.valueOf(price));
                info.setOrderId(orderId);
                // Role and server fields come from the last onEnterGame or onRoleInfoChange call
                // and are null if neither has run.
                info.setServerId(serverId);
                info.setServerName(serverName);
                info.setRoleId(roleId);
                info.setRoleName(roleName);
                info.setRoleLevel(roleLevel);
                info.setExt1(ext1);
                // ext2 is always the literal text ext2.
                info.setExt2("ext2");

                // Each WySDK outcome maps to one base class notifier: success, failure with its
                // message, or cancel.
                WySDK.recharge(activity, info, new OnPayListener() {
                    @Override
                    public void onPaySuccess(Bundle bundle) {
                        notifyPaySuccess();
                    }

                    @Override
                    public void onPayFailed(String msg) {
                        notifyPayFailed(msg);
                    }

                    @Override
                    public void onPayCancel() {
                        notifyPayCancel();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed("支付失败.");
            }
        } else {
            notifyPayFailed("支付失败.");
        }
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, final OnExitListener exitListener) {
        // The exit call gets the stored role fields, not the roleInfo argument.
        com.torlenor.supersdk.api.RoleInfo info = new com.torlenor.supersdk.api.RoleInfo();
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setRoleLevel(roleLevel);
        info.setServerId(serverId);
        info.setServerName(serverName);

        WySDK.exit(activity, info, new com.torlenor.supersdk.api.OnExitListener() {
            @Override
            public void onSdkExit() {
                // exitListener may be null, in which case the WySDK exit callback does nothing.
                if (exitListener != null) {
                    exitListener.onExit();
                }
            }
        });
    }

    @Override
    public void onStart(Activity activity) {
        // This hook and those after it run the base class first, then the WySDK method for the
        // same lifecycle event.
        super.onStart(activity);
        WySDK.onActivityStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        WySDK.onActivityResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        WySDK.onActivityRestart(activity);
    }

    @Override
    public void onBackPressed(Activity activity) {
        super.onBackPressed(activity);
        WySDK.onActivityBackPressed(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        WySDK.onActivityNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        WySDK.onActivityPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        WySDK.onActivityStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        WySDK.onActivityDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The base class and then WySDK both receive the same request code, result code and data.
        super.onActivityResult(activity, requestCode, resultCode, data);
        WySDK.onActivityResult(activity, requestCode, resultCode, data);
    }

}
