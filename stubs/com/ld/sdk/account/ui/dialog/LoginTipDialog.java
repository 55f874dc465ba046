/* Stand-in for the LD (LeiDian) channel SDK, which can't be had here: only the members this project calls. */
package com.ld.sdk.account.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.sdk.LoginFlow;

/** Tells the player why the LD login can't start; its button tries the login again. */
public class LoginTipDialog extends Dialog {

    public LoginTipDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    public void showMessage(Activity activity, String loginType, String msg) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(activity);
        message.setText(msg);
        layout.addView(message);
        Button retry = new Button(activity);
        retry.setText("\u91cd\u8bd5");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                LoginFlow.getInstance().startLogin();
            }
        });
        layout.addView(retry);
        setContentView(layout);
        show();
    }
}
