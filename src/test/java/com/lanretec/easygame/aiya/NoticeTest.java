/*
 * Checks how MessageActivity shows the three start-up messages in SdkTestRunner.DATA: a notice
 * (type 1, key n1), an update (type 2, key u1) and a forced update (type 3, key f1, level 1).
 * Before each test, the intents that started MessageActivity are gathered into messages by type.
 * Each test then builds a page from one of them with show and reads its labels through text.
 * ChannelManager records dismissals by key, so a test that needs a page to stay open uses a key it
 * changed or a forced message. Process exits are read back from ShadowProcess.
 */
package com.lanretec.easygame.aiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torlenor.supersdk.channel.ChannelManager;
import com.torlenor.supersdk.link.AbsSdkPlugin;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.startup.MessageInfo;
import com.torlenor.supersdk.widgets.MessageActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(SdkTestRunner.class)
public class NoticeTest {

    /** The start-up's messages from the server, by type. */
    private final Map<String, Intent> messages = new HashMap<String, Intent>();

    @Before
    public void collectTheStartupMessages() throws Exception {
        // Clears kills recorded by earlier tests, so wasKilled in the forced tests reflects only
        // this test's exit click.
        ShadowProcess.clearKilledProcesses();
        Kit.until(() -> {
            // Drains every pending MessageActivity start that Kit.started reports; the condition
            // is true only once types 1, 2 and 3 are all present, matching the three messages in
            // DATA.
            for (Intent intent; (intent = Kit.started(MessageActivity.class)) != null; ) {
                messages.put(((MessageInfo) intent.getSerializableExtra("key_msginfo")).type, intent);
            }
            return messages.size() == 3;
        });
    }

    private MessageActivity show(Intent intent) {
        // setup() runs create through resume, so a page that closes itself during creation is
        // already finishing when returned.
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    private static String text(MessageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void noticeIsShownUntilDismissed() {
        MessageActivity page = show(messages.get("1"));
        assertEquals("Notice", text(page, R.id.wy_common_dialog_title_text));
        // The server content is <b>Hello</b>, so the page is expected to show the text without the
        // markup.
        assertEquals("Hello", text(page, R.id.wy_tv_dialog_message));
        assertEquals("\u77e5\u9053\u4e86", text(page, R.id.wy_common_dialog_btn_ok));
        assertEquals(View.GONE, page.findViewById(R.id.wy_common_dialog_btn_cancel).getVisibility());
        assertEquals(Gravity.CENTER, page.getWindow().getAttributes().gravity);
        page.findViewById(R.id.wy_common_dialog_btn_ok).performClick();
        assertTrue(page.isFinishing());
        // The OK click records key n1 as dismissed, which is why showing the same intent again
        // finishes at once.
        assertTrue(ChannelManager.getInstance().isDismissed("n1"));

        assertTrue(show(messages.get("1")).isFinishing());
    }

    @Test
    public void aMessageBeforeTheSdkIsReadyCloses() {
        AbsSdkPlugin plugin = SdkGlobals.getSdkPlugin();
        // initSdk is run again with no plugin, and a message page opened in that state is expected
        // to finish during setup.
        SdkGlobals.setSdkPlugin(null);
        SdkGlobals.initSdk();
        try {
            assertTrue(show(messages.get("1")).isFinishing());
        } finally {
            // Restores the plugin and re-initialises, so later tests in the same JVM see the SDK
            // as the application set it up.
            SdkGlobals.setSdkPlugin(plugin);
            SdkGlobals.initSdk();
        }
    }

    @Test
    public void forcedNoticeKeepsTheBackKeyAndExits() {
        Intent intent = messages.get("1");
        MessageInfo forced = (MessageInfo) intent.getSerializableExtra("key_msginfo");
        // Level 1 makes the notice forced, and a fresh key keeps a dismissal of n1 by another test
        // from closing the page.
        forced.level = 1;
        forced.key = "forced-notice";
        intent.putExtra("key_msginfo", forced);
        MessageActivity page = show(intent);
        // A forced page consumes the back key (onKeyDown returns true); its OK button takes the
        // exit label, and clicking it kills the current process.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("\u9000\u51fa\u6e38\u620f", text(page, R.id.wy_common_dialog_btn_ok));
        page.findViewById(R.id.wy_common_dialog_btn_ok).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void updateOpensTheDownloadAndIsSkippedWhenInstalled() {
        MessageActivity page = show(messages.get("2"));
        assertEquals("Update", text(page, R.id.wy_common_dialog_title_text));
        assertEquals("\u6211\u8981\u4e0b\u8f7d", text(page, R.id.wy_common_dialog_btn_ok));
        page.findViewById(R.id.wy_common_dialog_btn_ok).performClick();
        // The OK click is expected to start an ACTION_VIEW on the message's downloadUrl from DATA.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/new.apk", download.getDataString());
        assertTrue(ChannelManager.getInstance().isDismissed("u1"));

        Intent other = messages.get("2");
        MessageInfo info = (MessageInfo) other.getSerializableExtra("key_msginfo");
        // The undismissed key u2 means the finish below can only come from com.aiya.newgame, the
        // message's packageName, being installed.
        info.key = "u2";
        other.putExtra("key_msginfo", info);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.aiya.newgame";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        assertTrue(show(other).isFinishing());
    }

    @Test
    public void forcedUpdateShowsEvenWhenDismissedAndOnlyExits() {
        // f1 is dismissed beforehand, yet a level 1 message still opens.
        ChannelManager.getInstance().markDismissed("f1");
        MessageActivity page = show(messages.get("3"));
        assertFalse(page.isFinishing());
        assertEquals("Forced", text(page, R.id.wy_common_dialog_title_text));
        page.findViewById(R.id.wy_common_dialog_btn_ok).performClick();
        // OK starts an activity but leaves the page open; only the cancel button, relabelled to
        // exit, ends the game by killing the process.
        assertFalse(page.isFinishing());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("\u9000\u51fa\u6e38\u620f", text(page, R.id.wy_common_dialog_btn_cancel));
        page.findViewById(R.id.wy_common_dialog_btn_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
