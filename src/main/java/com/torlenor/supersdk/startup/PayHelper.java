/*
 * Runs one payment at a time. startPay checks the input, remembers the Activity and PayInfo, and
 * then either pays at once with the order id when the default plugin is active or asks a
 * background HandlerThread to fetch server pay data. The worker asks the active plugin and,
 * failing that, a PayOrderRequest, then reports to a main-thread Handler through messages that
 * show and hide a progress dialog and deliver the result. The main-thread Handler copies the
 * response into the PayInfo, calls SdkFacade.doPay and resets the busy flag. The activity,
 * payInfo, payDialog and payInProgress fields are shared by startPay, the worker thread and the
 * main thread.
 */
package com.torlenor.supersdk.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torlenor.supersdk.api.PayInfo;
import com.torlenor.supersdk.channel.ChannelManager;
import com.torlenor.supersdk.request.PayOrderRequest;
import com.torlenor.supersdk.util.Logger;
import com.torlenor.supersdk.util.ResourceLookup;
import com.torlenor.supersdk.util.SdkFacade;
import com.torlenor.supersdk.util.ToastUtil;
import com.torlenor.supersdk.link.AbsSdkPlugin;
import com.torlenor.supersdk.link.AbsSdkPlugin.PayResponse;

/**
 * Fetches the server pay data for an order and starts the payment.
 */
public class PayHelper {

    /** Shows the waiting dialog. */
    private static final int SHOW_WAITING_DIALOG = 0x10;
    /** Pay data was fetched; starts the payment. */
    private static final int FETCH_PAY_RESPONSE_OK = 0x11;
    /** Fetching the pay data failed. */
    private static final int FETCH_PAY_RESPONSE_FAILED = 0x12;
    /** Dismisses the waiting dialog. */
    private static final int DISMISS_WAITING_DIALOG = 0x13;

    /** Worker message: request the pay data. */
    private static final int REQUEST_PAY_DATA = 0x20;

    /**
     * Set by startPay and cleared by the main-thread Handler after every result, success or
     * failure.
     */
    private Activity activity;

    /**
     * Set by startPay and never cleared in this class, so getOrderId keeps returning the last
     * order id after the payment ends.
     */
    private PayInfo payInfo;

    /**
     * A new dialog is built on every accepted startPay; DISMISS_WAITING_DIALOG sets it to null
     * only if it was showing.
     */
    private ProgressDialog payDialog;

    private static PayHelper instance;

    /**
     * All UI messages are handled on the main looper in the order they were sent, so the worker's
     * show, dismiss and result messages always arrive in that sequence, even when the fetch
     * finishes quickly.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case SHOW_WAITING_DIALOG:

                    if (payDialog != null && !payDialog.isShowing()) {
                        payDialog.show();
                    }
                    break;

                case FETCH_PAY_RESPONSE_OK:

                    // msg.obj is either a PayResponse from the worker or the order id String from
                    // the default-plugin path in startPay; any other type, or a missing Activity
                    // or PayInfo, shows the submit-failed toast instead of paying.
                    if (activity != null && payInfo != null && msg.obj != null) {

                        if (!(msg.obj instanceof PayResponse) && !(msg.obj instanceof String)) {
                            String message = SdkGlobals.getAppContext().getString(ResourceLookup.StringRes.orderSubmitFailedAndTry);
                            ToastUtil.showToast(message + "(internal error)");

                        } else {
                            if (msg.obj instanceof PayResponse) {

                                PayResponse payResponse = (PayResponse) msg.obj;
                                // The server's pay data, order id, ext and flag message are copied
                                // into the same PayInfo the game passed in, and SdkFacade.doPay
                                // then receives that object.
                                payInfo.setServerPayData(payResponse.getPayData());
                                payInfo.setServerOrderId(payResponse.getOrderId());
                                payInfo.setServerExt(payResponse.getExt());
                                payInfo.setFlagMsg(payResponse.getFlagMsg());

                                Logger.log("--serverPayData=" + payInfo.getServerPayData());

                                SdkFacade.doPay(activity, payInfo);

                            } else {
                                // the default plugin pays with the order id as pay data
                                String payDataStr = (String) msg.obj;
                                payInfo.setServerPayData(payDataStr);

                                Logger.log("--wy_serverPayData=" + payInfo.getServerPayData());

                                SdkFacade.doPay(activity, payInfo);

                            }
                        }

                    } else {

                        String message = SdkGlobals.getAppContext().getString(ResourceLookup.StringRes.orderSubmitFailedAndTry);
                        ToastUtil.showToast(message + "(internal error)");
                    }
                    // Runs for every outcome of this case, so a later startPay can start a new
                    // fetch; on the default-plugin path payInProgress was never set and stays
                    // false.
                    activity = null;
                    payInProgress = false;
                    break;

                case FETCH_PAY_RESPONSE_FAILED:

                    String message = SdkGlobals.getAppContext().getString(ResourceLookup.StringRes.orderSubmitFailedAndTry);
                    ToastUtil.showToast(message);

                    // A failed fetch also clears the busy flag and the Activity, but payInfo is
                    // kept.
                    activity = null;
                    payInProgress = false;
                    break;

                case DISMISS_WAITING_DIALOG:

                    if (payDialog != null && payDialog.isShowing()) {
                        payDialog.dismiss();
                        payDialog = null;
                    }
                    break;

            }

        }
    };

    private HandlerThread workerThread;

    private PayWorkerHandler workerHandler;

    /** Whether a pay data request is running. */
    private boolean payInProgress;

    private PayHelper() {
        // The worker thread is started once, when the singleton is built, and this class never
        // quits it; all pay data requests run on it one after another.
        workerThread = new HandlerThread("PayHelper:" + getClass().getSimpleName());
        workerThread.start();
        workerHandler = new PayWorkerHandler(workerThread.getLooper());
    }

    /**
     * Synchronized on the class, so concurrent first calls build only one PayHelper and one worker
     * thread.
     */
    public static synchronized PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    /** Starts a payment. */
    public synchronized void startPay(Activity activity, PayInfo payInfo) {

        // A rejected input only shows a toast; the fields and the busy flag are left as they were.
        if (activity == null) {
            ToastUtil.showToast("activity is null.");

        } else if (payInfo == null) {
            ToastUtil.showToast("payInfo is null.");

        } else if (TextUtils.isEmpty(payInfo.getOrderId())) {
            ToastUtil.showToast(activity.getString(ResourceLookup.StringRes.orderCannotBeEmpty));

        } else {

            Logger.log("--payInfo=" + payInfo.toString());

            // These fields are replaced before the busy check below, so a result still pending is
            // applied to the newest Activity and PayInfo.
            this.activity = activity;
            this.payInfo = payInfo;

            SdkGlobals.setActivity(this.activity);

            payDialog = new ProgressDialog(activity);
            payDialog.setMessage(this.activity.getString(ResourceLookup.StringRes.submittingOrderAndWaiting));

            // With the default plugin no server data is fetched: the order id itself goes to the
            // FETCH_PAY_RESPONSE_OK case as the pay data, and the busy check is skipped.
            if (SdkFacade.isDefaultPlugin(SdkGlobals.getActivePlugin())) {
                uiHandler.obtainMessage(FETCH_PAY_RESPONSE_OK, this.payInfo.getOrderId()).sendToTarget();

            } else {

                // Only one worker request runs at a time; a second startPay while one is pending
                // just shows the waiting text as a toast.
                if (payInProgress) {
                    ToastUtil.showToast(this.activity.getString(ResourceLookup.StringRes.submittingOrderAndWaiting));

                } else {
                    payInProgress = true;
                    workerHandler.sendEmptyMessage(REQUEST_PAY_DATA);
                }

            }

        }

    }

    /**
     * Synchronized like startPay; returns an empty string until a PayInfo has been accepted.
     */
    public synchronized String getOrderId() {
        if (payInfo != null) {
            return payInfo.getOrderId();
        } else {
            return "";
        }
    }

    /** Requests the pay data off the main thread. */
    private class PayWorkerHandler extends Handler {

        PayWorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case REQUEST_PAY_DATA:

                    if(payInfo != null) {
                        uiHandler.sendEmptyMessage(SHOW_WAITING_DIALOG);
                        // Runs synchronously on the worker thread, between the show and dismiss
                        // dialog messages, so the main thread is never held up by the fetch.
                        PayResponse payResponse = fetchPayResponse();
                        uiHandler.sendEmptyMessage(DISMISS_WAITING_DIALOG);

                        // A null response and one whose isSuccess is false both count as failure
                        // and produce only the generic toast.
                        if (payResponse != null && payResponse.isSuccess()) {
                            uiHandler.obtainMessage(FETCH_PAY_RESPONSE_OK, payResponse).sendToTarget();
                        } else {
                            uiHandler.sendEmptyMessage(FETCH_PAY_RESPONSE_FAILED);
                        }

                    }

                    break;

            }
        }

    }

    /** Asks the active plugin for pay data, falling back to the SDK server. */
    private PayResponse fetchPayResponse() {

        // The active plugin, which may be the secondary one, gets the first try; a missing plugin
        // or a null or unsuccessful answer falls through to the SDK order request below.
        AbsSdkPlugin activePlugin = SdkGlobals.getActivePlugin();
        PayResponse payResponse;

        if (activePlugin != null) {
            payResponse = activePlugin.requestPayData(payInfo);
            if (payResponse != null && payResponse.isSuccess()) {
                return payResponse;
            }
        }

        String userId = SdkGlobals.getUserId();
        long appId = SdkGlobals.getAppId();
        // For example, a PayInfo price of 6 is sent as 600.
        int price = payInfo.getPrice() * 100; // in cents
        String priceDesc = payInfo.getPriceUnitDesc();
        String buyId = payInfo.getOrderId();
        String serverId = payInfo.getServerId();
        String roleId = payInfo.getRoleId();
        String roleName = payInfo.getRoleName();
        String ext1 = payInfo.getExt1();

        final Context context = SdkGlobals.getAppContext();

        int channel = ChannelManager.getInstance().getChannel();
        // Whether each of two packages is installed is sent as 1 or 0, and so is the logged-in
        // state.
        int alipayInstalled = SdkFacade.hasPackage(context, "com.eg.android.AlipayGphone") ? 1 : 0;
        int wechatInstalled = SdkFacade.hasPackage(context, "com.tencent.mm") ? 1 : 0;
        int isLogin = SdkFacade.isLoggedIn() ? 1 : 0;

        PayOrderRequest orderRequest = new PayOrderRequest();

        payResponse = orderRequest.requestPayOrder(userId, appId, price, priceDesc, buyId, serverId,
                roleId, roleName, ext1, "", channel, alipayInstalled, wechatInstalled, isLogin);

        return payResponse;
    }

}
