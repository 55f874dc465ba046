/*
 * Splash plugin that adds nothing to `AbsSplashPlugin` beyond passing on the context.
 */
package com.torlenor.supersdk.impl;

import android.content.Context;

import com.torlenor.supersdk.link.AbsSplashPlugin;

/**
 * 雷电java闪屏插件
 */
public class LeiDianSplashPlugin extends AbsSplashPlugin {
    public LeiDianSplashPlugin(Context context) {
        super(context);
    }
}
