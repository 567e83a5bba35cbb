/*
 * Robolectric test of a route's stop list. It opens route 101's detail screen, taps the Stops
 * action, and starts the stop list from the intent that tap produced. It then simulates a GPS fix
 * by one stop and runs services until every row shows valid arrivals and a vehicle icon only at
 * stops where the provider has a route 101 vehicle. rows() flattens each laid-out row into
 * "distance unit|arrivals" with "|bus" appended when the icon shows, and stopsWithVehicles() gives
 * the stops to compare against.
 */
package com.ixnonia.android.rider.ui.activity;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.TransitFixture;
import com.ixnonia.android.transdata.model.Stop;
import com.ixnonia.android.transdata.model.Vehicle;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RouteStopListActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Searches depth-first in child order and ignores case, returning the first TextView whose
     * text matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stop name to what its row shows: distance, unit, arrivals, and "bus" when the vehicle icon shows. */
    private static Map<String, String> rows(ListView list) {
        // Measure and layout create the row children. The 1600 px height leaves room for every row
        // the test expects, and rows below it are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.stop_name);
            // Children without a stop name are skipped.
            if (name == null) {
                continue;
            }
            TextView distance = row.findViewById(R.id.distance);
            TextView unit = row.findViewById(R.id.distance_unit);
            TextView arrivals = row.findViewById(R.id.arrival_times);
            ImageView vehicle = row.findViewById(R.id.vehicle_icon);
            // The icon counts as a bus only when it holds a BitmapDrawable with a real bitmap.
            boolean bus = vehicle.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) vehicle.getDrawable()).getBitmap() != null;
            // For example, "120 feet|5 min     12 min|bus", or "|5 min" when the distance view is
            // hidden. A repeated stop name overwrites the earlier row.
            rows.put(name.getText().toString(), (distance.getVisibility() == View.VISIBLE
                    ? distance.getText() + " " + unit.getText() : "") + "|" + arrivals.getText() + (bus ? "|bus" : ""));
        }
        return rows;
    }

    /** The names of the stops the route's vehicles are at or were last at. */
    private static Set<String> stopsWithVehicles(TransitFixture fixture) {
        // Both the current and the last known stop are added, so a vehicle between stops still
        // marks the stop it left.
        Set<Integer> ids = new HashSet<>();
        Cursor vehicles = fixture.app.getContentResolver().query(TransDataContract.Vehicle.CONTENT_URI, null,
                "route_id = 101", null, null);
        while (vehicles.moveToNext()) {
            Vehicle vehicle = new Vehicle(vehicles);
            ids.add(vehicle.getCurrentStopId());
            ids.add(vehicle.getLastKnownStopId());
        }
        vehicles.close();
        Set<String> names = new HashSet<>();
        // Scans every stop and keeps the names of those whose id was collected.
        Cursor stops = fixture.app.getContentResolver().query(TransDataContract.Stop.CONTENT_URI, null, null, null, null);
        while (stops.moveToNext()) {
            Stop stop = new Stop(stops);
            if (ids.contains(stop.getStopId())) {
                names.add(stop.getName());
            }
        }
        stops.close();
        return names;
    }

    @Test
    public void theStopListOfARouteShowsEachStopsNextArrivals() throws Exception {
        TransitFixture fixture = new TransitFixture();
        shadowOf(fixture.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fixture.chooseMetro();
        Intent routeIntent = new Intent(Intent.ACTION_VIEW, TransDataContract.Route.buildRouteUri("101"));
        routeIntent.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, 101);
        RouteDetailActivity route = Robolectric.buildActivity(RouteDetailActivity.class, routeIntent).setup().get();
        // Waits until the screen has loaded its route before looking for the Stops action.
        waitFor(() -> route.mSelectedRoute != null);

        // the route screen's "Stops" action
        shadowOf(Looper.getMainLooper()).idle();
        ((View) findText(route.getWindow().getDecorView(), route.getString(R.string.route_detail_stop_list))
                .getParent()).performClick();
        Intent intent = shadowOf(route).getNextStartedActivity();
        assertEquals(RouteStopListActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, so it carries whatever the route screen put in it.
        RouteStopListActivity stops = Robolectric.buildActivity(RouteStopListActivity.class, intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6098);
        fix.setLongitude(-122.3401); // by 1st Ave & Alder St
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) fixture.app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ListView list = stops.findViewById(R.id.stop_list);
        // Each arrival is a minute count, "< 1 min" or "Arrived".
        String arrival = "\\d+ min|< 1 min|Arrived";
        waitFor(() -> {
            fixture.runStartedServices();
            Map<String, String> rows = rows(list);
            // Requires all six rows and a distance in feet at Alder St before checking each row.
            if (rows.size() != 6 || !rows.get("1st Ave & Alder St").matches("\\d+ feet\\|.*")) {
                return false;
            }
            for (Map.Entry<String, String> row : rows.entrySet()) {
                // distance | up to three arrivals | the vehicle icon where a vehicle is
                String[] parts = row.getValue().split("\\|", -1);
                // Allows one to three arrivals separated by exactly five spaces, e.g. "3 min
                // 14 min".
                if (!parts[1].matches("(" + arrival + ")( {5}(" + arrival + ")){0,2}")
                        || (parts.length > 2) != stopsWithVehicles(fixture).contains(row.getKey())) {
                    return false;
                }
            }
            return true;
        });
        // Set equality compares names only, ignoring row order.
        assertEquals(Set.of("1st Ave & Harbor Way", "1st Ave & Cedar St", "1st Ave & Alder St",
                "Market St & 3rd Ave", "8th Ave & Cedar St", "Harbor Way & 5th Ave"), rows(list).keySet());
        // the stop where the rider stands is the nearest (within 50 m, shown in feet to a US rider)
        assertEquals(true, Float.parseFloat(rows(list).get("1st Ave & Alder St").split(" ")[0]) < 164);
    }
}
