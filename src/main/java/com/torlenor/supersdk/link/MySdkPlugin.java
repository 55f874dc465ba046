/*
 * Built-in plugin that logs in through LoginDialog, pays by starting SdkPayActivity with the order
 * in the Intent, and confirms exit with a two-button CommonDialog. Role reports go to the SDK
 * server as cmd 301 on a new thread. The static request and httpRequest are the shared transport:
 * httpRequest form-encodes a parameter table and POSTs it to ServerConfig.apiRoot, and request
 * parses the reply as a JSON array and picks the entry whose cmd matches. AbsSdkPlugin.tokenVerify
 * also goes through request.
 */
package com.torlenor.supersdk.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torlenor.supersdk.api.OnExitListener;
import com.torlenor.supersdk.api.PayInfo;
import com.torlenor.supersdk.api.RoleInfo;
import com.torlenor.supersdk.startup.CallbackNotifier;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.startup.ServerConfig;
import com.torlenor.supersdk.util.ConfigReader;
import com.torlenor.supersdk.util.HashUtil;
import com.torlenor.supersdk.util.Logger;
import com.torlenor.supersdk.util.ResourceLookup;
import com.torlenor.supersdk.util.UrlEncoder;
import com.torlenor.supersdk.widgets.CommonDialog;
import com.torlenor.supersdk.widgets.LoginDialog;
import com.torlenor.supersdk.widgets.SdkPayActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The built-in plugin (sdk id 10000): SDK accounts and coin pay against the SDK server. */
public class MySdkPlugin extends AbsSdkPlugin {

    public MySdkPlugin(Context context) {
        super(context);
    }

    @Override
    public void login(Activity activity) {
        new LoginDialog(activity, this).show();
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        Intent intent = new Intent(activity, SdkPayActivity.class);
        // Works because PayInfo is Serializable; the pay activity reads it back under the key
        // payInfo.
        intent.putExtra("payInfo", payInfo);
        activity.startActivity(intent);
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
        // An anonymous subclass supplies the text-only content layout through createContentView.
        CommonDialog dialog = new CommonDialog(activity) {
            @Override
            protected View createContentView() {
                return getLayoutInflater().inflate(ResourceLookup.LayoutRes.dialogCommonText, null);
            }
        };
        ((TextView) dialog.findViewById(ResourceLookup.IdRes.tvDialogMessage)).setText(ResourceLookup.StringRes.ifSureToExitGame);
        dialog.setTitleVisibility(View.GONE);
        // Shows the second button as cancel; it gets no action here, so only the primary button
        // leads to onSdkExit.
        dialog.setSecondaryVisible(true);
        dialog.setPrimaryText(activity.getString(ResourceLookup.StringRes.dialogEnsure));
        dialog.setSecondaryText(activity.getString(ResourceLookup.StringRes.dialogCancel));
        dialog.setPrimaryAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSdkExit();
                }
            }
        }, true);
        dialog.show();
    }

    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        // Entering the game and a later role change send the same report.
        reportRole(roleInfo);
    }

    @Override
    public void onRoleInfoChange(RoleInfo roleInfo) {
        reportRole(roleInfo);
    }

    /** Sends the role to the SDK server, which keeps it for the user. */
    private void reportRole(RoleInfo roleInfo) {
        final Hashtable<String, Object> p = new Hashtable<String, Object>();
        // cmd 301 names the operation for the server, just as request matches replies by their cmd
        // number.
        p.put("cmd", 301);
        // If the stored user name is null, Hashtable.put throws NullPointerException on the
        // calling thread before any request starts.
        p.put("username", SdkGlobals.getUserName());
        p.put("token", HashUtil.encode(SdkGlobals.getToken()));
        p.put("appid", getAppId());
        // String.valueOf turns a null field into the text null instead of a null value, which
        // Hashtable.put would reject.
        p.put("serverid", String.valueOf(roleInfo.getServerId()));
        p.put("servername", String.valueOf(roleInfo.getServerName()));
        p.put("role", String.valueOf(roleInfo.getRoleId()));
        p.put("rolename", String.valueOf(roleInfo.getRoleName()));
        p.put("rolelevel", String.valueOf(roleInfo.getRoleLevel()));
        // A new plain thread per report keeps the network call off the caller's thread; failures
        // are only printed, and the game is never told whether the report arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.log("--reportRole: " + httpRequest(p));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Sends the params to the SDK server; returns the entry of its reply that answers cmd. */
    public static JSONObject request(Hashtable<String, Object> params, int cmd) throws Exception {
        // The reply must be a JSON array of objects that each carry an int cmd; otherwise parsing
        // throws to the caller.
        JSONArray array = new JSONArray(httpRequest(params));
        for (int i = 0; i < array.length(); i++) {
            // The first matching entry wins; for example, with cmd 106, the reply
            // [{cmd:105},{cmd:106,code:1}] returns the second object.
            if (array.getJSONObject(i).getInt("cmd") == cmd) {
                return array.getJSONObject(i);
            }
        }
        // Throws when no entry answers, so callers never receive null.
        throw new Exception("no reply to cmd " + cmd);
    }

    /** POSTs the params form-encoded to the SDK server and returns its reply. */
    public static String httpRequest(Hashtable<String, Object> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The separator goes only between pairs, giving a=1&b=2 for two entries; Hashtable
            // iteration order is unspecified, so the pair order may vary.
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are encoded separately so an & or = inside a value cannot split the
            // body; non-string values pass through String.valueOf first.
            body.append(UrlEncoder.encode(entry.getKey())).append('=')
                    .append(UrlEncoder.encode(String.valueOf(entry.getValue())));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.apiRoot).openConnection();
        try {
            // Ten seconds each for connect and read; either timeout throws SocketTimeoutException
            // to the caller.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The whole body is written and the stream closed before getInputStream, which waits
            // for the server's reply.
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws IOException for an HTTP error status, so only a successful
            // reply is decoded here.
            return new String(ConfigReader.readAll(connection.getInputStream()), "UTF-8");
        } finally {
            // disconnect runs on every path, including after an exception, to release the
            // connection.
            connection.disconnect();
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        CallbackNotifier.postToMain(runnable);
    }

    public static long getAppId() {
        return SdkGlobals.getAppId();
    }
}
