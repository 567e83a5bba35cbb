package com.ixnonia.android.rider.clownfish.tripplanner;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.clownfish.tripplanner.details.GestureStealingSupportMapView;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsActivity;
import com.ixnonia.android.rider.db.TripPlannerDatabase;
import com.ixnonia.android.rider.dto.get.tripplan.Leg;
import com.ixnonia.android.rider.dto.get.tripplan.Mode;
import com.ixnonia.android.rider.dto.get.tripplan.Result;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TripRun.ShadowPlaceGeocoder.class)
public class TripPlannerTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private TripPlannerDatabase database() {
        return TripRun.tripDatabase();
    }

    @Test
    public void plansFromThePositionAndTheDetailsShowTheLegsAgainFromSeeLastTrip() throws Exception {
        TripRun.riderServiceWithPosition();
        TripRun.geocoderFinds("Market St & 12th Ave", 47.6127, -122.3175);
        Activity planner = Robolectric.buildActivity(TripPlannerActivity.class).setup().get();
        waitFor(() -> true);
        assertEquals(View.GONE, planner.findViewById(R.id.see_last_trip).getVisibility());

        Intent opened = TripRun.planTo(planner, "Market and 12th");
        assertEquals(TripPlannerDetailsActivity.class.getName(), opened.getComponent().getClassName());
        Result first = database().getLastTripPlan().results[0];
        assertEquals("Market and 12th", database().getLastDestination());

        Activity details = Robolectric.buildActivity(TripPlannerDetailsActivity.class, opened).setup().get();
        assertEquals("Current location", ((TextView) details.findViewById(R.id.trip_planner_details_from)).getText().toString());
        assertEquals("Market and 12th", ((TextView) details.findViewById(R.id.trip_planner_details_to)).getText().toString());
        ViewGroup legs = details.findViewById(R.id.trip_legs_container);
        assertEquals(first.legs.length + 1, legs.getChildCount()); // and the arrival
        for (Leg leg : first.legs) {
            if (leg.mode == Mode.transit) {
                assertFalse(TripRun.textViews(legs, "at " + leg.departure.stopName).isEmpty());
            }
        }
        assertFalse(TripRun.textViews(details.findViewById(R.id.trip_details_container), "$2.50").isEmpty());
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((GestureStealingSupportMapView) details.findViewById(R.id.gesture_stealing_support_map))
                .getSupportMapFragment().getMapAsync(map::set);
        waitFor(() -> map.get() != null);
        assertEquals(first.legs.length, map.get().getPolylines().size());

        View seeLastTrip = planner.findViewById(R.id.see_last_trip);
        assertEquals(View.VISIBLE, seeLastTrip.getVisibility());
        seeLastTrip.performClick();
        assertEquals(TripPlannerDetailsActivity.class.getName(),
                shadowOf(planner).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDestinationTheGeocoderCannotFindIsToldAndNothingIsPlanned() throws Exception {
        TripRun.riderServiceWithPosition();
        TripRun.geocoderFinds(null, 0, 0);
        Activity planner = Robolectric.buildActivity(TripPlannerActivity.class).setup().get();
        waitFor(() -> true);
        planner.findViewById(R.id.enter_your_destination).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText("Nowhere");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> TripRun.shows(planner, "Unable to find that destination"));
        assertNull(shadowOf(planner).getNextStartedActivity());
        assertNull(database().getLastTripPlan());
        assertTrue(planner.findViewById(R.id.enter_your_destination).isEnabled());
    }
}
