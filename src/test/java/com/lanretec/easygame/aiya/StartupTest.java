/*
 * Checks the state AiyaApplication leaves in SdkGlobals at start-up, before any test code runs:
 * the SDK is ready with MySdkPlugin as its plugin and the configured ids, key, orientation and
 * params.
 */
package com.lanretec.easygame.aiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlenor.supersdk.link.MySdkPlugin;
import com.torlenor.supersdk.startup.SdkGlobals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(SdkTestRunner.class)
public class StartupTest {

    @Test
    public void applicationStartsTheSdkFromManifestAndCfgAssets() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AiyaApplication);
        assertTrue(SdkGlobals.isSdkReady());
        assertEquals(10086, SdkGlobals.getAppId());
        assertEquals("aiya-app-key", SdkGlobals.getAppKey());
        assertEquals(1, SdkGlobals.getOrientation());
        assertTrue(SdkGlobals.getSdkPlugin() instanceof MySdkPlugin);
        assertEquals("10000", SdkGlobals.getChannelId());
        // The sdk params are a JSON string; its appScreteId key is expected to hold the same value
        // as channel 20001 in SdkTestRunner.DATA.
        assertEquals("ld-aiya-secret", new JSONObject(SdkGlobals.getSdkParams()).getString("appScreteId"));
        assertEquals("1.0.8", SdkGlobals.readCpVersion(RuntimeEnvironment.getApplication()));
    }
}
