/*
 * Robolectric tests of the route detail screen for the chosen metro system. Each test opens a
 * route the way other screens do and checks that the intent resolves to this activity. It may also
 * simulate a GPS fix, then hands started service intents to the service until the screen shows the
 * expected stop and prediction text. Setup grants fine location before the metro system is chosen.
 */
package com.ixnonia.android.rider.ui.activity;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.TransitFixture;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private TransitFixture fixture;

    @Before
    public void chooseMetro() throws Exception {
        fixture = new TransitFixture();
        // Granted before chooseMetro, so everything after setup runs with location permission.
        shadowOf(fixture.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fixture.chooseMetro();
    }

    private RouteDetailActivity openRoute(int routeId) {
        // as RouteListFragment, FavoriteFragment and MapActivity do
        Intent intent = new Intent(Intent.ACTION_VIEW, TransDataContract.Route.buildRouteUri(String.valueOf(routeId)));
        intent.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, routeId);
        // the system asks the provider for the type of the URI before it resolves the activity
        Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(fixture.app));
        ResolveInfo resolved = fixture.app.getPackageManager().resolveActivity(typed, 0);
        assertEquals(RouteDetailActivity.class.getName(), resolved.activityInfo.name);
        return Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
    }

    private void stand(double lat, double lng) {
        // A 5 m accuracy fix stamped with the current time, fed through the LocationManager shadow
        // to registered listeners.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) fixture.app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private static boolean isPrediction(TextView view) {
        String text = view.getText().toString();
        // Accepts a count, a space and the minutes label, or exactly the arriving or arrived
        // string, so any other text in the field fails.
        return text.matches("\\d+ " + view.getContext().getString(R.string.arrival_predictions_min_label))
                || text.equals(view.getContext().getString(R.string.arrival_prediction_arriving))
                || text.equals(view.getContext().getString(R.string.arrival_prediction_arrived));
    }

    @Test
    public void aRouteShowsTheNearestStopWithItsPredictions() throws Exception {
        RouteDetailActivity activity = openRoute(101);
        // The point is a few metres from the stop, so that stop should be the nearest.
        stand(47.6098, -122.3401); // by 1st Ave & Alder St
        TextView stopName = activity.findViewById(R.id.stop_name);
        TextView next = activity.findViewById(R.id.next_arrival_prediction);
        // Runs started services on every poll; the test passes only when both the stop name and a
        // prediction have arrived.
        waitFor(() -> {
            fixture.runStartedServices();
            return stopName.getText().toString().equals("1st Ave & Alder St") && isPrediction(next);
        });

        // the alert button offers an alert for that stop
        activity.findViewById(R.id.set_alert_button).performClick();
        // The prompt is looked up by its fragment tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("stop_alert_prompt"));
    }

    @Test
    public void aRouteWithoutServiceNowSaysSoAtItsStops() throws Exception {
        // route 103 runs no vehicles: the server leaves it out of the active routes
        RouteDetailActivity activity = openRoute(103);
        TextView stopName = activity.findViewById(R.id.stop_name);
        TextView next = activity.findViewById(R.id.next_arrival_prediction);
        String outOfService = activity.getString(R.string.arrival_predictions_out_of_service);
        waitFor(() -> {
            fixture.runStartedServices();
            // Any non-empty stop name is accepted, because only the out-of-service text is under
            // test.
            return stopName.getText().length() > 0 && next.getText().toString().equals(outOfService);
        });
    }
}
