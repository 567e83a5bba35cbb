/*
 * Opens the stop list as a returning rider standing at a fixed spot and checks its search and its
 * two sort orders. AppHost sets up the rider and location, advances the app, starts activities
 * from deep links and waits on conditions; ServerRule supplies the server for each test. names()
 * reads the list back through its adapter, so every assertion is about the stop names actually
 * shown, from top to bottom.
 */
package com.ixnonia.android.rider.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.android.rider.AppHost;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.model.StopListAdapterItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopListActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * A new host is built before each test, so no rider or location state carries from one test to
     * the next.
     */
    private AppHost host;

    @Before
    public void startHost() {
        host = new AppHost();
    }

    /** The stop list as the drawer's "Stops" opens it, for a returning rider at 1st Ave & Cedar St. */
    private StopListActivity open() throws Exception {
        // The rider and the location are set before the screen starts, so the first list is
        // already ordered around that spot.
        host.returningRider();
        host.location(47.6057, -122.3402);
        // Advances the host by 200 before starting, so setup work triggered by the rider and
        // location can run.
        host.run(200);
        ActivityController<StopListActivity> stops =
                host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ixnonia://com.ixnonia.android.rider/stop_list")));
        // Opening counts as done only once ten stops are shown.
        host.waitFor(() -> names(stops.get()).size() == 10);
        return stops.get();
    }

    /** The stops the list shows, top to bottom. */
    private static List<String> names(StopListActivity stops) {
        ListView list = stops.findViewById(R.id.stop_list);
        List<String> names = new ArrayList<>();
        // Returns an empty list while the ListView is hidden, so a wait on a count cannot pass on
        // stale adapter contents.
        if (list.isShown()) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Adapter items of other types are skipped, so the names and the count hold only
                // stop rows.
                if (item instanceof StopListAdapterItem) {
                    names.add(((StopListAdapterItem) item).getStopName());
                }
            }
        }
        return names;
    }

    @Test
    public void aSearchNarrowsTheStopsAndATapOpensTheMapOnThatStop() throws Exception {
        StopListActivity stops = open();
        ((EditText) stops.findViewById(R.id.stop_search)).setText("Alder");
        host.waitFor(() -> names(stops).size() == 4);
        for (String name : names(stops)) {
            assertTrue(name, name.contains("Alder"));
        }

        ListView list = stops.findViewById(R.id.stop_list);
        String chosen = names(stops).get(1);
        // Uses child index 1, which matches list position 1 only while the list is scrolled to the
        // top.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The tap starts MapActivity, and the test then reads the map's own window for the stop
        // shown.
        MapActivity map = host.<MapActivity>next(stops).get();
        View screen = map.getWindow().getDecorView();
        host.waitFor(() -> screen.findViewById(R.id.stop_name).isShown()
                && chosen.equals(((TextView) screen.findViewById(R.id.stop_name)).getText().toString()));
        // Advancing the host another 2000 and checking again confirms that the map keeps the
        // chosen stop and does not replace it with a nearer one.
        host.run(2000);
        assertEquals(chosen, ((TextView) screen.findViewById(R.id.stop_name)).getText().toString());
    }

    @Test
    public void stopsAreSortedByDistanceOrByName() throws Exception {
        StopListActivity stops = open();
        List<String> byDistance = names(stops);
        // The default order is by distance, so the stop at the rider's corner comes first.
        assertEquals("1st Ave & Cedar St", byDistance.get(0));

        shadowOf(stops).clickMenuItem(R.id.sort_by_name);
        // Sorted by name, "15th Ave & Alder St" comes before "1st Ave & Cedar St" because after
        // the shared '1', '5' sorts before 's' in Java's String order.
        host.waitFor(() -> names(stops).get(0).equals("15th Ave & Alder St"));
        List<String> sorted = new ArrayList<>(names(stops));
        java.util.Collections.sort(sorted);
        // The whole list must equal a copy sorted with Collections.sort, so the screen's order
        // must match String.compareTo throughout.
        assertEquals(sorted, names(stops));
    }
}
