/*
 * Hooks a channel's application plugin receives: its creation with a config string, then the
 * proxied attachBaseContext, onCreate and configuration-change calls.
 */
package com.torlenor.supersdk.link;

import android.content.Context;
import android.content.res.Configuration;

/** A channel's application plugin, named in wy_application.cfg. */
public interface ISdkApplication {
    void onApplicationPluginCreate(String pluginStr);

    void onProxyAttachBaseContext(Context context);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);
}
