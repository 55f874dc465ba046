/*
 * Connects the SDK to the host application's lifecycle. onCreate builds the plugins from their
 * config files, stores them with the context in SdkGlobals, runs the proxy and SDK plugin hooks
 * and then SdkGlobals.initSdk. Configuration changes are passed on to the proxy application plugin
 * when one exists.
 */
package com.torlenor.supersdk.startup;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.torlenor.supersdk.util.Logger;
import com.torlenor.supersdk.util.ResourceLookup;
import com.torlenor.supersdk.util.SdkFacade;
import com.torlenor.supersdk.link.AbsSdkPlugin;
import com.torlenor.supersdk.link.ISdkApplication;

/**
 * Initializes the SDK and its plugins when the host application is created.
 */
public class WyApplication {
    /**
     * Optional proxy application plugin created from wy_application.cfg.
     */
    private ISdkApplication proxyApplication;

    /**
     * Entry point called from the host application's onCreate.
     *
     * @param application
     *            the host application.
     */
    public void onCreate(Application application) {

        Logger.log("WyApplication.onCreate");

        initWyApplication(application);

    }

    void initWyApplication(Application application) {

        Logger.log("WyApplication.initWyApplication.");

        if (application == null) {
            throw new IllegalArgumentException("application is null.");
        }

        Logger.log("--currentUsdkVer="
                + SdkGlobals.getSdkVersionName()
                + ", cpUsdkVer="
                + SdkGlobals.readCpVersion(application)
        );

        // ResourceLookup receives the context before any plugin is created or initialized.
        ResourceLookup.setContext(application);

        proxyApplication = PluginsManager.createApplicationPlugin(application);
        AbsSdkPlugin sdkPlugin = PluginsManager.createSdkPlugin(application);

        // The flag, the context and the plugin must all be set before initSdk below, which throws
        // without the flag and reads the context and the plugin.
        SdkGlobals.setApplicationInitialized(true);

        SdkGlobals.setAppContext(application);
        SdkGlobals.setSdkPlugin(sdkPlugin);
        SdkGlobals.setSdkParams(PluginsManager.readSdkParams(application));

        if (proxyApplication != null) {
            // The attach call comes before the create call, matching the order Android uses for an
            // Application.
            proxyApplication.onProxyAttachBaseContext(application);
            proxyApplication.onProxyCreate();
        }

        if (sdkPlugin != null) {
            sdkPlugin.onApplicationCreate(application);
        }

        // A false result, which means there is no SDK plugin, is only logged; the exceptions
        // initSdk throws are not caught here and leave this method.
        if (SdkGlobals.initSdk()) {
            Logger.log("WyApplication.initWyApplication->sdk\u521d\u59cb\u5316\u6210\u529f.");
        } else {
            Logger.log("WyApplication.initWyApplication->sdk\u521d\u59cb\u5316\u5931\u8d25.");
        }

        // Runs whether or not initSdk succeeded.
        requestPushMessage();
    }

    public void onConfigurationChanged(Configuration newConfig) {

        Logger.log("WyApplication.onConfigurationChanged");

        if (proxyApplication != null) {
            proxyApplication.onProxyConfigurationChanged(newConfig);
        }
    }

    /** Requests push messages when running in the main process. */
    private static void requestPushMessage() {

        Context context = SdkGlobals.getAppContext();

        if (SdkFacade.isMainProcess(context)) {
            Logger.log("--requestPushMessage");
            SdkFacade.scheduleConfigTasks();
        }
    }

}
