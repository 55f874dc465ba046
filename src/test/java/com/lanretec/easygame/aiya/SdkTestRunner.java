/*
 * Starts one SdkServer per JVM, seeded with DATA, and publishes its address in the wy.server
 * system property before any test runs. The accounts, channel and start-up messages that the tests
 * rely on all come from DATA. Each test's class loader leaves com.torlenor.stubserver to the
 * ordinary loader, so tests reach the very server started here.
 */
package com.lanretec.easygame.aiya;

import com.torlenor.stubserver.SdkServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the stub SDK server started once in this JVM (before any Application starts)
 * and shared with the tests; -Dwy.server points the tests at a server already running instead.
 */
public class SdkTestRunner extends RobolectricTestRunner {

    /**
     * Users with password and coin balance (payer's 10 feeds PayTest's deductions, bob's 100
     * UnionTest's), channel 20001 for the LeiDian tests, and the three start-up messages
     * NoticeTest collects by type.
     */
    static final String DATA = "{\"users\": ["
            + "{\"username\": \"demo\", \"password\": \"demo-pw\", \"coin\": 100},"
            + "{\"username\": \"gamer\", \"password\": \"gamer-pw\", \"coin\": 0},"
            + "{\"username\": \"alice\", \"password\": \"alice-pw\", \"coin\": 100},"
            + "{\"username\": \"bob\", \"password\": \"bob-pw\", \"coin\": 100},"
            + "{\"username\": \"payer\", \"password\": \"payer-pw\", \"coin\": 10},"
            + "{\"username\": \"poor\", \"password\": \"poor-pw\", \"coin\": 1}],"
            + "\"channels\": {\"20001\": \"ld-aiya-secret\"},"
            + "\"messages\": ["
            + "{\"type\": \"1\", \"key\": \"n1\", \"option\": 0, \"title\": \"Notice\", \"content\": \"<b>Hello</b>\", \"level\": 0},"
            + "{\"type\": \"2\", \"key\": \"u1\", \"option\": 0, \"title\": \"Update\", \"content\": \"v2\", \"level\": 0,"
            + " \"packageName\": \"com.aiya.newgame\", \"downloadUrl\": \"http://127.0.0.1/new.apk\"},"
            + "{\"type\": \"3\", \"key\": \"f1\", \"option\": 0, \"title\": \"Forced\", \"content\": \"v3\", \"level\": 1,"
            + " \"downloadUrl\": \"http://127.0.0.1/v3.apk\"}]}";

    static {
        // When wy.server is already set, no server is started and that address is kept.
        if (System.getProperty("wy.server") == null) {
            try {
                File data = File.createTempFile("sdk-server", ".json");
                data.deleteOnExit();
                Files.write(data.toPath(), DATA.getBytes("UTF-8"));
                // Port 0 lets the system pick a free port; getPort gives the bound one, which goes
                // into wy.server.
                SdkServer server = new SdkServer(0, data);
                server.start();
                System.setProperty("wy.server", "http://127.0.0.1:" + server.getPort());
            } catch (Exception e) {
                // Thrown from a static initializer, this fails class initialization, so no test
                // using this runner can run.
                throw new IllegalStateException(e);
            }
        }
    }

    public SdkTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Otherwise Robolectric's sandbox loader would load these classes again, giving tests a
        // separate copy of static state such as SdkServer.running from the one the static block
        // started.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.torlenor.stubserver").build();
    }
}
