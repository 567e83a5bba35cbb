/*
 * Robolectric tests of the map screen: each test gets a fresh AppHost and ServerRule, drives the
 * screen by taps, camera moves or dialog buttons, then waits for views, map markers, content
 * provider rows or the next started intent to reach the expected state. The helpers turn map
 * markers into route titles, route ids into route long names, and views into their text, so that
 * the assertions can compare what the screen shows with what the provider holds.
 */
package com.ixnonia.android.rider.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixnonia.android.rider.AppHost;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.TransitFixture;
import com.ixnonia.android.rider.clownfish.tripplanner.TripPlannerActivity;
import com.ixnonia.android.rider.model.NavigationItem;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.transdata.model.Vehicle;
import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transmap.ui.fragment.TransitMapFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Replaced before every test by startHost, so no host state carries from one test to the next.
     */
    private AppHost host;

    @Before
    public void startHost() {
        host = new AppHost();
    }

    /**
     * Keeps only the markers whose title is one of the route names, so any marker with another
     * title is not counted as a vehicle. Two buses on one route give two entries with the same
     * title, and the first test's count and sorted comparison rely on that.
     */
    private static List<Marker> vehicles(GoogleMap map, List<String> routeNames) {
        List<Marker> vehicles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (routeNames.contains(marker.getTitle())) {
                vehicles.add(marker);
            }
        }
        return vehicles;
    }

    /**
     * Pairs the two column queries by position, so both must list the routes in the same order. An
     * id that is not in the table gives indexOf -1, and get then throws IndexOutOfBoundsException.
     */
    private String routeName(String routeId) {
        List<String> ids = host.rows(TransDataContract.Route.CONTENT_URI, "route_id");
        return host.rows(TransDataContract.Route.CONTENT_URI, "long_name").get(ids.indexOf(routeId));
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theLauncherOpensTheMapWithTheServersVehiclesAsMarkers() throws Exception {
        MapActivity map = host.launchMapOnNearestStop();
        // The map puts markers on the vehicles in view: pinch out to see the whole system.
        AppHost.map(map).moveCamera(CameraUpdateFactory.zoomTo(13));
        List<String> routeNames = host.rows(TransDataContract.Route.CONTENT_URI, "long_name");
        // The non-empty check matters: before the vehicle feed arrives both counts are 0, and 0 ==
        // 0 alone would pass at once.
        host.waitFor(() -> !host.rows(TransDataContract.Vehicle.CONTENT_URI, null).isEmpty()
                && vehicles(AppHost.map(map), routeNames).size()
                        == host.rows(TransDataContract.Vehicle.CONTENT_URI, null).size());

        // Sorting both lists makes marker order and row order irrelevant while still counting
        // repeats, so three vehicles on one route need three markers with that route's name.
        List<String> shown = new ArrayList<>();
        for (Marker vehicle : vehicles(AppHost.map(map), routeNames)) {
            shown.add(vehicle.getTitle());
        }
        List<String> served = new ArrayList<>();
        // Each vehicle row is mapped to the long name its marker is expected to carry.
        for (String routeId : host.rows(TransDataContract.Vehicle.CONTENT_URI, "route_id")) {
            served.add(routeName(routeId));
        }
        Collections.sort(shown);
        Collections.sort(served);
        assertEquals(served, shown);
    }

    @Test
    public void aFirstStartAsksForATransitSystemNearTheRider() throws Exception {
        ActivityController<GPFCheckActivity> gate = host.start(host.launcher());
        // Grants exactly the permissions the gate screen asked for, then delivers the result by
        // hand, as the system would after the rider accepts.
        String[] asked = shadowOf(gate.get()).getLastRequestedPermission().requestedPermissions;
        shadowOf(gate.get().getApplication()).grantPermissions(asked);
        // A new int array is zero-filled, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        gate.get().onRequestPermissionsResult(GPFCheckActivity.PERMISSION_REQUEST_CODE, asked, new int[asked.length]);
        // Takes the next screen that the gate starts, as a MapActivity controller.
        ActivityController<MapActivity> map = host.next(gate.get());
        host.location(47.605, -122.335);

        // The dialog can appear before its list is filled, so the wait also requires both system
        // rows to be laid out.
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.transit_systems)).getChildCount() == 2);
        Dialog welcome = ShadowDialog.getLatestDialog();
        ListView systems = welcome.findViewById(R.id.transit_systems);
        assertEquals("Found 2 transit systems near you", text(welcome.getWindow().getDecorView(), android.R.id.text1));
        assertEquals("Cascade Metro Transit", text(systems.getChildAt(0), android.R.id.text1));
        // Selecting the first row and then pressing the positive button confirms that system.
        systems.performItemClick(systems.getChildAt(0), 0, 0);
        ((AlertDialog) welcome).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The map opens on the chosen system's stop nearest the rider.
        host.waitFor(() -> map.get().findViewById(R.id.stop_name).isShown());
        // The confirmed choice leaves exactly one preferred agency row.
        assertEquals(Arrays.asList("metro"), host.rows(TransDataContract.PreferredAgency.CONTENT_URI, "agency_name"));
        assertEquals("1st Ave & Cedar St", text(map.get().getWindow().getDecorView(), R.id.stop_name));
    }

    @Test
    public void aTapOnAStopShowsItsArrivalPredictionsInTheDrawer() throws Exception {
        MapActivity map = host.launchMapOnNearestStop();
        View screen = map.getWindow().getDecorView();

        // The tap point is a stop's position, so the tap selects that stop rather than empty map.
        AppHost.tapMap(map, new LatLng(47.6097, -122.34)); // 1st Ave & Alder St
        host.waitFor(() -> "1st Ave & Alder St".equals(text(screen, R.id.stop_name)));
        // Passes once any shown row has a prediction with two digits before " min", so "12 min"
        // matches but a lone "5 min" does not. The (?s) flag lets the dots span line breaks in
        // multi-line text.
        host.waitFor(() -> {
            ListView drawer = screen.findViewById(R.id.stop_list);
            for (int i = 0; i < drawer.getChildCount(); i++) {
                TextView arrivals = drawer.getChildAt(i).findViewById(R.id.arrival_prediction);
                if (arrivals != null && arrivals.isShown() && arrivals.getText().toString().matches("(?s).*\\d\\d min.*")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aVehiclesBubbleOpensItsRoute() throws Exception {
        MapActivity map = host.launchMapOnNearestStop();
        AppHost.map(map).moveCamera(CameraUpdateFactory.zoomTo(13));
        List<String> routeNames = host.rows(TransDataContract.Route.CONTENT_URI, "long_name");
        // Waits for at least one vehicle marker so that the tap below has a vehicle to hit.
        host.waitFor(() -> !vehicles(AppHost.map(map), routeNames).isEmpty());
        // The map's tap handler finds a vehicle where the vehicle feed placed it.
        Vehicle bus = TransitFixture.awayFromStops(null);
        AppHost.tapMap(map, bus.getPosition());
        // A one-element array, because the lambda can only capture effectively final locals but
        // must record the marker it finds.
        Marker[] bubble = new Marker[1];
        host.waitFor(() -> {
            for (Marker marker : vehicles(AppHost.map(map), routeNames)) {
                // Keeps the last marker whose info window is shown, and otherwise leaves the
                // earlier find in place.
                bubble[0] = marker.isInfoWindowShown() ? marker : bubble[0];
            }
            return bubble[0] != null;
        });

        // A tap on the bubble reaches the map's info window listener.
        ((TransitMapFragment) map.getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName())).onInfoWindowClick(bubble[0]);
        // The -1 default makes a missing route id extra fail the comparison instead of throwing.
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), host.resolve(route));
        assertEquals(bus.getRouteId(), route.getIntExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, -1));
    }

    @Test
    public void theNavigationDrawersItemsOpenTheirScreens() throws Exception {
        MapActivity map = host.launchMapOnNearestStop();
        map.findViewById(R.id.menu_toggle).performClick();
        host.run(300);
        ListView navigation = map.findViewById(R.id.navigation_list);
        List<String> opened = new ArrayList<>();
        // Only NavigationItem entries are clicked and other adapter items are skipped.
        // getChildAt(i) assumes each position i is laid out as child i.
        for (int i = 0; i < navigation.getAdapter().getCount(); i++) {
            if (navigation.getAdapter().getItem(i) instanceof NavigationItem) {
                navigation.performItemClick(navigation.getChildAt(i), i, i);
                Intent screen = shadowOf(map).getNextStartedActivity();
                // The regex strips everything up to the last dot, so a resolved
                // "com.example.FavoritesActivity" becomes "FavoritesActivity".
                opened.add(((NavigationItem) navigation.getAdapter().getItem(i)).getTitle() + " "
                        + host.resolve(screen).replaceAll(".*\\.", ""));
            }
        }
        // The exact list also fixes the order of the drawer's items.
        assertEquals(Arrays.asList("Favorites FavoritesActivity", "Stops StopListActivity",
                "Routes RouteChooserActivity", "Announcements AnnouncementActivity",
                "Transit Systems TransitSystemChooserActivity", "Settings SettingsActivity"), opened);
    }

    @Test
    public void theTripPlannerToggleShowsForASystemThatPlansTripsAndOpensThePlanner() throws Exception {
        MapActivity map = host.launchMapOnNearestStop();
        View toggle = map.findViewById(R.id.clownfish_toggle);
        // The toggle may show only after the system's data loads, so the click waits until it is
        // shown.
        host.waitFor(toggle::isShown);
        toggle.performClick();
        assertEquals(TripPlannerActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withLocationTurnedOffTheLocationButtonOpensTheSettings() throws Exception {
        // The preference is switched off before the screen is launched.
        new LocationPreference(RuntimeEnvironment.getApplication()).setEnabled(false);
        MapActivity map = host.launchMap();
        host.run(500);

        map.findViewById(R.id.my_location_toggle).performClick();
        assertEquals(SettingsActivity.class.getName(), host.resolve(shadowOf(map).getNextStartedActivity()));
    }

    @Test
    public void theLocationButtonCentresTheMapOnTheRider() throws Exception {
        MapActivity map = host.launchMapOnNearestStop();
        map.findViewById(R.id.my_location_toggle).performClick();
        // Adding 122.335 to the negative longitude gives 0 at the rider's position, e.g. -122.335
        // + 122.335 = 0. A tolerance of 1e-6 degrees allows for float rounding.
        host.waitFor(() -> {
            LatLng centre = AppHost.map(map).getCameraPosition().target;
            return Math.abs(centre.latitude - 47.605) < 1e-6 && Math.abs(centre.longitude + 122.335) < 1e-6;
        });
    }

    @Test
    public void theUpdateCheckOffersTheAppOfTheRidersSystem() throws Exception {
        MapActivity map = host.launchMap();
        // Waits for an AlertDialog that is actually showing; a dismissed earlier dialog would not
        // pass.
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.agency_update_optional_dialog_title), shadowOf(offer).getTitle().toString());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        Intent store = shadowOf(map).getNextStartedActivity();
        assertEquals("market://details?id=com.ixnonia.microtransit", store.getDataString());
    }

    @Test
    public void theStatusCardAsksToZoomInWhereStopsAreNotShownAndZoomsIn() throws Exception {
        // Zoom 10 is a level at which the card asks the rider to zoom in to see stops.
        MapActivity map = host.launchMapOnNearestStop();
        GoogleMap googleMap = AppHost.map(map);
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(10));
        View card = map.findViewById(R.id.map_status);
        // Alpha 1 requires the card to be fully faded in, not just visible.
        host.waitFor(() -> card.isShown() && card.getAlpha() == 1);
        assertEquals(map.getString(R.string.map_status_zoom_in_to_see_stops), text(card, R.id.info_text));

        card.performClick();
        // The click must both raise the zoom above 10 and hide the card.
        host.waitFor(() -> googleMap.getCameraPosition().zoom > 10 && !card.isShown());
    }
}
