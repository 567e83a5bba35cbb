/*
 * Follows location logging for Traveler from the opt-in through to the upload job. Before each
 * test the rider opts in with location permission and one fix is logged, so every test starts with
 * exactly one stored location. setOptIn changes the preference, waits for it, then sends the
 * change broadcast; the preference must be in place before the receiver reads it. The tests then
 * start the upload job service directly and check what the server received and what is left in the
 * provider.
 */
package com.ixnonia.android.rider.util.receiver;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static com.ixnonia.android.rider.TransitFixture.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.service.TravelerUploadJobService;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.rider.util.TravelerServiceHelper;
import com.ixnonia.android.transdata.provider.TravelerContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TravelerLoggingTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The application whose preferences, JobScheduler, LocationManager and content provider all
     * the helpers use.
     */
    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * Lists every job pending in the shadow JobScheduler, not only the upload job.
     */
    private List<JobInfo> uploadJobs() {
        return app.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    /** As the settings screen does when its opt-in box is ticked or cleared (its write is async). */
    private void setOptIn(boolean optIn) throws Exception {
        // The preference key is written as a literal string here, not through a PreferenceHelper
        // constant.
        PreferenceHelper.updateBooleanPreference(app, "transit_opt_in", optIn);
        waitFor(() -> PreferenceHelper.getBooleanPreference(app, "transit_opt_in") == optIn);
        // An explicit broadcast to LocationReceiver with the opt-in action; idling afterwards runs
        // it on the main looper before the caller goes on.
        app.sendBroadcast(new Intent(app, LocationReceiver.class).setAction(LocationReceiver.TRAVELER_OPT_IN_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void moveTo(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void optInWithLocationPermission() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setOptIn(true);
        moveTo(47.605, -122.335);
        waitFor(() -> count(TravelerContract.Traveler.CONTENT_URI) == 1);
    }

    @Test
    public void theUploadJobSendsTheLoggedLocationsAndEventsThenClearsThem() throws Exception {
        // Logs a stop-click event for stop 5103 and waits for it to be stored as the one
        // TravelerEvent row.
        TravelerServiceHelper.logTravelerStopClickEvent(app, 5103); // as tapping a stop does
        waitFor(() -> count(TravelerContract.TravelerEvent.CONTENT_URI) == 1);

        // Opting in scheduled one job, and it targets TravelerUploadJobService.
        assertEquals(1, uploadJobs().size());
        assertEquals(TravelerUploadJobService.class.getName(), uploadJobs().get(0).getService().getClassName());
        // The job is started directly with null parameters rather than through the scheduler.
        Robolectric.buildService(TravelerUploadJobService.class).create().get().onStartJob(null);
        waitFor(() -> count(TravelerContract.Traveler.CONTENT_URI) == 0
                && count(TravelerContract.TravelerEvent.CONTENT_URI) == 0);

        // The one logged fix arrives in a "log" post with its latitude and "background" state, and
        // the stop click arrives separately in a "usage" post.
        JsonObject log = server.server.received("log").get(0).getAsJsonArray("logs").get(0).getAsJsonObject();
        assertEquals(47.605, log.get("latitude").getAsDouble(), 1e-6);
        assertEquals("background", log.get("state").getAsString());
        JsonObject event = server.server.received("usage").get(0).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("stop-click", event.get("type").getAsString());
    }

    @Test
    public void aFailedUploadKeepsTheLocationsForTheNextOne() throws Exception {
        // The next "/log" request gets a 500 response.
        server.server.failNext("/log", 500);
        Robolectric.buildService(TravelerUploadJobService.class).create().get().onStartJob(null);
        waitFor(() -> server.server.failuresPending() == 0);
        // After the failure has been used, a short sleep gives the job time to react; the one
        // stored row must still be there for the next upload.
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(1, count(TravelerContract.Traveler.CONTENT_URI));
    }

    @Test
    public void optingOutStopsTheLoggingAndTheUploads() throws Exception {
        setOptIn(false);
        // Opting out leaves no pending jobs.
        assertTrue(uploadJobs().isEmpty());

        moveTo(47.61, -122.34);
        // A fix sent after opting out adds no row, so the count stays at the one from setup.
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(1, count(TravelerContract.Traveler.CONTENT_URI));
    }
}
