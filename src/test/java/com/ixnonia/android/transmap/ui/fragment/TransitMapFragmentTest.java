/*
 * Opens the route-detail screen for route 101 under Robolectric and checks the map fragment inside
 * it. The checks are that vehicle markers track the vehicles stored in the content provider and
 * keep their identity across updates, that the camera frames the route, that taps select a
 * vehicle, a stop or the user's own location, and that a double tap zooms in. Each test calls
 * openRoute101 first, which sets the fixture field that vehicles() reads. It then gets the
 * GoogleMap through mapOf. Data arrives through started services talking to the rule's server, so
 * checks poll with waitFor and run those services on each round.
 */
package com.ixnonia.android.transmap.ui.fragment;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.TransitFixture;
import com.ixnonia.android.rider.ui.activity.RouteDetailActivity;
import com.ixnonia.android.transdata.model.Vehicle;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TransitMapFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set only by openRoute101; vehicles() dereferences it, so a test must open the route first.
     */
    private TransitFixture fixture;

    /**
     * Depth-first search of the view tree that returns the first MapView found, or null if there
     * is none.
     */
    private static MapView findMapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = findMapView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private GoogleMap mapOf(RouteDetailActivity activity) throws Exception {
        // The fragment is looked up by the tag equal to its class's simple name.
        TransitMapFragment fragment = (TransitMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName());
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // getMapAsync delivers the map through a callback, so the reference is filled later and
        // polled below.
        findMapView(fragment.getView()).getMapAsync(map::set);
        waitFor(() -> map.get() != null);
        return map.get();
    }

    /** The route's vehicles in the provider, by call name. */
    private Map<String, LatLng> vehicles(int routeId) {
        Map<String, LatLng> positions = new HashMap<>();
        Cursor cursor = fixture.app.getContentResolver().query(TransDataContract.Vehicle.CONTENT_URI, null,
                "route_id = ?", new String[] {String.valueOf(routeId)}, null);
        while (cursor.moveToNext()) {
            Vehicle vehicle = new Vehicle(cursor);
            positions.put(vehicle.getCallName(), vehicle.getPosition());
        }
        cursor.close();
        return positions;
    }

    /** The vehicle markers on the map, by the positions they stand at. */
    private static Map<LatLng, Marker> vehicleMarkers(GoogleMap map) {
        Map<LatLng, Marker> markers = new HashMap<>();
        for (Marker marker : map.getMarkers()) {
            if ("Harbor Loop".equals(marker.getTitle())) {
                markers.put(marker.getPosition(), marker);
            }
        }
        return markers;
    }

    /**
     * True when the counts match and every vehicle position lies within 1e-6 degrees of some
     * marker on both axes. For example, 47.6015 and 47.6015004 match.
     */
    private static boolean sameSet(Map<String, LatLng> vehicles, Map<LatLng, Marker> markers) {
        if (vehicles.size() != markers.size()) {
            return false;
        }
        for (LatLng position : vehicles.values()) {
            boolean found = false;
            for (LatLng at : markers.keySet()) {
                // The |= keeps found true once any marker has matched.
                found |= Math.abs(at.latitude - position.latitude) < 1e-6
                        && Math.abs(at.longitude - position.longitude) < 1e-6;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private RouteDetailActivity openRoute101() throws Exception {
        fixture = new TransitFixture().chooseMetro();
        // The route id is passed both in the URI and as an extra.
        Intent intent = new Intent(Intent.ACTION_VIEW, TransDataContract.Route.buildRouteUri("101"));
        intent.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, 101);
        // setup() drives the activity through its lifecycle until it is resumed and visible, so
        // the fragment and map view exist on return.
        return Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
    }

    /** A finger put down and lifted on the map where the point is shown. */
    private static void tap(RouteDetailActivity activity, GoogleMap map, LatLng at) {
        tap(activity, map, at, SystemClock.uptimeMillis());
    }

    /** The same, the finger put down at the given time. */
    private static void tap(RouteDetailActivity activity, GoogleMap map, LatLng at, long now) {
        // The projection turns the map point into pixels within the map, and the assert below
        // fails the test if the point falls outside map_frame.
        Point point = map.getProjection().toScreenLocation(at);
        View frame = activity.findViewById(com.ixnonia.android.transmap.R.id.map_frame);
        assertEquals("on screen", true, point.x >= 0 && point.x < frame.getWidth()
                && point.y >= 0 && point.y < frame.getHeight());
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0);
        // The up event comes 50 ms after the down at the same pixel, which makes a short tap with
        // no movement.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0);
        frame.dispatchTouchEvent(down);
        frame.dispatchTouchEvent(up);
        // The events are recycled once they have been dispatched.
        down.recycle();
        up.recycle();
    }

    @Test
    public void eachVehicleGetsAMarkerThatMovesOnTheNextUpdate() throws Exception {
        RouteDetailActivity activity = openRoute101();
        GoogleMap map = mapOf(activity);

        // Waits until all three vehicles are stored and each has a marker at its position.
        waitFor(() -> {
            fixture.runStartedServices();
            return vehicles(101).size() == 3 && sameSet(vehicles(101), vehicleMarkers(map));
        });
        Map<String, LatLng> first = vehicles(101);
        // This keeps the Marker objects themselves, so the later equality check compares identity
        // and not positions.
        Set<Marker> markers = new HashSet<>(vehicleMarkers(map).values());

        // the screen asks for the vehicles every five seconds; the server moves them with the clock
        waitFor(() -> {
            fixture.runStartedServices();
            Map<String, LatLng> now = vehicles(101);
            // Passes only once positions have changed and every marker has caught up with them.
            return !now.equals(first) && sameSet(now, vehicleMarkers(map));
        });
        // the same markers were moved, not replaced
        assertEquals(markers, new HashSet<>(vehicleMarkers(map).values()));
    }

    @Test
    public void theRouteFillsTheMapAndATapPicksTheStopOrVehicleUnderIt() throws Exception {
        RouteDetailActivity activity = openRoute101();
        GoogleMap map = mapOf(activity);
        waitFor(() -> {
            fixture.runStartedServices();
            return vehicles(101).size() == 3 && sameSet(vehicles(101), vehicleMarkers(map));
        });
        // the camera shows the whole route
        LatLng harborWay = new LatLng(47.6015, -122.3318);
        LatLng marketSt = new LatLng(47.6125, -122.3358);
        assertEquals(true, map.getProjection().getVisibleRegion().latLngBounds.contains(harborWay));
        assertEquals(true, map.getProjection().getVisibleRegion().latLngBounds.contains(marketSt));

        // a vehicle, then a stop, then another stop in sight once the map has centred on the first
        Vehicle vehicle = TransitFixture.awayFromStops("route_id = ?", "101");
        tap(activity, map, vehicle.getPosition());
        TextView busName = activity.findViewById(R.id.bus_name);
        waitFor(() -> busName.getVisibility() == View.VISIBLE
                && busName.getText().toString().contains(vehicle.getCallName()));
        // the panel lists the vehicle's next stops with their predictions
        ListView nextStops = activity.findViewById(R.id.vehicle_stop_list);
        waitFor(() -> {
            fixture.runStartedServices();
            // A ListView creates its row views only during layout, so measuring and laying it out
            // at 480x1600 makes getChildCount reflect the adapter.
            nextStops.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            nextStops.layout(0, 0, 480, 1600);
            for (int i = 0; i < nextStops.getChildCount(); i++) {
                TextView prediction = nextStops.getChildAt(i).findViewById(R.id.vehicle_list_arrival_prediction);
                // Each row's prediction must read, for example, "4 min", "Arriving" or "Arrived";
                // any other text makes this round fail.
                if (!prediction.getText().toString().matches("\\d+ min|Arriving|Arrived")) {
                    return false;
                }
            }
            // An empty list fails, so the loop above cannot pass with no rows checked.
            return nextStops.getChildCount() > 0;
        });

        TextView stopName = activity.findViewById(R.id.stop_name);
        tap(activity, map, harborWay);
        waitFor(() -> stopName.getVisibility() == View.VISIBLE
                && stopName.getText().toString().equals("Harbor Way & 5th Ave"));
        tap(activity, map, new LatLng(47.6057, -122.326));
        waitFor(() -> stopName.getText().toString().equals("8th Ave & Cedar St"));

        // a double tap zooms in one level
        float zoom = map.getCameraPosition().zoom;
        LatLng centre = map.getCameraPosition().target;
        // Both taps are timed from one base time: the second goes down 150 ms after the first, at
        // the same centre point, which counts as a double tap.
        long now = SystemClock.uptimeMillis();
        tap(activity, map, centre, now);
        tap(activity, map, centre, now + 150);
        // The zoom is compared exactly, so it must end on exactly one level higher.
        waitFor(() -> map.getCameraPosition().zoom == zoom + 1);
    }

    @Test
    public void theUserIsShownWhereTheyStandAndATapPicksThem() throws Exception {
        // The permission is granted before the activity opens, so the fragment can request
        // location updates from the start.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RouteDetailActivity activity = openRoute101();
        GoogleMap map = mapOf(activity);
        LatLng standing = new LatLng(47.6070, -122.3330);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(standing.latitude);
        fix.setLongitude(standing.longitude);
        // An accuracy of 5 m and the current time give a recent, precise fix for simulateLocation
        // to deliver.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) fixture.app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The marker title for the user comes from the transmap module's string resources.
        String you = activity.getString(com.ixnonia.android.transmap.R.string.location_label);
        TransitMapFragment fragment = (TransitMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName());
        // once the route is on the map (its stops given to it), the rider is shown where they stand
        waitFor(() -> {
            // mStops stays null until the route's stops reach the fragment; the user marker is
            // looked for only after that.
            if (fragment.mStops == null) {
                return false;
            }
            for (Marker marker : map.getMarkers()) {
                // The position must equal the simulated fix exactly, not within a tolerance.
                if (you.equals(marker.getTitle()) && marker.getPosition().equals(standing)) {
                    return true;
                }
            }
            return false;
        });

        tap(activity, map, standing);
        // picked, and the map centres on them
        waitFor(() -> fragment.mMapUser.isSelected()
                && map.getCameraPosition().target.equals(standing));
    }
}
