/* Stand-in for the LD (LeiDian) channel SDK, which can't be had here: only the members this project calls. */
package com.ld.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;

/** The LD SDK's entry: init, login through the LD app, billing, game entry, exit and the float view. */
public class LdSdkManger {

    private static final LdSdkManger instance = new LdSdkManger();

    /** Billing is not rebuilt: a charge answers unpaid (1) unless a test's own call sets another code. */
    private int chargeResultCode = 1;
    private LdGameInfo gameInfo;
    private View floatView;

    public static LdSdkManger getInstance() {
        return instance;
    }

    public void init(Context context, LdInfo info, InitCallBack callBack) {
        if (TextUtils.isEmpty(info.gameId) || TextUtils.isEmpty(info.channel)
                || TextUtils.isEmpty(info.sunChannel) || TextUtils.isEmpty(info.appSecret)) {
            callBack.callback(1, "\u521d\u59cb\u5316\u53c2\u6570\u4e0d\u5b8c\u6574");
            return;
        }
        SdkCore.getInstance().init(context, info);
        callBack.callback(0, "\u521d\u59cb\u5316\u6210\u529f");
    }

    /** Starts the login through the LD app; a failure click (tag 11) answers the callback as failed. */
    public void showLoginView(Activity activity, LoginCallBack callBack) {
        SdkCore.getInstance().setLoginCallBack(callBack);
        LoginFlow.getInstance().launchLogin(activity, "wx", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.valueOf(11).equals(v.getTag())) {
                    SdkCore.getInstance().answerLogin(1, null, null, null, "\u767b\u5f55\u5931\u8d25");
                }
            }
        });
    }

    public void setChargeResultForTest(int code) {
        chargeResultCode = code;
    }

    public void showChargeView(Activity activity, LdPayInfo payInfo, PayCallback callBack) {
        callBack.callback(chargeResultCode, SdkCore.getInstance().getUid(), payInfo.orderId,
                String.valueOf(System.currentTimeMillis() / 1000), chargeResultCode == 0 ? "\u652f\u4ed8\u6210\u529f" : "\u672a\u652f\u4ed8");
    }

    public void enterGame(Activity activity, LdGameInfo info, EntryCallback callBack) {
        if (TextUtils.isEmpty(info.uid)) {
            callBack.callback(1, "\u672a\u767b\u5f55");
            return;
        }
        gameInfo = info;
        callBack.callback(0, "\u8fdb\u5165\u6e38\u620f: " + info.roleName);
    }

    public LdGameInfo getGameInfo() {
        return gameInfo;
    }

    /** Asks the player to confirm: 0 exits, 1 stays. */
    public void showExitView(Activity activity, final ExitCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setMessage("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f")
                .setPositiveButton("\u9000\u51fa", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onFinish(0, "\u9000\u51fa\u6e38\u620f");
                    }
                })
                .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onFinish(1, "\u53d6\u6d88");
                    }
                })
                .show();
    }

    public void DoRelease(Activity activity) {
        hideFlowView(activity);
        SdkCore.getInstance().setLoginCallBack(null);
        gameInfo = null;
    }

    /** Puts a small LD button over the activity. */
    public void showFloatView(Activity activity) {
        if (floatView == null) {
            TextView view = new TextView(activity);
            view.setText("LD");
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            floatView = view;
        }
    }

    public void hideFlowView(Activity activity) {
        if (floatView != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            floatView = null;
        }
    }

    public boolean isFloatViewShowing() {
        return floatView != null;
    }

    public String getAppSecret() {
        return SdkCore.getInstance().getAppSecret();
    }
}
