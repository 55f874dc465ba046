/*
 * Builds a one-screen vertical layout in code with a status text and a recharge button, then
 * starts an SDK login whose callbacks rewrite the status text. The fixed role filled in onCreate
 * is shared: it is reported once login succeeds, copied into every order by recharge, and passed
 * to the SDK on exit. Each lifecycle override calls super first and then forwards the same event
 * to WySDK.
 */
package com.lanretec.easygame.aiya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlenor.supersdk.api.OnExitListener;
import com.torlenor.supersdk.api.OnLoginListener;
import com.torlenor.supersdk.api.OnPayListener;
import com.torlenor.supersdk.api.PayInfo;
import com.torlenor.supersdk.api.RoleInfo;
import com.torlenor.supersdk.api.WySDK;

/** The game's screen: logs in when it opens, reports its role, recharges, and exits through the SDK. */
public class GameActivity extends Activity {

    private TextView statusView;
    /**
     * Created once per activity instance and filled in onCreate before login, so the login
     * callback, recharge and onBackPressed all see the same values.
     */
    private final RoleInfo role = new RoleInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        statusView.setText("\u767b\u5f55\u4e2d..");
        layout.addView(statusView);
        Button rechargeButton = new Button(this);
        rechargeButton.setText("\u5145\u503c 6 \u5143");
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
        layout.addView(rechargeButton);
        setContentView(layout);

        role.setRoleId("1001");
        role.setRoleName("\u52c7\u8005");
        role.setRoleLevel("1");
        role.setServerId("1");
        role.setServerName("\u4e00\u533a");

        // Tells the active plugin about this activity before login is asked of it; with no active
        // plugin this does nothing.
        WySDK.onActivityCreate(this);
        WySDK.login(this, new OnLoginListener() {
            @Override
            public void onLoginSuccess(Bundle bundle) {
                // Shows the user name if present; otherwise the inner getString falls back to
                // key_user_id, and if both are missing the text ends in null.
                statusView.setText("\u5df2\u767b\u5f55: " + bundle.getString("key_user_name", bundle.getString("key_user_id")));
                // The role is reported only after a successful login; the built-in plugin sends it
                // together with the logged-in user's name and token.
                WySDK.reportGameStart(role);
            }

            @Override
            public void onLoginFailed(String msg) {
                statusView.setText("\u767b\u5f55\u5931\u8d25: " + msg);
            }
        });
    }

    private void recharge() {
        PayInfo payInfo = new PayInfo();
        // Price is a whole number; WySDK.recharge refuses 0 or below before any plugin is
        // involved.
        payInfo.setPrice(6);
        // The order id is a prefix plus the current time in milliseconds, for example
        // aiya123456789, so two taps within the same millisecond give the same id.
        payInfo.setOrderId("aiya" + System.currentTimeMillis());
        payInfo.setServerId(role.getServerId());
        payInfo.setServerName(role.getServerName());
        payInfo.setRoleId(role.getRoleId());
        payInfo.setRoleName(role.getRoleName());
        payInfo.setRoleLevel(role.getRoleLevel());
        // ext1 is set to an empty string rather than left null.
        payInfo.setExt1("");
        WySDK.recharge(this, payInfo, new OnPayListener() {
            @Override
            public void onPaySuccess(Bundle bundle) {
                statusView.setText("\u652f\u4ed8\u6210\u529f: " + bundle.getString("key_order_id"));
            }

            @Override
            public void onPayFailed(String msg) {
                statusView.setText("\u652f\u4ed8\u5931\u8d25: " + msg);
            }

            @Override
            public void onPayCancel() {
                statusView.setText("\u652f\u4ed8\u5df2\u53d6\u6d88");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded first, then exit is asked for; super.onBackPressed is never called, so
        // the activity closes only when the exit listener calls finish.
        WySDK.onActivityBackPressed(this);
        WySDK.exit(this, role, new OnExitListener() {
            @Override
            public void onSdkExit() {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        WySDK.onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WySDK.onActivityResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WySDK.onActivityRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WySDK.onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WySDK.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WySDK.onActivityDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WySDK.onActivityNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WySDK.onActivityResult(this, requestCode, resultCode, data);
    }
}
