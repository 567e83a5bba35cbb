/*
 * Checks that starting the application posts a single "app-launched" usage event to the test
 * server.
 */
package com.ixnonia.android.rider.usage;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.ixnonia.android.rider.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UsageTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void appLaunchPostsAUsageEvent() throws Exception {
        // The application starts here, after the server rule has pointed it at the server.
        RuntimeEnvironment.getApplication();
        waitFor(() -> server.server.received("app-usage").size() == 1);
        // Reads the first event of the first "app-usage" post.
        JsonObject event = server.server.received("app-usage").get(0).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("app-launched", event.get("type").getAsString());
    }
}
