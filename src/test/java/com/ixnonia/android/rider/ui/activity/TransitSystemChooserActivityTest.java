/*
 * Drives the transit system chooser against the test server and checks how the list is grouped,
 * how selections are saved, and what Back does. RiderServiceBinding prepares the preferred
 * agencies and waits on conditions. The helpers find an agency's row by slug, tap it, and read the
 * list back as one string of headers and slugs. What gets saved is checked through the
 * PreferredAgency content provider, and the routes through TransitFixture counts, so each test
 * asserts stored results rather than only what is on screen.
 */
package com.ixnonia.android.rider.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.TransitFixture;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.model.TransitChooserAdapterItem;
import com.ixnonia.android.rider.ui.adapter.TransitChooserAdapter;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TransitSystemChooserActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** As MapActivity opens the chooser when no agency is preferred, and the drawer's entry does. */
    private static final Intent CHOOSER = new Intent(Intent.ACTION_VIEW,
            Uri.parse("ixnonia://com.ixnonia.android.rider/transit_system_chooser"));

    /**
     * Looks only at rows of the ITEM_VIEW type, so header rows are never cast to
     * TransitChooserAdapterItem; returns -1 when the slug is not listed yet.
     */
    private int position(ListView list, String slug) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == TransitChooserAdapter.ITEM_VIEW
                    && slug.equals(((TransitChooserAdapterItem) list.getItemAtPosition(i)).getAgencySlug())) {
                return i;
            }
        }
        return -1;
    }

    private void tap(ListView list, String slug) {
        int p = position(list, slug);
        // getChildAt counts only the views on screen, so the list position is shifted by the first
        // visible position; a row that is not laid out gives a null view.
        list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, p);
    }

    /**
     * Joins the agency_name values with no separator, so comparing the result to a single slug
     * also checks that exactly one agency is stored.
     */
    private String preferredSlugs(RiderServiceBinding rider) {
        Cursor cursor = rider.app.getContentResolver().query(
                TransDataContract.PreferredAgency.CONTENT_URI, null, null, null, null);
        StringBuilder slugs = new StringBuilder();
        while (cursor.moveToNext()) {
            slugs.append(cursor.getString(cursor.getColumnIndex("agency_name")));
        }
        cursor.close();
        return slugs.toString();
    }

    @Test
    public void pickingAnAgencySavesItAndItsRoutesArrive() throws Exception {
        RiderServiceBinding rider = new RiderServiceBinding();
        TransitSystemChooserActivity activity =
                Robolectric.buildActivity(TransitSystemChooserActivity.class, CHOOSER).setup().get();
        ListView list = activity.findViewById(R.id.transit_systems);
        // The wait needs both the metro row to exist and a child view to be laid out for it, so
        // that tap() has a view to click.
        rider.waitFor(() -> position(list, "metro") >= 0 && list.getChildCount() > position(list, "metro"));

        tap(list, "metro");
        // The count label changes as soon as the row is tapped, before anything is saved.
        assertEquals("1 selected", ((TextView) activity.findViewById(R.id.transit_system_count)).getText().toString());
        // Back is the step that saves the selection and closes the chooser; the saved row is read
        // only after the activity is finishing.
        activity.onBackPressed();

        rider.waitFor(activity::isFinishing);
        assertEquals("metro", preferredSlugs(rider));
        // Choosing metro is expected to bring in three routes from the server.
        rider.waitFor(() -> TransitFixture.count(TransDataContract.Route.CONTENT_URI) == 3);
    }

    @Test
    public void resetEmptiesTheSelectionAndBackThenAsksForOne() throws Exception {
        RiderServiceBinding rider = new RiderServiceBinding();
        // lakeside is stored before the chooser opens, and the wait checks that it shows up
        // already selected.
        rider.prefer("lakeside");
        TransitSystemChooserActivity activity =
                Robolectric.buildActivity(TransitSystemChooserActivity.class, CHOOSER).setup().get();
        ListView list = activity.findViewById(R.id.transit_systems);
        rider.waitFor(() -> position(list, "lakeside") >= 0
                && ((TransitChooserAdapterItem) list.getItemAtPosition(position(list, "lakeside"))).isSelected());

        TextView reset = RiderServiceBinding.findText(activity.getWindow().getDecorView(),
                activity.getString(R.string.transit_chooser_reset));
        // Reset clears the on-screen selection to zero and disables itself.
        reset.performClick();
        assertEquals("0 selected", ((TextView) activity.findViewById(R.id.transit_system_count)).getText().toString());
        assertFalse(reset.isEnabled());

        activity.onBackPressed();
        rider.waitFor(() -> true);
        // With nothing selected, Back shows a dialog asking for a selection instead of finishing,
        // and the stored lakeside preference stays as it was.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(RiderServiceBinding.findText(dialog.getWindow().getDecorView(),
                activity.getString(R.string.requires_selection_title)) != null);
        assertFalse(activity.isFinishing());
        assertEquals("lakeside", preferredSlugs(rider));
    }

    @Test
    public void withLocationOffTheSystemsFoundNearbyBeforeAreStillListed() throws Exception {
        // An earlier fix found metro nearby; location has been off since.
        ArrayList<AgencyIdentifier> nearby = new ArrayList<>();
        nearby.add(new AgencyIdentifier("metro", "Cascade Metro Transit", "Port Cascade, WA"));
        // The stored nearby list is awaited before the screen opens, so the chooser reads the
        // single metro entry.
        PreferenceHelper.updateNearestAgencies(RuntimeEnvironment.getApplication(), nearby);
        ServerRule.waitFor(() -> PreferenceHelper.getNearestAgencies(RuntimeEnvironment.getApplication()).size() == 1);
        new LocationPreference(RuntimeEnvironment.getApplication()).setEnabled(false);
        RiderServiceBinding rider = new RiderServiceBinding();
        rider.prefer("lakeside");
        TransitSystemChooserActivity activity =
                Robolectric.buildActivity(TransitSystemChooserActivity.class, CHOOSER).setup().get();
        ListView list = activity.findViewById(R.id.transit_systems);
        rider.waitFor(() -> position(list, "lakeside") >= 0);
        // With location turned off there is no Nearby section, and metro is listed under All Other
        // Transit Systems.
        assertEquals("Selected|lakeside|All Other Transit Systems|metro|", rows(list));
    }

    /** The list as it reads: headers as they are, agencies by slug. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            rows.append(row instanceof TransitChooserAdapterItem
                    ? ((TransitChooserAdapterItem) row).getAgencySlug() : row).append('|');
        }
        return rows.toString();
    }

    @Test
    public void selectedAgenciesComeFirstThenNearbyOnesThenTheRest() throws Exception {
        // With permission granted, the chooser looks for a fix and first shows a Nearby section
        // with a placeholder row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RiderServiceBinding rider = new RiderServiceBinding();
        rider.prefer("lakeside");
        TransitSystemChooserActivity activity =
                Robolectric.buildActivity(TransitSystemChooserActivity.class, CHOOSER).setup().get();
        ListView list = activity.findViewById(R.id.transit_systems);
        rider.waitFor(() -> position(list, "metro") >= 0);
        // Before any fix arrives, the Nearby section holds only the "Finding transit systems near
        // you..." row.
        assertEquals("Selected|lakeside|Nearby|Finding transit systems near you...|All Other Transit Systems|metro|",
                rows(list));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6018);
        fix.setLongitude(-122.34);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // A 5 m fix, close to metro's area, takes the place of the placeholder.
        shadowOf(rider.app.getSystemService(LocationManager.class)).simulateLocation(fix);
        rider.waitFor(() -> !rows(list).contains("Finding"));
        // After the fix, metro moves under Other Nearby and the All Other section is left empty.
        assertEquals("Selected|lakeside|Other Nearby|metro|All Other Transit Systems|", rows(list));
    }
}
