/*
 * Robolectric tests of the account flow against the test SdkServer. They cover login and the
 * remembered last account, the validation and wrong-password failures, registering, switching
 * user, role reports and the exit confirmation. Each test starts with no user and no switch
 * listener in SdkGlobals, because that state is static and would otherwise leak from one test into
 * the next. Results arrive through Kit.Recorder after background work, so the tests poll with
 * Kit.until before asserting.
 */
package com.lanretec.easygame.aiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.torlenor.stubserver.SdkServer;
import com.torlenor.supersdk.api.RoleInfo;
import com.torlenor.supersdk.api.WySDK;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.widgets.LoginDialog;
import com.torlenor.supersdk.widgets.RegisterDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(SdkTestRunner.class)
public class AccountTest {

    private Activity host;

    @Before
    public void setUp() {
        SdkGlobals.setUserInfo(null);
        SdkGlobals.setSwitchListener(null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gameLogsInWhenItOpensAndReportsItsRole() throws Exception {
        // Opening GameActivity by itself brings up the LoginDialog; nothing here calls
        // WySDK.login.
        final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(Kit.dialog() instanceof LoginDialog);
        Kit.submit("gamer", "gamer-pw");
        // The status line changes only after the login's worker thread finishes, so the test waits
        // for it. It then waits again until the server has role 1001, which the game reports on
        // its own.
        Kit.until(() -> Kit.status(game).startsWith("\u5df2\u767b\u5f55"));
        assertEquals("\u5df2\u767b\u5f55: gamer", Kit.status(game));
        Kit.until(() -> SdkServer.running.getRoles("gamer").contains("1001"));

        RoleInfo role = new RoleInfo();
        role.setRoleId("1001");
        role.setRoleName("\u52c7\u8005");
        role.setRoleLevel("2");
        // A change for the same role id updates the server's entry instead of adding one, which
        // the length-1 check confirms.
        WySDK.reportRoleInfoChange(role);
        Kit.until(() -> new JSONArray(SdkServer.running.getRoles("gamer")).getJSONObject(0).getString("rolelevel").equals("2"));
        assertEquals(1, new JSONArray(SdkServer.running.getRoles("gamer")).length());
    }

    @Test
    public void loginGivesTheServersUserAndTheNextDialogShowsTheLastAccount() throws Exception {
        Bundle bundle = Kit.login(host, "alice", "alice-pw");
        assertEquals("alice", bundle.getString("key_user_name"));
        // The bundle's user id must match the one SdkGlobals stored, so the listener and later SDK
        // calls see the same user.
        assertEquals(SdkGlobals.getUserId(), bundle.getString("key_user_id"));
        assertFalse(bundle.getString("key_token").isEmpty());
        // The server's account for alice holds 100 coins; the 0.001 delta allows for
        // floating-point rounding.
        assertEquals(100.0, SdkGlobals.getUserInfo().getCoinNum(), 0.001);

        // A second login opens a dialog already filled with the last account's name and password.
        WySDK.login(host, new Kit.Recorder());
        assertEquals("alice", Kit.text(Kit.dialog(), R.id.wy_et_username));
        assertEquals("alice-pw", Kit.text(Kit.dialog(), R.id.wy_et_password));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsFail() throws Exception {
        Kit.Recorder recorder = new Kit.Recorder();
        WySDK.login(host, recorder);
        // Empty fields are refused locally with a toast and the dialog stays open, so the recorder
        // gets no event from them.
        Kit.submit("", "x");
        assertEquals("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a", Kit.toast());
        Kit.submit("alice", "");
        assertEquals("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Kit.toast());
        assertTrue(Kit.dialog().isShowing());

        // Only a server round trip reports the wrong password, so the test waits for the first
        // event and checks that it is the only one.
        Kit.submit("alice", "wrong");
        Kit.until(() -> !recorder.events.isEmpty());
        assertEquals("[loginFailed:\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef]", recorder.events.toString());
        assertFalse(SdkGlobals.isLoggedIn());
    }

    @Test
    public void registerCreatesAnAccountRefusesATakenNameAndGoesBack() throws Exception {
        Kit.Recorder recorder = new Kit.Recorder();
        WySDK.login(host, recorder);
        Dialog login = Kit.dialog();
        // The login dialog's cancel button switches to the RegisterDialog and hides the login
        // dialog.
        login.findViewById(R.id.wy_common_dialog_btn_cancel).performClick();
        Dialog register = Kit.dialog();
        assertTrue(register instanceof RegisterDialog);
        assertFalse(login.isShowing());

        // alice already exists on the server, so registering that name fails through the same
        // loginFailed callback.
        Kit.submit("alice", "pw");
        Kit.until(() -> !recorder.events.isEmpty());
        assertEquals("[loginFailed:\u7528\u6237\u540d\u5df2\u5b58\u5728]", recorder.events.toString());

        WySDK.login(host, recorder);
        Kit.dialog().findViewById(R.id.wy_common_dialog_btn_cancel).performClick();
        // nanoTime makes the name new on every run, so registering succeeds and is reported as a
        // login.
        String name = "carol" + System.nanoTime();
        Kit.submit(name, "carol-pw");
        // The recorder is reused from the failed attempt, so the success is the second event.
        Kit.until(() -> recorder.events.size() == 2);
        assertEquals(name, recorder.bundle.getString("key_user_name"));
        assertEquals(name, SdkGlobals.getUserName());

        WySDK.login(host, recorder);
        Kit.dialog().findViewById(R.id.wy_common_dialog_btn_cancel).performClick();
        register = Kit.dialog();
        // Cancel on the register dialog goes back to a new LoginDialog rather than reshowing the
        // first one.
        register.findViewById(R.id.wy_common_dialog_btn_cancel).performClick();
        assertTrue(Kit.dialog() instanceof LoginDialog);
        assertNotSame(login, Kit.dialog());
        assertFalse(register.isShowing());
    }

    @Test
    public void loginAsAnotherUserReachesTheSwitchListener() throws Exception {
        Kit.Recorder switches = new Kit.Recorder();
        WySDK.setOnSwitchListener(switches);
        // Logging in again as the same user is not a switch; only a different user reaches the
        // listener, with that user's bundle.
        Kit.login(host, "alice", "alice-pw");
        Kit.login(host, "alice", "alice-pw");
        assertTrue(switches.events.isEmpty());

        Kit.login(host, "bob", "bob-pw");
        Kit.until(() -> !switches.events.isEmpty());
        assertEquals("bob", switches.bundle.getString("key_user_name"));
    }

    @Test
    public void backOnTheGameAsksToConfirmTheExit() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Back on the game shows a confirmation instead of closing; cancel keeps the game and OK
        // finishes it.
        game.onBackPressed();
        Dialog confirm = Kit.dialog();
        assertEquals("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f", Kit.text(confirm, R.id.wy_tv_dialog_message));
        confirm.findViewById(R.id.wy_common_dialog_btn_cancel).performClick();
        assertFalse(game.isFinishing());

        game.onBackPressed();
        Kit.dialog().findViewById(R.id.wy_common_dialog_btn_ok).performClick();
        assertTrue(game.isFinishing());
    }
}
