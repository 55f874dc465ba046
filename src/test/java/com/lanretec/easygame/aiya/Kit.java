/*
 * Test helpers shared by the SDK tests. Most helpers first run the main looper's queued tasks,
 * because Robolectric holds posted work until idle(); dialogs, toasts and started activities would
 * otherwise not exist yet. until adds polling for work that other threads finish. Recorder keeps
 * every callback as text, so a test can compare the whole sequence in one assertion.
 */
package com.lanretec.easygame.aiya;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torlenor.supersdk.api.OnExitListener;
import com.torlenor.supersdk.api.OnLoginListener;
import com.torlenor.supersdk.api.OnPayListener;
import com.torlenor.supersdk.api.OnSwitchListener;
import com.torlenor.supersdk.api.PayInfo;
import com.torlenor.supersdk.api.WySDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: waiting for the SDK's worker threads, the dialogs' fields, and a listener that records. */
final class Kit {

    static void until(Callable<Boolean> condition) throws Exception {
        // The limit is 15 seconds from now. Each pass drains the main looper, checks the
        // condition, then sleeps 20 ms, so callbacks posted back from worker threads run before
        // each check.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws AssertionError, which ends the test.
        fail("timed out");
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the latest LoginDialog or RegisterDialog and presses its first button. */
    static void submit(String username, String password) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.wy_et_username)).setText(username);
        ((EditText) dialog.findViewById(R.id.wy_et_password)).setText(password);
        dialog.findViewById(R.id.wy_common_dialog_btn_ok).performClick();
    }

    /** The next activity started for cls, passing over the others (such as the start-up's messages); null when none. */
    static Intent started(Class<?> cls) {
        return started(cls.getName());
    }

    static Intent started(String className) {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes each intent it returns, so an intent skipped here cannot
        // be found by a later call.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents without an explicit component, such as the view intents from openUrl, are
            // skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                return intent;
            }
        }
        return null;
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The game screen's status line. */
    static String status(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Expects the game's layout root to be a ViewGroup whose first child is the status
        // TextView.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** Logs in through WySDK and the LoginDialog; returns the listener's bundle. */
    static Bundle login(Activity activity, String username, String password) throws Exception {
        final Recorder recorder = new Recorder();
        WySDK.login(activity, recorder);
        submit(username, password);
        // Waits for either callback. A loginFailed leaves bundle null, and the recorded failure
        // text then becomes the test's failure message.
        until(() -> !recorder.events.isEmpty());
        if (recorder.bundle == null) {
            fail(recorder.events.toString());
        }
        return recorder.bundle;
    }

    static PayInfo order(int price) {
        PayInfo payInfo = new PayInfo();
        payInfo.setPrice(price);
        // nanoTime gives every order a different cp id, even when one test places several orders.
        payInfo.setOrderId("cp" + System.nanoTime());
        payInfo.setServerId("1");
        payInfo.setRoleId("1001");
        payInfo.setRoleName("hero");
        return payInfo;
    }

    static class Recorder implements OnLoginListener, OnPayListener, OnSwitchListener, OnExitListener {
        /**
         * Each callback appends one entry, e.g. a login followed by a failed pay gives [login,
         * payFailed:...]. Success callbacks also keep their bundle, and each one overwrites the
         * last.
         */
        final List<String> events = new ArrayList<String>();
        Bundle bundle;

        @Override public void onLoginSuccess(Bundle b) { bundle = b; events.add("login"); }
        @Override public void onLoginFailed(String msg) { events.add("loginFailed:" + msg); }
        @Override public void onPaySuccess(Bundle b) { bundle = b; events.add("paid"); }
        @Override public void onPayFailed(String msg) { events.add("payFailed:" + msg); }
        @Override public void onPayCancel() { events.add("payCancel"); }
        @Override public void onSwitch(Bundle b) { bundle = b; events.add("switch"); }
        @Override public void onSdkExit() { events.add("exit"); }
    }
}
