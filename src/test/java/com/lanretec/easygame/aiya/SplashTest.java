/*
 * Runs the app from SplashActivity through GameActivity to the login dialog, printing each
 * screen's visible text, and checks that LeiDianSplashPlugin applies its orientation and
 * full-screen settings. print walks a window's view tree with collect and writes one line per
 * screen to standard output. fullScreen reads the window flags. Time is advanced on the main
 * looper to find when the splash hands over to the game.
 */
package com.lanretec.easygame.aiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlenor.supersdk.impl.LeiDianSplashPlugin;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The whole app as a player starts it: splash, game, login; prints what the screen shows. */
@RunWith(SdkTestRunner.class)
public class SplashTest {

    private static void print(String screen, View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        System.out.println("[screen] " + screen + ":" + out);
    }

    /**
     * Depth-first: a shown TextView adds its text and a shown ImageView adds [image], without
     * descending. Other ViewGroups are walked, and since isShown also checks ancestors, nothing
     * under a hidden group is printed.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.isShown() && view instanceof TextView) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view.isShown() && view instanceof ImageView) {
            out.append(" [image]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static boolean fullScreen(Activity activity) {
        // True when the FLAG_FULLSCREEN bit is set in the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void launcherShowsTheSplashThenOpensTheGameWhichLogsIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("splash", splash.getWindow().getDecorView());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        assertTrue(fullScreen(splash));
        // The splash content is a single image, the first child of the content frame.
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        // At 1900 ms no game start has been issued and the splash is open; at 2000 ms both have
        // happened, so the handover delay lies in (1900, 2000] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(Kit.started(GameActivity.class));
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent start = Kit.started(GameActivity.class);
        assertNotNull(start);
        assertTrue(splash.isFinishing());

        // The game is built from the intent the splash started and opens the login dialog itself;
        // Kit.submit fills it with the demo account from DATA.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, start).setup().get();
        print("game", game.getWindow().getDecorView());
        print("login dialog", Kit.dialog().getWindow().getDecorView());
        Kit.submit("demo", "demo-pw");
        Kit.until(() -> Kit.status(game).startsWith("\u5df2\u767b\u5f55"));
        print("game", game.getWindow().getDecorView());
    }

    @Test
    public void orientationAndFullScreenFollowTheSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        LeiDianSplashPlugin splash = new LeiDianSplashPlugin(activity);
        splash.setGameLaunchActivityString(GameActivity.class.getName());
        // Orientation string 0 is expected to give landscape, and full-screen string 0 a window
        // without FLAG_FULLSCREEN.
        splash.setScreenOrientationString("0");
        splash.setIsFullScreen("0");
        splash.setDelayTime(10);
        splash.showSplash(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(fullScreen(activity));
    }
}
