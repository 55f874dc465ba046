/*
 * Runs the SDK with LeiDianSDKPlugin in place of the built-in plugin and follows the path through
 * the LD app. The tests check the launch the plugin builds, the encrypted result read back in
 * onActivityResult, the token check, the saved login way, and the later pay, float view and exit
 * calls on LdSdkManger. setUp swaps the plugin and tearDown restores it, because SdkGlobals is
 * static. The LD app's presence comes from registering its package and login activity with the
 * shadow package manager, and its answers are built by hand as result intents.
 */
package com.lanretec.easygame.aiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.ld.sdk.LdSdkManger;
import com.ld.sdk.LoginFlow;
import com.ld.sdk.account.api.AccountFileSystem;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.account.ui.dialog.LoginTipDialog;
import com.ld.sdk.common.util.CryptoUtil;
import com.torlenor.supersdk.api.PayInfo;
import com.torlenor.supersdk.api.RoleInfo;
import com.torlenor.supersdk.api.WySDK;
import com.torlenor.supersdk.impl.LeiDianSDKPlugin;
import com.torlenor.supersdk.link.AbsSdkPlugin;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.util.HashUtil;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(SdkTestRunner.class)
public class LeiDianTest {

    private static final String LD_APP = "com.android.flysilkworm";
    /**
     * The app secret that the launch must carry; a sign the tests treat as valid is
     * HashUtil.encrypt(uid + SECRET).
     */
    private static final String SECRET = "ld-aiya-secret";

    private Activity host;
    /**
     * JUnit makes a new instance for every test, so each test starts with an empty recorder.
     */
    private final Kit.Recorder recorder = new Kit.Recorder();
    private AbsSdkPlugin builtIn;

    @Before
    public void setUp() throws Exception {
        // LoginFlow is one per process: forget the last test's launch and dialog
        for (String name : new String[]{"launching", "dialog"}) {
            Field field = LoginFlow.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(LoginFlow.getInstance(), name.equals("launching") ? (Object) false : null);
        }
        SdkGlobals.setUserInfo(null);
        // Clears the record of killed processes, so the exit test's kill check sees only its own
        // kill.
        ShadowProcess.clearKilledProcesses();
        // Keeps the plugin the runner installed so tearDown can put it back.
        builtIn = SdkGlobals.getSdkPlugin();
        LeiDianSDKPlugin leiDian = new LeiDianSDKPlugin(RuntimeEnvironment.getApplication());
        // This sdk id becomes the prefix of the user id, e.g. uid u1 gives 20001_u1.
        leiDian.setSdkId("20001");
        SdkGlobals.setSdkPlugin(leiDian);
        // Re-initialises the SDK after the swap so its setup runs with the LD plugin.
        SdkGlobals.initSdk();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkGlobals.setSdkPlugin(builtIn);
    }

    private static void installLdApp() {
        PackageInfo app = new PackageInfo();
        app.packageName = LD_APP;
        // Without the package the plugin shows LoginTipDialog instead of launching, as the tip
        // test shows. The activity entry gives the launch a target to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(LD_APP, "com.android.accountmanager.LoginActivity"));
    }

    private static String encrypt(String text, String key) throws Exception {
        // AES/ECB with PKCS5 padding, keyed by the 16-byte MD5 of the key text, which makes a
        // valid AES-128 key; the output is standard Base64 with no line breaks.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    /** What the LD app answers: its result encrypted with the returned secretKey, then with CryptoUtil.KEY. */
    private static Intent ldResult(int code, String loginType, String uid, String sign) throws Exception {
        String result = new JSONObject().put("uid", uid).put("timestamp", "1700000000").put("sign", sign).toString();
        // code -1 makes the plugin report a failed login and toast the desc text, while codes 0
        // and 1 go on to the token check; the secretKey for uid u1 is k-u1.
        return new Intent().putExtra("code", code).putExtra("login_type", loginType).putExtra("desc", "cancelled")
                .putExtra("secretKey", "k-" + uid).putExtra("result", encrypt(encrypt(result, "k-" + uid), CryptoUtil.KEY));
    }

    /** WySDK.login as far as the LD app's launch; returns the launch. */
    private ShadowActivity.IntentForResult launchLdLogin() {
        installLdApp();
        WySDK.login(host, recorder);
        return ldAppLaunch();
    }

    /** The launch of the LD app's login, passing over the start-up's messages; null when none. */
    private ShadowActivity.IntentForResult ldAppLaunch() {
        // getNextStartedActivityForResult removes each launch it returns, so earlier start-up
        // activities are dropped, and a second call finds nothing.
        for (ShadowActivity.IntentForResult launch; (launch = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            if (launch.intent.getComponent().getPackageName().equals(LD_APP)) {
                return launch;
            }
        }
        return null;
    }

    private Bundle ldLogin(String uid) throws Exception {
        launchLdLogin();
        // 1123 matches the requestCode the first test asserts on the launch; with RESULT_OK and a
        // valid sign for uid the login succeeds.
        WySDK.onActivityResult(host, 1123, Activity.RESULT_OK, ldResult(0, "wx", uid, HashUtil.encrypt(uid + SECRET)));
        Kit.until(() -> !recorder.events.isEmpty());
        // The bundle stays null if the login failed, since only onLoginSuccess sets it.
        return recorder.bundle;
    }

    @Test
    public void loginGoesThroughTheLdAppAndTheServersTokenCheck() throws Exception {
        ShadowActivity.IntentForResult launch = launchLdLogin();
        // The test sets none of these launch values, so they come from the plugin's own setup.
        assertEquals(1123, launch.requestCode);
        assertEquals("com.android.accountmanager.LoginActivity", launch.intent.getComponent().getClassName());
        assertEquals("wx", launch.intent.getStringExtra("login_type"));
        assertEquals("2001", launch.intent.getStringExtra("game_id"));
        assertEquals("ld", launch.intent.getStringExtra("channel_id"));
        assertEquals("ld_aiya", launch.intent.getStringExtra("sun_channel_id"));
        assertEquals(SECRET, launch.intent.getStringExtra("appSecret"));
        assertEquals(host.getPackageName(), launch.intent.getStringExtra("packageName"));

        // A valid sign for u1 gives exactly one login event and a user id prefixed with the sdk id
        // set in setUp.
        WySDK.onActivityResult(host, 1123, Activity.RESULT_OK, ldResult(0, "wx", "u1", HashUtil.encrypt("u1" + SECRET)));
        Kit.until(() -> !recorder.events.isEmpty());
        assertEquals("[login]", recorder.events.toString());
        assertEquals("20001_u1", recorder.bundle.getString("key_user_id"));
        assertFalse(recorder.bundle.getString("key_token").isEmpty());
        // The plugin saves the login so autoLoadUser returns it; here a wx login is stored as way
        // 4, and the tip test shows way 3 launching as qq.
        assertEquals(4, AccountFileSystem.getInstance().autoLoadUser(host).loginWay);
    }

    @Test
    public void aRefusedTokenCheckFailsTheLogin() throws Exception {
        launchLdLogin();
        // The forged sign fails the token check, so the login fails and no user is set in
        // SdkGlobals.
        WySDK.onActivityResult(host, 1123, Activity.RESULT_OK, ldResult(1, "qq", "u2", "forged"));
        Kit.until(() -> !recorder.events.isEmpty());
        assertEquals("[loginFailed:token\u6821\u9a8c\u5931\u8d25]", recorder.events.toString());
        assertFalse(SdkGlobals.isLoggedIn());
    }

    @Test
    public void aFailedLdLoginClicksTag11AndToasts() throws Exception {
        launchLdLogin();
        // code -1 gives a different failure from the token check, and the toast shows the result's
        // desc extra.
        WySDK.onActivityResult(host, 1123, Activity.RESULT_OK, ldResult(-1, "wx", "u3", ""));
        Kit.until(() -> !recorder.events.isEmpty());
        assertEquals("[loginFailed:\u767b\u5f55\u5931\u8d25]", recorder.events.toString());
        assertEquals("cancelled", Kit.toast());
    }

    @Test
    public void withoutTheLdAppTheTipShowsAndAutoLoginUsesTheSavedWay() throws Exception {
        // auto_login reads this saved session. With no LD app installed, the listener is clicked
        // with a view tagged 104 and LoginTipDialog shows without any launch.
        Session saved = new Session();
        saved.autoLogin = 1;
        saved.loginWay = 3;
        AccountFileSystem.getInstance().syncSaveUserData(host, saved);
        final Object[] clicked = new Object[1];
        LoginFlow.getInstance().launchLogin(host, "auto_login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v.getTag();
            }
        });
        assertEquals(104, clicked[0]);
        LoginTipDialog tip = (LoginTipDialog) Kit.dialog();
        assertTrue(tip.isShowing());
        assertEquals(null, ldAppLaunch());

        // Once the app is installed, startLogin launches it with the saved way 3 as login type qq,
        // resets the saved autoLogin to 0 and dismisses the tip.
        installLdApp();
        LoginFlow.getInstance().startLogin();
        assertEquals("qq", ldAppLaunch().intent.getStringExtra("login_type"));
        assertEquals(0, AccountFileSystem.getInstance().autoLoadUser(host).autoLogin);
        assertFalse(tip.isShowing());
    }

    @Test
    public void payEnterGameFloatViewAndExitGoThroughTheLdSdk() throws Exception {
        ldLogin("u4");
        RoleInfo role = new RoleInfo();
        role.setRoleId("r4");
        role.setRoleName("mage");
        WySDK.reportGameStart(role);
        // LdSdkManger receives the LD uid, not the prefixed SDK user id; serverId stays empty
        // because the role sets none.
        assertEquals("u4", LdSdkManger.getInstance().getGameInfo().uid);
        assertEquals("", LdSdkManger.getInstance().getGameInfo().serverId);

        PayInfo payInfo = Kit.order(6);
        // The first pay fails, putting payFailed at index 1. setChargeResultForTest(2) turns the
        // next pay into a cancel, and the finally puts 1 back so later tests see the usual result.
        WySDK.recharge(host, payInfo, recorder);
        Kit.until(() -> recorder.events.size() == 2);
        assertEquals("payFailed:\u652f\u4ed8\u5931\u8d25", recorder.events.get(1));
        LdSdkManger.getInstance().setChargeResultForTest(2);
        try {
            WySDK.recharge(host, Kit.order(6), recorder);
            Kit.until(() -> recorder.events.size() == 3);
            assertEquals("payCancel", recorder.events.get(2));
        } finally {
            LdSdkManger.getInstance().setChargeResultForTest(1);
        }

        // Resume shows LdSdkManger's float view and pause hides it.
        WySDK.onActivityResume(host);
        assertTrue(LdSdkManger.getInstance().isFloatViewShowing());
        WySDK.onActivityPause(host);
        assertFalse(LdSdkManger.getInstance().isFloatViewShowing());

        // The negative button keeps the game running and records nothing, so the count stays 3;
        // Kit.dialog() here only drains the main looper.
        WySDK.exit(host, role, recorder);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Kit.dialog();
        assertEquals(3, recorder.events.size());
        // The positive button reports onSdkExit, finishes the host and kills this process, which
        // ShadowProcess records instead of ending the test JVM.
        WySDK.exit(host, role, recorder);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Kit.dialog();
        assertEquals("exit", recorder.events.get(3));
        assertTrue(host.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
