/*
 * Opens the Traveler debug screen the way a rider would, from its Settings row once the extras are
 * unlocked, and checks what it shows about the device and its logged records, along with its menu
 * actions. Preferences and provider rows are written before the screen opens, because the screen
 * reads them when it starts or resumes. The menu actions are triggered through the shadow options
 * menu, and the test server's received "log" posts show what a report sent. The records on the
 * device are counted through the Traveler content provider.
 */
package com.ixnonia.android.rider.ui.activity;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.transdata.provider.TravelerContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TravelerDebugActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens Traveler debug from its Settings row, once the extras have been unlocked. */
    private ActivityController<TravelerDebugActivity> open() {
        // commit() writes the two flags synchronously, so Settings sees both when it starts; both
        // are needed for the debug row to work without the twenty-tap unlock.
        app.getSharedPreferences(PreferenceHelper.PREFERENCE_NS, Context.MODE_PRIVATE).edit()
                .putBoolean(PreferenceHelper.BOOL_HAS_SETTINGS_EXTRA, true)
                .putBoolean(PreferenceHelper.BOOL_HAS_TRAVELER_DEBUG_ACCESS, true).commit();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ixnonia://com.ixnonia.android.rider/settings"))
                .setClass(app, SettingsActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.traveler_debug_row).performClick();
        // The debug screen is built from the intent the Settings row started, so it receives
        // exactly the extras that row sends.
        ActivityController<TravelerDebugActivity> screen = Robolectric.buildActivity(TravelerDebugActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(TravelerDebugActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void choose(TravelerDebugActivity activity, int itemId) {
        // As a tap on the item of the screen's options menu.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(itemId, 0);
    }

    private int rows() {
        Cursor cursor = app.getContentResolver().query(TravelerContract.Traveler.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Inserts one record directly into the provider with a fixed longitude, the current time in
     * seconds, 20 m accuracy and the "background" state; only the latitude varies between calls.
     */
    private void log(double latitude) {
        ContentValues row = new ContentValues();
        row.put("device_id", new DeviceId(app).getId());
        row.put("latitude", latitude);
        row.put("longitude", -122.33);
        row.put("timestamp", System.currentTimeMillis() / 1000);
        row.put("horizontal_accuracy", 20);
        row.put("speed", 0);
        row.put("state", "background");
        app.getContentResolver().insert(TravelerContract.Traveler.CONTENT_URI, row);
    }

    @Test
    public void showsTheDeviceTheOptInTheCountersAndTheRecords() throws Exception {
        // Every counter and the opt-in are committed before the screen opens, so the fields show
        // these exact values: 7 logs, 2 poor fixes and 0 syncs.
        app.getSharedPreferences(PreferenceHelper.PREFERENCE_NS, Context.MODE_PRIVATE).edit()
                .putBoolean(PreferenceHelper.BOOL_CEREBRO_OPT_IN, true)
                .putInt(PreferenceHelper.INT_TRAVELER_DEBUG_LOG_COUNT, 7)
                .putInt(PreferenceHelper.INT_TRAVELER_POOR_ACCURACY_COUNT, 2)
                .putLong(PreferenceHelper.LONG_LAST_LOGGED_TRAVELER_TIMESTAMP, System.currentTimeMillis())
                .commit();
        log(47.60);
        log(47.61);

        TravelerDebugActivity activity = open().get();
        assertEquals(new DeviceId(app).getId(), text(activity, R.id.uuid));
        assertEquals("Yes", text(activity, R.id.traveler_status));
        assertEquals("7", text(activity, R.id.log_count));
        assertEquals("2", text(activity, R.id.bad_fix_count));
        assertEquals("0", text(activity, R.id.sync_count));
        // A last-logged timestamp was stored, so the log time must not be the placeholder, while
        // the sync time, never stored, must be.
        assertNotEquals("Not logged yet", text(activity, R.id.last_log_time));
        assertEquals("Not synced yet", text(activity, R.id.sync_time));
        // The on-device count is filled in after the screen opens, so it is awaited; once it reads
        // "(2)", the list adapter is expected to hold the same two records.
        waitFor(() -> "(2)".equals(text(activity, R.id.on_device_count)));
        assertEquals(2, ((ListView) activity.findViewById(R.id.traveler_list)).getAdapter().getCount());
    }

    @Test
    public void mockedRecordsAreReportedToTheServerAndThenCleared() throws Exception {
        ActivityController<TravelerDebugActivity> screen = open();
        TravelerDebugActivity activity = screen.get();
        // The mock action writes 300 records at once.
        choose(activity, R.id.mock_traveler_data);
        assertEquals(300, rows());
        // The list is read again when the screen comes back to the front.
        screen.pause().resume();
        waitFor(() -> "(300)".equals(text(activity, R.id.on_device_count)));

        // The report sends all 300 in a single "log" post, each stamped with this device's id, and
        // afterwards the provider is expected to be empty.
        choose(activity, R.id.report_traveler_data);
        waitFor(() -> server.server.received("log").size() == 1);
        JsonObject sent = server.server.received("log").get(0);
        assertEquals(300, sent.getAsJsonArray("logs").size());
        assertEquals(new DeviceId(app).getId(),
                sent.getAsJsonArray("logs").get(0).getAsJsonObject().get("device_id").getAsString());
        waitFor(() -> rows() == 0);
    }

    @Test
    public void withNoRecordsTheReportSendsNothing() throws Exception {
        TravelerDebugActivity activity = open().get();
        choose(activity, R.id.report_traveler_data);
        // With nothing to send, a "Reporting logs" toast still appears, but no "log" post reaches
        // the server.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        Toast done = ShadowToast.getLatestToast();
        assertEquals("Reporting logs",
                ((TextView) done.getView().findViewById(R.id.fancy_toast_text)).getText().toString());
        assertTrue(server.server.received("log").isEmpty());
    }
}
