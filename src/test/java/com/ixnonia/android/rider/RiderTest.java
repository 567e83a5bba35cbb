/*
 * Checks under Robolectric what the Rider application does when it is created. It builds an
 * injection graph whose singletons are shared across injections and records a start timestamp. It
 * registers the stop-alert notification channel and sends LocationReceiver.APPLICATION_STARTED as
 * its first broadcast. Its version name must begin with "1.".
 */
package com.ixnonia.android.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixnonia.android.rider.notifications.NotificationChannelUtil;
import com.ixnonia.android.rider.util.receiver.LocationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RiderTest {

    @Test
    public void startBuildsTheGraphAndDoesTheStartUpWork() {
        Rider rider = (Rider) RuntimeEnvironment.getApplication();

        // The root graph injected the application itself, and its singletons are shared.
        assertNotNull(rider.getApplicationGraph());
        assertNotNull(rider.appStartTimestamp.getTimeStampAsLong());
        // A fresh Rider injected from the same graph must receive the identical timestamp object.
        // assertSame checks this by identity, so the timestamp has to be a graph singleton.
        Rider again = new Rider();
        rider.getApplicationGraph().inject(again);
        assertSame(rider.appStartTimestamp, again.appStartTimestamp);

        NotificationManager notifications =
                (NotificationManager) rider.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(
                NotificationChannelUtil.STOP_ALERT_NOTIFICATION_CHANNEL_ID));

        List<Intent> sent = shadowOf(rider).getBroadcastIntents();
        // Only the first recorded broadcast is checked, so the start-up broadcast must go out
        // before any other.
        assertEquals(LocationReceiver.APPLICATION_STARTED, sent.get(0).getAction());
        assertTrue(rider.getVersionName().startsWith("1."));
    }
}
