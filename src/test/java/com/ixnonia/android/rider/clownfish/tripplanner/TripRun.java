package com.ixnonia.android.rider.clownfish.tripplanner;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixnonia.android.rider.IRiderService;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.clownfish.tripplanner.details.TripPlannerDetailsActivity;
import com.ixnonia.android.rider.db.TripPlannerDatabase;
import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.service.RiderService;
import com.ixnonia.android.rider.util.DateTypeAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Runs the trip planner as a rider does: a bound RiderService that knows where the rider is, a
 * destination typed on the planner, and the details screen the plan opens.
 */
public final class TripRun {

    /** Where the rider stands: by 1st Ave & Harbor Way, a stop of metro's routes 1 and 1R. */
    public static final double LATITUDE = 47.6020;
    public static final double LONGITUDE = -122.3405;

    /**
     * Android's Geocoder answering the blocking lookup by name, which the planner uses, from the
     * places a test gives. Robolectric's own shadow answers only Android 13's listener lookup, and
     * only for the Geocoder instance a test holds, while the planner makes its own.
     */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
        }
    }

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .create();

    private TripRun() {
    }

    /** The databases the screens keep the plan and the Uber state in, read as the app reads them. */
    public static TripPlannerDatabase tripDatabase() {
        return new TripPlannerDatabase(RuntimeEnvironment.getApplication(), GSON);
    }

    public static UberDatabase uberDatabase() {
        return new UberDatabase(RuntimeEnvironment.getApplication(), GSON);
    }

    /** The geocoder finds the place, or nothing when place is null. */
    public static void geocoderFinds(String line, double latitude, double longitude) {
        ShadowPlaceGeocoder.places.clear();
        if (line != null) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, line);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            ShadowPlaceGeocoder.places.add(address);
        }
    }

    /** Binds every screen to a running RiderService that has a fix at the rider's position. */
    public static void riderServiceWithPosition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        RiderService service = Robolectric.buildService(RiderService.class).create().get();
        IRiderService binder = IRiderService.Stub.asInterface(service.onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RiderService.class), binder.asBinder());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        waitFor(() -> binder.getLastKnownPosition() != null);
    }

    /** Types the destination on the planner and returns the screen the plan opens. */
    public static Intent planTo(Activity planner, String destination) throws Exception {
        planner.findViewById(R.id.enter_your_destination).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(destination);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(planner).peekNextStartedActivity() != null);
        return shadowOf(planner).getNextStartedActivity();
    }

    /** Opens the planner, plans to a place by 12th Ave and opens the details screen it asks for. */
    public static ActivityController<TripPlannerDetailsActivity> plannedTrip() throws Exception {
        riderServiceWithPosition();
        geocoderFinds("Market St & 12th Ave", 47.6127, -122.3175);
        Activity planner = Robolectric.buildActivity(TripPlannerActivity.class).setup().get();
        waitFor(() -> true);
        Intent details = planTo(planner, "Market and 12th");
        return Robolectric.buildActivity(TripPlannerDetailsActivity.class, details).setup();
    }

    /** The text views under root whose text contains the given text, in layout order. */
    public static List<TextView> textViews(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(textViews(group.getChildAt(i), text));
            }
        }
        return found;
    }

    /** Whether the screen shows the text anywhere in its window, e.g. in a snackbar. */
    public static boolean shows(Activity activity, String text) {
        return !textViews(activity.getWindow().getDecorView(), text).isEmpty();
    }
}
