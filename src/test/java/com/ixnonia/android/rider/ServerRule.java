package com.ixnonia.android.rider;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnonia.android.rider.util.ServerSetting;
import com.ixnonia.android.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the replacement server for a test and points the app at it.
 */
public class ServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() {
        // A new server for each test; the app is pointed at it through the ServerSetting property.
        server = new StubServer();
        server.start();
        System.setProperty(ServerSetting.PROPERTY, server.url());
    }

    @Override
    protected void after() {
        // The property is cleared first, so it is gone even if stopping the server throws.
        System.clearProperty(ServerSetting.PROPERTY);
        server.stop();
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds; fails
     * after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds, half of AppHost.waitFor, and started services are not handed on here.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
