/*
 * Drives the Settings screen under Robolectric and checks what each of its rows does: which screen
 * a tap starts, which preference it writes, and what other parts of the app read back from that
 * write. Every test opens the screen through open(), which lets queued main-looper work finish
 * first, so the rows are filled in before anything is tapped or asserted. Preference writes are
 * checked through waitFor rather than asserted at once, because they complete after the click
 * returns. The location tests also feed fixes to the shadow LocationManager and count rows in the
 * Traveler content provider, which ties the opt-in row to the app's location logging.
 */
package com.ixnonia.android.rider.ui.activity;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.Rider;
import com.ixnonia.android.rider.account.RiderAccountActivity;
import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.DistanceUnitHelper;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.transdata.provider.TravelerContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The Robolectric application, shared by the helpers below for preferences, system services
     * and content queries.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens Settings as the navigation drawer's item does. */
    private SettingsActivity open() {
        // The deep-link intent is given an explicit class as well, so it resolves to
        // SettingsActivity without depending on intent-filter matching.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ixnonia://com.ixnonia.android.rider/settings"))
                .setClass(app, SettingsActivity.class);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // setup() runs the activity through resume; idling the main looper afterwards runs work
        // the screen posted there, such as filling in row values.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks one row and returns the intent it started. getNextStartedActivity also removes that
     * intent from the shadow's queue, so successive taps each read their own intent.
     */
    private static Intent tap(SettingsActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Fails with a NullPointerException if the tap started nothing or started an implicit
        // intent, which makes a dead row fail the test.
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingsActivity activity = open();
        assertEquals(AboutActivity.class.getName(), target(tap(activity, R.id.about_us_row)));
        assertEquals(PrivacyPolicyActivity.class.getName(), target(tap(activity, R.id.privacy_policy_row)));
        assertEquals(OpenSourceActivity.class.getName(), target(tap(activity, R.id.open_source_row)));
        assertEquals(SurveyPreferenceActivity.class.getName(), target(tap(activity, R.id.survey_row)));
        assertEquals(RiderAccountActivity.class.getName(), target(tap(activity, R.id.rider_account_row)));

        Intent ride = tap(activity, R.id.how_was_your_ride_row);
        assertEquals(FeedbackActivity.class.getName(), target(ride));
        // Both feedback rows open the same activity, so only the FEEDBACK_TYPE extra (1 for the
        // ride row, 2 for the app comment row) tells them apart; the default of 0 makes a missing
        // extra fail.
        assertEquals(1, ride.getIntExtra(ArgumentKeys.FeedbackFragment.FEEDBACK_TYPE, 0));
        Intent comment = tap(activity, R.id.app_comment_row);
        assertEquals(FeedbackActivity.class.getName(), target(comment));
        assertEquals(2, comment.getIntExtra(ArgumentKeys.FeedbackFragment.FEEDBACK_TYPE, 0));

        // This row opens the system location settings, so its intent has an action and no
        // component, and target() cannot be used on it.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tap(activity, R.id.gps_setting_link_row).getAction());
    }

    @Test
    public void theUberAccountRowShowsOnlyWithAStoredToken() {
        // With no token stored, the first open hides the row.
        assertEquals(View.GONE, open().findViewById(R.id.uber_account_row).getVisibility());

        // After a token is stored, a second open shows the row, which means visibility is decided
        // when the screen opens.
        new UberDatabase(app, new Gson()).setUberAccessToken("token");
        SettingsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.uber_account_row).getVisibility());
        assertEquals(UberAccountActivity.class.getName(), target(tap(activity, R.id.uber_account_row)));
    }

    @Test
    public void theChosenDistanceUnitIsWhatPreferenceHelperReads() throws Exception {
        SettingsActivity activity = open();
        activity.findViewById(R.id.distance_unit_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item position is the DISTANCE_UNIT_METRIC constant itself, so this test depends on
        // the constant matching the chooser's list index.
        chooser.getListView().performItemClick(null, PreferenceHelper.DISTANCE_UNIT_METRIC, 0);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Both the stored value and the row's label are awaited because the write finishes after
        // the dialog closes.
        waitFor(() -> PreferenceHelper.getDistanceUnit(app) == PreferenceHelper.DISTANCE_UNIT_METRIC);
        waitFor(() -> activity.getString(R.string.fragment_distance_unit_metric).equals(
                ((TextView) activity.findViewById(R.id.distance_unit_pref)).getText().toString()));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void anUnsetDistanceUnitIsAutomaticAndGivesAUsRiderMiles() {
        SettingsActivity activity = open();
        assertEquals(activity.getString(R.string.fragment_distance_unit_automatic),
                ((TextView) activity.findViewById(R.id.distance_unit_pref)).getText().toString());
        // 3 km due north
        Pair<Float, ArrayList<String>> away = DistanceUnitHelper.getDistanceAndLabel(app,
                new LatLng(47.6, -122.33), new LatLng(47.627, -122.33));
        // 0.027 degrees of latitude is about 3.0 km, and 3.0 / 1.609 is about 1.87 miles, which
        // shows as "1.9" in the "en-rUS" locale while the unit is still unset.
        assertEquals(Arrays.asList("1.9", "miles"), away.second);
    }

    @Test
    public void twentyTapsOnTheExtrasHeaderRevealTravelerDebug() {
        SettingsActivity activity = open();
        View header = activity.findViewById(R.id.settings_extra_header);
        View row = activity.findViewById(R.id.traveler_debug_row);
        View version = activity.findViewById(R.id.version_display);
        assertTrue(((TextView) version).getText().toString()
                .startsWith("Version " + ((Rider) app).getVersionName() + " b. "));
        // Twenty taps on the version line make the extras header visible.
        for (int i = 0; i < 20; i++) {
            version.performClick();
        }
        assertEquals(View.VISIBLE, header.getVisibility());
        // After nineteen taps on the header the debug row is still hidden; the twentieth tap shows
        // it, so the threshold is exactly twenty.
        for (int i = 0; i < 19; i++) {
            header.performClick();
        }
        assertEquals(View.GONE, row.getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(TravelerDebugActivity.class.getName(), target(tap(activity, R.id.traveler_debug_row)));
    }

    @Test
    public void turningTheGpsSwitchOffClearsTheLastSeenLocation() throws Exception {
        // The write is awaited before opening the screen, so the -1 checked at the end can only
        // come from the switch and not from a write that finished late.
        PreferenceHelper.updateFloatPreference(app, PreferenceHelper.FLOAT_LAST_SEEN_LOCATION_LAT, 47.6f);
        waitFor(() -> PreferenceHelper.getFloatPreference(app, PreferenceHelper.FLOAT_LAST_SEEN_LOCATION_LAT) == 47.6f);
        SettingsActivity activity = open();
        SwitchCompat gps = activity.findViewById(R.id.gps_enabled_pref);
        // The switch starts checked, so the single click below is what turns it off.
        assertTrue(gps.isChecked());

        // Clicking the row toggles the switch and the stored location setting right away; only
        // clearing the last-seen latitude, which becomes -1, needs waiting for.
        activity.findViewById(R.id.gps_pref_row).performClick();
        assertFalse(gps.isChecked());
        assertFalse(new LocationPreference(app).isEnabled());
        waitFor(() -> PreferenceHelper.getFloatPreference(app, PreferenceHelper.FLOAT_LAST_SEEN_LOCATION_LAT) == -1f);
    }

    private int travelerRows() {
        // Counts every row the Traveler provider holds, with no filter.
        Cursor cursor = app.getContentResolver().query(TravelerContract.Traveler.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private void moveTo(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-122.33);
        // Each fix has 20 m accuracy and the current time, so it differs from the next only in
        // latitude.
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Delivers the simulated fix to any listeners on the main looper before the caller counts
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationsAreLoggedForTravelerOnlyWhileOptedIn() throws Exception {
        // The app's start tells LocationReceiver; the rider has not opted in yet.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SettingsActivity activity = open();
        CheckBox optIn = activity.findViewById(R.id.location_tracking_pref);
        assertFalse(optIn.isChecked());
        moveTo(47.60);
        // With the opt-in unticked, a fix adds no row.
        assertEquals(0, travelerRows());

        activity.findViewById(R.id.cerebro_opt_in_row).performClick();
        assertTrue(optIn.isChecked());
        waitFor(() -> PreferenceHelper.getBooleanPreference(app, PreferenceHelper.BOOL_CEREBRO_OPT_IN));
        // LocationReceiver hears of the change after the write, and then asks for locations
        waitFor(() -> !shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        moveTo(47.61);
        waitFor(() -> travelerRows() == 1);

        // The second click clears the opt-in; waiting for the listener list to empty makes sure
        // the next fix goes unheard, so the count stays at one.
        activity.findViewById(R.id.cerebro_opt_in_row).performClick();
        waitFor(() -> shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        moveTo(47.62);
        assertEquals(1, travelerRows());
    }

    @Test
    public void tappingTheDeviceIdCopiesIt() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.device_id_display).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The clipboard's first item must hold the same id that DeviceId returns.
        assertEquals(new DeviceId(app).getId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
