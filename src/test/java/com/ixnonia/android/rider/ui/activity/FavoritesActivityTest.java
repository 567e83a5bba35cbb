/*
 * Follows one favourite stop from start to finish. A route screen marks a stop as a favourite, the
 * favourites screen lists it with arrival minutes, a tap opens the route at that stop, and edit
 * mode deletes it. TransitFixture supplies the app, the metro data and a way to run started
 * services, while ServerRule serves remote data. The fixture field has to be set before open is
 * called, because open reads its app.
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
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.TransitFixture;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private TransitFixture fixture;

    /** The row of the list that shows the stop, laid out as the list shows it. */
    private static int rowOf(ListView list, String stopName) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView stop = list.getChildAt(i).findViewById(R.id.stop_name);
            if (stop != null && stopName.equals(stop.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resolves the intent through the package manager and asserts the expected class first, so the
     * manifest's deep-link mapping is checked before the screen is built with setup.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ResolveInfo resolved = fixture.app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(type.getName(), resolved.activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aStopMarkedFavoriteIsListedWithArrivalsOpensItsRouteAndCanBeRemoved() throws Exception {
        fixture = new TransitFixture();
        // Granting location lets the route screen use the simulated fix below.
        shadowOf(fixture.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fixture.chooseMetro();

        Intent routeIntent = new Intent(Intent.ACTION_VIEW, TransDataContract.Route.buildRouteUri("101"));
        routeIntent.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, 101);
        RouteDetailActivity route = Robolectric.buildActivity(RouteDetailActivity.class, routeIntent).setup().get();
        // A fresh, accurate GPS fix is fed to LocationManager; the test then waits until the route
        // screen shows that stop's name.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6098);
        fix.setLongitude(-122.3401);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) fixture.app.getSystemService(LocationManager.class)).simulateLocation(fix);
        TextView stopName = route.findViewById(R.id.stop_name);
        waitFor(() -> stopName.getText().toString().equals("1st Ave & Alder St"));
        // the stop's name is the favourite toggle
        stopName.performClick();
        // One row in the favourites table shows the toggle was stored.
        waitFor(() -> TransitFixture.count(TransDataContract.Favorite.CONTENT_URI) == 1);

        FavoritesActivity favorites = open(FavoritesActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ixnonia://com.ixnonia.android.rider/favorites")));
        ListView list = favorites.findViewById(R.id.favorite_list);
        String minutes = favorites.getString(R.string.arrival_predictions_min_label);
        // Each poll runs the services the screen started, which Robolectric only records, so
        // arrival data can load before the row is read again.
        waitFor(() -> {
            fixture.runStartedServices();
            int row = rowOf(list, "1st Ave & Alder St");
            return row >= 0 && ((TextView) list.getChildAt(row).findViewById(android.R.id.text2))
                    .getText().toString().contains(minutes);
        });

        // a tap opens the route at that stop
        int row = rowOf(list, "1st Ave & Alder St");
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent opened = shadowOf(favorites).getNextStartedActivity();
        assertEquals(TransDataContract.Route.buildRouteUri("101"), opened.getData());
        // The intent carries the stop id as an extra along with the route uri, so the route opens
        // at that stop.
        assertEquals(5103, opened.getIntExtra(ArgumentKeys.RouteDetailActivity.STOP_ID, -1));

        // Edit, pick the row, Delete
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After idling, the Edit control is found by its text anywhere in the window, because it
        // is not looked up by id.
        View edit = RiderServiceBinding.findText(favorites.getWindow().getDecorView(), favorites.getString(R.string.favorites_edit));
        assertNotNull(edit);
        edit.performClick();
        row = rowOf(list, "1st Ave & Alder St");
        // In edit mode the same click selects the row instead of opening the route.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RiderServiceBinding.findText(favorites.getWindow().getDecorView(), favorites.getString(R.string.favorites_delete)).performClick();
        // Both the stored favourite and its list row must be gone before the test ends.
        waitFor(() -> TransitFixture.count(TransDataContract.Favorite.CONTENT_URI) == 0
                && rowOf(list, "1st Ave & Alder St") < 0);
    }
}
