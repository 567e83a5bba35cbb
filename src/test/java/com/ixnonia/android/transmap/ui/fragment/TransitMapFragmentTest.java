package com.ixnonia.android.transmap.ui.fragment;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixnonia.android.rider.ArgumentKeys;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TransitMapFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    private TransitFixture fixture;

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
        TransitMapFragment fragment = (TransitMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName());
        AtomicReference<GoogleMap> map = new AtomicReference<>();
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

    private static boolean sameSet(Map<String, LatLng> vehicles, Map<LatLng, Marker> markers) {
        if (vehicles.size() != markers.size()) {
            return false;
        }
        for (LatLng position : vehicles.values()) {
            boolean found = false;
            for (LatLng at : markers.keySet()) {
                found |= Math.abs(at.latitude - position.latitude) < 1e-6
                        && Math.abs(at.longitude - position.longitude) < 1e-6;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void eachVehicleGetsAMarkerThatMovesOnTheNextUpdate() throws Exception {
        fixture = new TransitFixture().chooseMetro();
        Intent intent = new Intent(Intent.ACTION_VIEW, TransDataContract.Route.buildRouteUri("101"));
        intent.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, 101);
        RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
        GoogleMap map = mapOf(activity);

        waitFor(() -> {
            fixture.runStartedServices();
            return vehicles(101).size() == 3 && sameSet(vehicles(101), vehicleMarkers(map));
        });
        Map<String, LatLng> first = vehicles(101);
        List<Marker> markers = new java.util.ArrayList<>(vehicleMarkers(map).values());

        // the screen asks for the vehicles every five seconds; the server moves them with the clock
        waitFor(() -> {
            fixture.runStartedServices();
            Map<String, LatLng> now = vehicles(101);
            return !now.equals(first) && sameSet(now, vehicleMarkers(map));
        });
        // the same markers were moved, not replaced
        assertEquals(new java.util.HashSet<>(markers), new java.util.HashSet<>(vehicleMarkers(map).values()));
    }
}
