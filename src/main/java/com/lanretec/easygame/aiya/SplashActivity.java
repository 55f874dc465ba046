/*
 * Launcher that asks PluginsManager for a splash plugin and lets it show the splash and open the
 * game; when none is returned, it opens GameActivity directly and finishes, so back does not
 * return here.
 */
package com.lanretec.easygame.aiya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torlenor.supersdk.link.AbsSplashPlugin;
import com.torlenor.supersdk.startup.PluginsManager;

/** The launcher: the splash of wy_splash.cfg, which then opens the game. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbsSplashPlugin splashPlugin = PluginsManager.createSplashPlugin(this);
        if (splashPlugin != null) {
            splashPlugin.showSplash(this);
        } else {
            startActivity(new Intent(this, GameActivity.class));
            finish();
        }
    }
}
