/*
 * Shows a registration form whose primary button checks both fields and then sends a command 104
 * request on a worker thread. The request carries the username and the HashUtil.encrypt result of
 * the password, and the secondary button returns to a fresh LoginDialog. The reply is read like a
 * login: the first array entry with cmd 104 and code 1 becomes the current UserInfo, fires
 * MySdkPlugin's success callback and saves the credentials. Any other code reports through
 * CallbackNotifier, and every outcome ends in a long toast and a dismissal on the UI thread.
 */
package com.torlenor.supersdk.widgets;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torlenor.supersdk.api.UserInfo;
import com.torlenor.supersdk.channel.ChannelManager;
import com.torlenor.supersdk.link.MySdkPlugin;
import com.torlenor.supersdk.startup.CallbackNotifier;
import com.torlenor.supersdk.util.HashUtil;
import com.torlenor.supersdk.util.ResourceLookup;
import com.torlenor.supersdk.util.ToastUtil;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterDialog extends CommonDialog {

    private EditText usernameField;
    private EditText passwordField;
    private MySdkPlugin plugin;

    /**
     * Unlike the login form, the fields start empty, with no saved or default credentials filled
     * in.
     */
    public RegisterDialog(Activity activity, MySdkPlugin plugin) {
        super(activity);

        this.plugin = plugin;
        setCanceledOnTouchOutside(false);

        // 设置标题
        setTitleVisibility(View.GONE);

        // 设置按钮
        setSecondaryVisible(true);
        setPrimaryText(activity.getString(ResourceLookup.StringRes.register));
        setSecondaryText("返回");
        setPrimaryAction(registerClickListener, false);
        setSecondaryAction(loginClickListener, true);
    }

    private final View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Failed checks only toast and return, so the button stays enabled with its original
            // label.
            if (TextUtils.isEmpty(usernameField.getText().toString())) {
                ToastUtil.showToast(context.getString(ResourceLookup.StringRes.usernameCannotBeEmpty));
                return;
            }
            if (TextUtils.isEmpty(passwordField.getText().toString())) {
                ToastUtil.showToast(context.getString(ResourceLookup.StringRes.pwdCannotBeEmpty));
                return;
            }

            // The button is disabled before the request starts and is not re-enabled here, since
            // every path ends by dismissing the dialog.
            setPrimaryText("注册中..");
            setPrimaryEnabled(false);
            // 启动注册线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 延迟一秒
                        Thread.sleep(1000);

                        Hashtable<String, Object> p = new Hashtable<>();
                        p.put("cmd", 104);
                        p.put("username", usernameField.getText().toString());
                        p.put("password", HashUtil.encrypt(passwordField.getText().toString()));
                        String response = MySdkPlugin.httpRequest(p);
                        JSONArray array = new JSONArray(response);
                        int size = array.length();
                        // Only the first entry whose cmd is 104 matters, but code and message are
                        // read from every earlier entry too, so an entry missing either key throws
                        // into the catch.
                        for (int index = 0; index < size; index++) {
                            JSONObject result = array.getJSONObject(index);
                            int cmd = result.getInt("cmd");
                            int code = result.getInt("code");
                            String message = result.getString("message");
                            if (cmd == 104) {
                                if (code == 1) {
                                    // Unlike login, coin is not read from the reply, so no coin
                                    // value is set on this UserInfo.
                                    UserInfo info = new UserInfo();
                                    JSONObject data = result.getJSONObject("data");
                                    // 用户基本信息
                                    info.setUserId(data.optString("userid"));
                                    info.setUserName(data.optString("username"));
                                    info.setNickName(data.optString("nickname"));
                                    info.setUnixTime(data.optString("unixtime"));
                                    info.setTokenInner(data.optString("token"));
                                    info.setToken(data.optString("apptoken"));
                                    // 新用户标识，1=新用户
                                    info.setNewUser(data.optInt("isappreg", 0) == 1);

                                    // 设置当前用户
                                    plugin.setCurrentUser(info);
                                    // 通知登录成功回调
                                    MySdkPlugin.notifyLoginSuccess(info);
                                    // The saved pair is what LoginDialog's constructor prefills
                                    // the next time it is built.
                                    ChannelManager.getInstance().saveUsername(usernameField.getText().toString());
                                    ChannelManager.getInstance().savePassword(passwordField.getText().toString());
                                    // 注册成功
                                    showMessageAndDismiss(context.getString(ResourceLookup.StringRes.registerSuccess), RegisterDialog.this);
                                } else {
                                    // 通知登录失败回调
                                    CallbackNotifier.notifyLoginFailed(message);
                                    showMessageAndDismiss(message, RegisterDialog.this);
                                }
                                return;
                            }
                        }
                        // An empty reply, or one without a cmd 104 entry, becomes an exception so
                        // it shares the catch path.
                        throw new Exception("no reply to cmd 104");
                    } catch (Exception e) {
                        // The exception text is dropped, so both the callback and the toast get
                        // the registerUnusual string.
                        CallbackNotifier.notifyLoginFailed(context.getString(ResourceLookup.StringRes.registerUnusual));
                        showMessageAndDismiss(context.getString(ResourceLookup.StringRes.registerUnusual), RegisterDialog.this);
                    }
                }
            }).start();
        }
    };

    private final View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new LoginDialog is built, so its constructor rereads any credentials saved by a
            // successful registration.
            new LoginDialog(context, plugin).show();
            dismiss();
        }
    };

    @Override
    protected View createContentView() {
        View contentView = getLayoutInflater().inflate(ResourceLookup.LayoutRes.dialogRegister, null);
        usernameField = contentView.findViewById(ResourceLookup.IdRes.etUsername);
        passwordField = contentView.findViewById(ResourceLookup.IdRes.etPassword);
        // No text watcher is attached here, so clearing the username leaves the password in place.
        return contentView;
    }

    void showMessageAndDismiss(String message, final CommonDialog dialog) {
        // This matches LoginDialog's version except that the message uses a long toast.
        ToastUtil.showLongToast(message);
        MySdkPlugin.runOnUiThread(new Runnable() {
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
