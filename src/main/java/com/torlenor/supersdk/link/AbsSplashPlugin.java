/*
 * Base splash plugin configured through its setters before showSplash is called. showSplash sets
 * the orientation and optional full screen, fills the window with the splash_img_0 drawable, and
 * after delayTime milliseconds opens the activity class named by gameLaunchActivity and finishes
 * the launcher.
 */
package com.torlenor.supersdk.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torlenor.supersdk.util.Logger;

/** Shows the splash from wy_splash.cfg on the launcher activity, then opens the game's activity. */
public abstract class AbsSplashPlugin {

    protected Context mContext;
    private String gameLaunchActivity;
    private String screenOrientation;
    private String isFullScreen;
    /**
     * Milliseconds on the main looper; the default of 0 still posts, so the game opens on a later
     * pass of the message loop.
     */
    private long delayTime;
    private String extra;

    public AbsSplashPlugin(Context context) {
        mContext = context;
    }

    public void setGameLaunchActivityString(String gameLaunchActivity) { this.gameLaunchActivity = gameLaunchActivity; }

    public void setScreenOrientationString(String screenOrientation) { this.screenOrientation = screenOrientation; }

    public void setIsFullScreen(String isFullScreen) { this.isFullScreen = isFullScreen; }

    public void setDelayTime(long delayTime) { this.delayTime = delayTime; }

    public void setExtra(String extra) { this.extra = extra; }

    /** Call from the launcher activity's onCreate, before it sets a content view. */
    public void showSplash(final Activity activity) {
        Logger.log("AbsSplashPlugin.showSplash->" + gameLaunchActivity + ", extra=" + extra);
        // "1" is portrait, as SdkGlobals.getOrientation() compares with ORIENTATION_PORTRAIT
        activity.setRequestedOrientation(String.valueOf(Configuration.ORIENTATION_PORTRAIT).equals(screenOrientation)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Only the exact string 1 turns on full screen, while null or any other text keeps the
        // title bar; requestWindowFeature must run before setContentView, or Android throws.
        if ("1".equals(isFullScreen)) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ImageView splashView = new ImageView(activity);
        splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        // getIdentifier returns 0 when the package has no drawable of that name.
        splashView.setImageResource(activity.getResources().getIdentifier("splash_img_0", "drawable", activity.getPackageName()));
        activity.setContentView(splashView);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // Needs a fully qualified activity class in this app; the name is read when the
                // delay ends, not when showSplash is called.
                intent.setClassName(activity, gameLaunchActivity);
                activity.startActivity(intent);
                activity.finish();
            }
        }, delayTime);
    }
}
