/*
 * Application subclass that builds one WyApplication with the object and passes it the process
 * start and every configuration change, each after the framework's own handling.
 */
package com.lanretec.easygame.aiya;

import android.app.Application;
import android.content.res.Configuration;

import com.torlenor.supersdk.startup.WyApplication;

/** The game's Application: starts the SDK. */
public class AiyaApplication extends Application {

    private final WyApplication wyApplication = new WyApplication();

    @Override
    public void onCreate() {
        super.onCreate();
        wyApplication.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        wyApplication.onConfigurationChanged(newConfig);
    }
}
