/*
 * Robolectric test that routes ticked in the route chooser become the preferred routes stored in
 * the provider. choose() opens the chooser through its deep link, waits for the list, taps rows by
 * name, presses back and waits for the screen to finish while handing started service intents to
 * the service. preferredRoutes() then reads the stored ids. A second pass checks that a second tap
 * on a chosen route removes it.
 */
package com.ixnonia.android.rider.ui.activity;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.TransitFixture;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RouteChooserActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by each test before choose or preferredRoutes is used.
     */
    private TransitFixture fixture;

    private Set<Integer> preferredRoutes() {
        // TreeSet sorts the ids and drops repeats, and Set equality then compares contents only.
        Set<Integer> ids = new TreeSet<>();
        Cursor cursor = fixture.app.getContentResolver().query(TransDataContract.PreferredRoute.CONTENT_URI,
                null, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(cursor.getColumnIndex("route_id")));
        }
        cursor.close();
        return ids;
    }

    /** The list's position of the route whose name the row shows, -1 while it is not shown. */
    private static int rowOf(ListView list, String routeName) {
        // A ListView creates row children only after measure and layout. Rows beyond the 800 px
        // height are never created, so a route further down returns -1.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(android.R.id.text2);
            if (name != null && routeName.equals(name.getText().toString())) {
                // Child index plus the first visible position gives the adapter position.
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    private static void tap(ListView list, int position) {
        // The position must be one that rowOf found on screen, because it is turned back into a
        // child index.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Opens the chooser as the navigation does, taps the routes, leaves it and waits for the save. */
    private void choose(String... routeNames) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ixnonia://com.ixnonia.android.rider/route_chooser"));
        assertEquals(RouteChooserActivity.class.getName(),
                fixture.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        RouteChooserActivity chooser = Robolectric.buildActivity(RouteChooserActivity.class, intent).setup().get();
        ListView list = chooser.findViewById(R.id.route_list);
        // The started services run on each poll so that the routes load. The HARBOR LOOP row
        // showing marks the list as filled.
        waitFor(() -> {
            fixture.runStartedServices();
            return rowOf(list, "HARBOR LOOP") >= 0;
        });
        for (String name : routeNames) {
            tap(list, rowOf(list, name));
        }
        // Leaving the screen triggers the save, and the wait runs services until the activity is
        // finishing.
        chooser.onBackPressed();
        waitFor(() -> {
            fixture.runStartedServices();
            return chooser.isFinishing();
        });
    }

    @Test
    public void chosenRoutesBecomeThePreferredRoutes() throws Exception {
        fixture = new TransitFixture().chooseMetro();

        // The assertion below links these two names to route ids 101 and 102.
        choose("HARBOR LOOP", "MARKET–ALDER CROSSTOWN");
        assertEquals(Set.of(101, 102), preferredRoutes());

        // the service has taken the saved choice up, so unticking a route takes it away
        choose("HARBOR LOOP");
        // Only 102 remains, so the second tap on HARBOR LOOP removed 101.
        assertEquals(Set.of(102), preferredRoutes());
    }
}
