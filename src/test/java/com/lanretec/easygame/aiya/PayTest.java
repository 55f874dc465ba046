/*
 * Drives WySDK.recharge end to end against the shared server from SdkTestRunner, checking the
 * callbacks a Kit.Recorder collects. With the built-in plugin, recharge starts SdkPayActivity, and
 * payPage builds that page from the started intent. Clicking its pay button charges the user's
 * coin balance on the server. Input checks are covered by calling recharge while logged out or
 * with a bad order. Channel pay is covered by swapping in a LeiDianSDKPlugin, whose server order
 * becomes the pay data. setUp and tearDown keep the user and plugin, which live in SdkGlobals,
 * from leaking into other tests.
 */
package com.lanretec.easygame.aiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torlenor.supersdk.api.PayInfo;
import com.torlenor.supersdk.api.UserInfo;
import com.torlenor.supersdk.api.WySDK;
import com.torlenor.supersdk.impl.LeiDianSDKPlugin;
import com.torlenor.supersdk.link.AbsSdkPlugin;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.widgets.SdkPayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(SdkTestRunner.class)
public class PayTest {

    /**
     * Any activity serves as the caller recharge needs.
     */
    private Activity host;
    /**
     * events lists the callbacks in the order they arrive, and bundle carries the order id after a
     * paid callback.
     */
    private final Kit.Recorder recorder = new Kit.Recorder();
    /**
     * The plugin the application installed, restored after each test because
     * channelPayGetsTheServersOrderAsPayData replaces it.
     */
    private AbsSdkPlugin builtIn;

    @Before
    public void setUp() {
        // Logged out at start, so the refusal test meets the no-login check first and the other
        // tests log in themselves.
        SdkGlobals.setUserInfo(null);
        builtIn = SdkGlobals.getSdkPlugin();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkGlobals.setSdkPlugin(builtIn);
    }

    /** Recharges and opens the SdkPayActivity that the built-in plugin starts. */
    private SdkPayActivity payPage(PayInfo payInfo) throws Exception {
        WySDK.recharge(host, payInfo, recorder);
        // A one-element array lets the lambda hand out the intent, since captured locals must be
        // effectively final.
        final Intent[] intent = new Intent[1];
        Kit.until(() -> (intent[0] = Kit.started(SdkPayActivity.class)) != null);
        return Robolectric.buildActivity(SdkPayActivity.class, intent[0]).setup().get();
    }

    @Test
    public void coinPayDeductsTheServersCoinUntilItIsTooLittle() throws Exception {
        Kit.login(host, "payer", "payer-pw");
        final List<Activity> created = new ArrayList<Activity>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        PayInfo payInfo = Kit.order(6);
        SdkPayActivity page = payPage(payInfo);
        // Only the page built in payPage is created, so recharge made no activity of its own.
        assertEquals(1, created.size());
        assertEquals(Gravity.CENTER, page.getWindow().getAttributes().gravity);
        String intro = ((TextView) page.findViewById(R.id.wy_tv_pay_intro)).getText().toString();
        // payer has 10 coin in DATA, so the intro must name the user, the price 6 with its unit
        // suffix and the balance 10.0.
        assertTrue(intro, intro.contains("payer") && intro.contains("6\u5143") && intro.contains("10.0"));
        page.findViewById(R.id.wy_btn_pay).performClick();
        Kit.until(() -> !recorder.events.isEmpty());
        assertEquals("[paid]", recorder.events.toString());
        assertEquals(payInfo.getOrderId(), recorder.bundle.getString("key_order_id"));
        // 10 - 6 = 4: the server deducts the price, and the new balance shows up in SdkGlobals'
        // user info.
        assertEquals(4.0, SdkGlobals.getUserInfo().getCoinNum(), 0.001);
        Kit.until(page::isFinishing);

        // A second order of 6 against a balance of 4 fails with the balance message and leaves the
        // coin at 4.0.
        payPage(Kit.order(6)).findViewById(R.id.wy_btn_pay).performClick();
        Kit.until(() -> recorder.events.size() == 2);
        assertEquals("payFailed:\u4f59\u989d\u4e0d\u8db3", recorder.events.get(1));
        assertEquals(4.0, SdkGlobals.getUserInfo().getCoinNum(), 0.001);
    }

    @Test
    public void backBeforePayingCancels() throws Exception {
        Kit.login(host, "payer", "payer-pw");
        SdkPayActivity page = payPage(Kit.order(1));
        // Back on an unpaid page reports payCancel as the only event.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Kit.until(() -> !recorder.events.isEmpty());
        assertEquals("[payCancel]", recorder.events.toString());
    }

    @Test
    public void rechargeRefusesWithoutLoginPriceOrOrderId() throws Exception {
        // First logged out, then a logged-in user with price 0: each refusal adds one payFailed
        // event, at indexes 0 and 1.
        WySDK.recharge(host, Kit.order(6), recorder);
        assertEquals("[payFailed:\u8bf7\u5148\u767b\u5f55\u518d\u652f\u4ed8]", recorder.events.toString());

        SdkGlobals.setUserInfo(new UserInfo("someone", "token"));
        WySDK.recharge(host, Kit.order(0), recorder);
        assertEquals("payFailed:\u91d1\u989d\u5fc5\u987b\u5927\u4e8e0", recorder.events.get(1));

        PayInfo noOrder = Kit.order(6);
        // An empty order id is refused only by a toast: no callback is added (still 2 events) and
        // no pay page is started.
        noOrder.setOrderId("");
        WySDK.recharge(host, noOrder, recorder);
        assertEquals("\u8ba2\u5355\u53f7\u4e0d\u80fd\u4e3a\u7a7a", Kit.toast());
        assertEquals(2, recorder.events.size());
        assertEquals(null, Kit.started(SdkPayActivity.class));
    }

    @Test
    public void channelPayGetsTheServersOrderAsPayData() throws Exception {
        Kit.login(host, "bob", "bob-pw");
        LeiDianSDKPlugin leiDian = new LeiDianSDKPlugin(RuntimeEnvironment.getApplication());
        // Sdk id 20001 matches the channel entry in DATA, which the server holds for this channel.
        leiDian.setSdkId("20001");
        SdkGlobals.setSdkPlugin(leiDian);
        SdkGlobals.initSdk();

        PayInfo payInfo = Kit.order(6);
        WySDK.recharge(host, payInfo, recorder);
        Kit.until(() -> !recorder.events.isEmpty());
        // The server's order comes back as JSON in serverPayData: an order id starting with WY,
        // amount 600 for Kit.order(6), and the game's own order id as productId.
        JSONObject payData = new JSONObject(payInfo.getServerPayData());
        assertTrue(payData.getString("orderId").startsWith("WY"));
        assertEquals("600", payData.getString("amount"));
        assertEquals(payInfo.getOrderId(), payData.getString("productId"));
        // the LD billing stand-in answers unpaid
        assertEquals("[payFailed:\u652f\u4ed8\u5931\u8d25]", recorder.events.toString());

        // unknown-user is not in DATA; this recharge ends in the toast awaited below and adds no
        // callback, so events stays at 1.
        SdkGlobals.setUserInfo(new UserInfo("unknown-user", "token"));
        WySDK.recharge(host, Kit.order(6), recorder);
        Kit.until(() -> "\u8ba2\u5355\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5".equals(Kit.toast()));
        assertEquals(1, recorder.events.size());
    }
}
