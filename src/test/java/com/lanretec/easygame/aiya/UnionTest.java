/*
 * Acts as the Union side of EGameAiYaSDKPlugin. setUp builds the plugin on the application and
 * calls onApplicationCreate, onCreate and onResume like a host would; each test then calls login,
 * pay, role and exit methods. Results come back as strings in the static AbsSdkPlugin.events list,
 * cleared before each test. SdkGlobals and the shared SdkServer are read to confirm what reached
 * the SDK and the server. Login is driven through the SDK's login dialog with Kit.submit, and pay
 * through the SdkPayActivity the SDK starts.
 */
package com.lanretec.easygame.aiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.impl.EGameAiYaSDKPlugin;
import com.obvadex.union.link.AbsSdkPlugin;
import com.torlenor.stubserver.SdkServer;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.widgets.SdkPayActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Union's part is played here: it makes the plugin with a Context and calls it. */
@RunWith(SdkTestRunner.class)
public class UnionTest {

    /**
     * Static and shared by every plugin instance, hence cleared in setUp; in the tests the first
     * login's result sits at index 0.
     */
    private final List<String> events = AbsSdkPlugin.events;
    private EGameAiYaSDKPlugin plugin;
    private Activity activity;

    @Before
    public void setUp() {
        SdkGlobals.setUserInfo(null);
        events.clear();
        plugin = new EGameAiYaSDKPlugin(RuntimeEnvironment.getApplication());
        plugin.onApplicationCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(activity);
        plugin.onResume(activity);
    }

    private void login(String username, String password) throws Exception {
        // Waits for the list to grow past its size before the submit, so each login's result lands
        // after the events already there.
        int before = events.size();
        plugin.login(activity);
        Kit.submit(username, password);
        Kit.until(() -> events.size() > before);
    }

    private void pay(String serverPayData) throws Exception {
        PayInfo payInfo = new PayInfo();
        payInfo.setServerPayData(serverPayData);
        plugin.pay(activity, payInfo);
    }

    @Test
    public void startAndLifecycleReachTheSdk() {
        assertTrue(SdkGlobals.isSdkReady());
        assertSame(activity, SdkGlobals.getCurrentActivity());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // onNewIntent makes the given activity current, and onDestroy of that activity clears the
        // current one to null.
        plugin.onNewIntent(other, new Intent());
        assertSame(other, SdkGlobals.getCurrentActivity());
        plugin.onDestroy(other);
        assertEquals(null, SdkGlobals.getCurrentActivity());
    }

    @Test
    public void loginChecksTheTokenAndTellsUnion() throws Exception {
        login("bob", "bob-pw");
        // Union gets the user id with an aiya_ prefix, and its current user carries the SDK's
        // token.
        assertEquals("loginSuccess:aiya_" + SdkGlobals.getUserId(), events.get(0));
        assertEquals(SdkGlobals.getUserInfo().getToken(), plugin.getCurrentUser().getToken());

        login("bob", "nope");
        // A wrong password for bob adds a loginFailed event at index 1.
        assertEquals("loginFailed:\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef", events.get(1));
    }

    @Test
    public void anAccountSwitchRestartsTheApp() throws Exception {
        login("alice", "alice-pw");
        // A login as a different user after alice is expected to end in a restartApp event.
        login("bob", "bob-pw");
        Kit.until(() -> events.contains("restartApp"));
    }

    @Test
    public void theRoleIsCachedAndReported() throws Exception {
        login("alice", "alice-pw");
        // A role with no name is still reported: the server's role list for alice gains u-r1, then
        // knight after onRoleInfoChange. SdkServer.running is reachable because SdkTestRunner
        // keeps the server package out of the sandbox.
        plugin.onEnterGame(new RoleInfo("u-r1", null, "s1", "one", "3"));
        Kit.until(() -> SdkServer.running.getRoles("alice").contains("u-r1"));
        plugin.onRoleInfoChange(new RoleInfo("u-r1", "knight", "s1", "one", "4"));
        Kit.until(() -> SdkServer.running.getRoles("alice").contains("knight"));

        // exit shows the SDK's confirm dialog, and its OK button runs the given callback.
        plugin.exit(activity, null, () -> events.add("exit"));
        assertTrue(Kit.dialog().findViewById(R.id.wy_tv_dialog_message).isShown());
        Kit.dialog().findViewById(R.id.wy_common_dialog_btn_ok).performClick();
        assertTrue(events.contains("exit"));
    }

    @Test
    public void payRechargesWithTheServerPayData() throws Exception {
        login("bob", "bob-pw");
        plugin.onEnterGame(new RoleInfo("u-r2", "archer", "s2", "two", "1"));
        // The pay data's orderId becomes the SDK order id, and the role name comes from the role
        // entered just before.
        pay(new JSONObject().put("orderId", "u-o1").put("price", "1").put("ext1", "e").toString());
        final Intent[] intent = new Intent[1];
        Kit.until(() -> (intent[0] = Kit.started(SdkPayActivity.class)) != null);
        com.torlenor.supersdk.api.PayInfo sent = (com.torlenor.supersdk.api.PayInfo) intent[0].getSerializableExtra("payInfo");
        assertEquals("u-o1", sent.getOrderId());
        assertEquals("archer", sent.getRoleName());
        Robolectric.buildActivity(SdkPayActivity.class, intent[0]).setup().get().findViewById(R.id.wy_btn_pay).performClick();
        Kit.until(() -> events.size() == 2);
        assertEquals("paySuccess", events.get(1));

        // bob starts with 100 coin in DATA; a price of 1 succeeds, while 600 fails with the
        // balance message at index 2.
        pay(new JSONObject().put("orderId", "u-o2").put("price", "600").put("ext1", "").toString());
        Kit.until(() -> (intent[0] = Kit.started(SdkPayActivity.class)) != null);
        Robolectric.buildActivity(SdkPayActivity.class, intent[0]).setup().get().findViewById(R.id.wy_btn_pay).performClick();
        Kit.until(() -> events.size() == 3);
        assertEquals("payFailed:\u4f59\u989d\u4e0d\u8db3", events.get(2));
    }

    @Test
    public void badOrEmptyPayDataFails() throws Exception {
        login("bob", "bob-pw");
        pay("{not json");
        // Unparseable JSON and a price written as 6.00 both fail with the same message, at indexes
        // 1 and 2 after the login at 0. An empty string fails too, and none of them starts a pay
        // page.
        pay(new JSONObject().put("orderId", "u-o3").put("price", "6.00").put("ext1", "").toString());
        assertEquals("payFailed:\u652f\u4ed8\u5931\u8d25.", events.get(1));
        assertEquals("payFailed:\u652f\u4ed8\u5931\u8d25.", events.get(2));
        pay("");
        assertEquals("payFailed:\u652f\u4ed8\u5931\u8d25.", events.get(3));
        assertEquals(null, Kit.started(SdkPayActivity.class));
    }
}
