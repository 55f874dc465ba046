/*
 * Hands login and payment outcomes from the SDK to the game's listeners stored in SdkGlobals,
 * always calling them on the main thread through one shared main-looper Handler. Each notify
 * method reads the current listener when it is called, builds any result Bundle on the caller's
 * thread, and posts a Runnable that calls the listener and catches and logs anything it throws.
 * The success callbacks clear the stored login or pay listener after it returns normally, so the
 * game must register a new one before the next login or payment; failure and cancel keep it. The
 * pay success Bundle takes its order id from the PayHelper singleton.
 */
package com.torlenor.supersdk.startup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torlenor.supersdk.api.OnLoginListener;
import com.torlenor.supersdk.api.OnPayListener;
import com.torlenor.supersdk.api.UserInfo;
import com.torlenor.supersdk.util.Logger;
import com.torlenor.supersdk.util.SdkFacade;

/**
 * Delivers login and pay results to the registered listeners on the main thread.
 */
public final class CallbackNotifier {
    /**
     * Bound to the main looper at class load, so every Runnable posted through postToMain or
     * postToMainDelayed runs on the UI thread, whatever thread called in.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized static void notifyLoginSuccess(final UserInfo userInfo) {

        Logger.log("--notifyLoginSuccess.");

        if (userInfo != null) {
            Logger.log("wysdk", userInfo.toString());
        }

        // The listener is captured here, before posting, so the Runnable notifies this listener
        // even if the stored one is replaced or cleared before it runs.
        final OnLoginListener listener = SdkGlobals.getLoginListener();

        if (listener != null) {
            // The Bundle is filled on the calling thread from the UserInfo getters, and the
            // listener reads the six values under these key names.
            final Bundle bundle = new Bundle();
            bundle.putString("key_sid", userInfo.getSid());
            bundle.putString("key_user_id", userInfo.getUserId());
            bundle.putString("key_token", userInfo.getToken());
            bundle.putString("key_user_name", userInfo.getUserName());
            bundle.putString("key_user_nickname", userInfo.getNickName());
            bundle.putString("key_unix_time", userInfo.getUnixTime());

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The stored listener is cleared only after onLoginSuccess returns without
                        // throwing, and only when this Runnable runs on the main thread; a second
                        // call made before then still captures and notifies the same listener.
                        listener.onLoginSuccess(bundle);
                        // the login listener is used only once
                        SdkGlobals.setLoginListener(null);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log("--notifyLoginSuccess error: " + e.getMessage());
                    }
                    // Runs whether or not the listener threw; the Activity comes from the weak
                    // reference in SdkGlobals and may already be gone, in which case the check is
                    // skipped.
                    Activity currentActivity = SdkGlobals.getActivity();
                    if (currentActivity != null) {
                        SdkFacade.isSpecialFlagEnabled(currentActivity);
                    }

                }
            };
            postToMain(runnable);

        } else {
            // With no registered listener the result is dropped after logging; nothing is queued
            // for a listener registered later.
            Logger.log("--notifyLoginSuccess error: listener is null.");
        }

    }

    public synchronized static void notifyLoginFailed(final String msg) {

        Logger.log("--notifyLoginFailed. msg=" + msg);

        final OnLoginListener listener = SdkGlobals.getLoginListener();

        if (listener != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike the success path, a failure leaves the stored listener in place,
                        // so the same listener receives the next login result.
                        listener.onLoginFailed(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log("--notifyLoginFailed error: " + e.getMessage());
                    }
                }
            };

            postToMain(runnable);

        } else {
            Logger.log("--notifyLoginFailed error: listener is null.");
        }

    }

    public synchronized static void notifyPaySuccess() {

        Logger.log("--notifyPaySuccess.");

        final OnPayListener listener = SdkGlobals.getPayListener();

        if (listener != null) {
            final Bundle bundle = new Bundle();
            // Read on the calling thread: PayHelper returns the order id of the last PayInfo
            // accepted by startPay, or an empty string if there was none, and getInstance here
            // builds the singleton and its worker thread if they do not exist yet.
            bundle.putString("key_order_id", PayHelper.getInstance().getOrderId());

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onPaySuccess(bundle);
                        // Cleared only when onPaySuccess returns normally; the failure and cancel
                        // callbacks keep the listener registered.
                        SdkGlobals.setPayListener(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            postToMain(runnable);

        } else {
            Logger.log("--notifyPaySuccess error: listener is null.");
        }

    }

    public synchronized static void notifyPayFailed(final String msg) {

        Logger.log("--notifyPayFailed. msg=" + msg);

        final OnPayListener listener = SdkGlobals.getPayListener();

        if (listener != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onPayFailed(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            postToMain(runnable);

        } else {
            Logger.log("--notifyPayFailed error: listener is null.");
        }

    }

    public synchronized static void notifyPayCancel() {

        Logger.log("--notifyPayCancel.");

        final OnPayListener listener = SdkGlobals.getPayListener();

        if (listener != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onPayCancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            postToMain(runnable);

        } else {
            Logger.log("--notifyPayCancel error: listener is null.");
        }

    }

    /**
     * Queues the Runnable at the end of the main looper's queue and returns at once, so callbacks
     * run in the order they were posted.
     */
    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Like postToMain, but the Runnable runs no sooner than delayMillis milliseconds later.
     */
    public static void postToMainDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

}
