package com.ixnonia.android.rider;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import com.ixnonia.android.rider.service.RiderService;
import com.ixnonia.android.rider.ui.activity.GPFCheckActivity;
import com.ixnonia.android.rider.ui.activity.MapActivity;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.transdata.model.PreferredAgency;
import com.ixnonia.android.transdata.model.PreferredRoute;
import com.ixnonia.android.transdata.model.Route;
import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transmap.ui.fragment.TransitMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What Android does for the app when it runs under Robolectric: binds RiderService for the screens
 * that ask for it, hands it the intents started for it, starts the activity an intent names and
 * feeds positions. Each step runs the main looper with its clock moving on with real time.
 */
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RiderService> service;
    private int startId;

    /**
     * RiderService as the system runs it: one instance, created when it is first started or an
     * activity that binds it starts.
     */
    private ServiceController<RiderService> service() {
        // Created only once; later starts and binds all reach this instance, as on a device.
        if (service == null) {
            service = Robolectric.buildService(RiderService.class).create();
            // The binder is taken once, from an empty intent, and handed to every bind of
            // RiderService.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, RiderService.class), service.get().onBind(new Intent()));
        }
        return service;
    }

    /** Runs the looper for the given time, handing RiderService the intents started for it. */
    public void run(long millis) throws Exception {
        // Always runs at least one step, even for zero millis.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds; fails after twenty seconds. */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so a true result on the last step still
        // passes; one that is already true still costs a step.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
        }
    }

    private void step() throws Exception {
        // Runs the main-looper tasks due in the next 20 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent started;
        // Drains the queue until it is empty, so services started by a command are handled in the
        // same step.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services are taken off the queue and dropped.
            if (RiderService.class.getName().equals(started.getComponent().getClassName())) {
                // startId grows by one per command across the whole host; the flags are always 0.
                service().withIntent(started).startCommand(0, ++startId);
            }
        }
        // The real sleep lets background threads progress and keeps wall time in pace with the
        // looper's clock.
        Thread.sleep(20);
    }

    /** A position from the GPS, as the Play services stand-in hands it on. */
    public void location(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // 5 m accuracy and the current time make it a fresh, precise GPS fix.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /**
     * Starts the activity the intent resolves to, as the system would for startActivity; fails
     * when no activity of the app takes it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // Resolving first makes an unmatched intent fail before the service is created.
        Class<T> type = (Class<T>) Class.forName(resolve(intent));
        // The service exists before setup, so a bind in onCreate or onStart finds its binder.
        service();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The class of the app's activity the intent starts, found as the system finds it: by the
     * manifest's filters, with the type of a content URI asked from its provider.
     */
    public String resolve(Intent intent) {
        // Works on a copy: the activity still gets the caller's intent as it was.
        Intent typed = new Intent(intent);
        // An explicit type wins; otherwise a content URI's type comes from its provider, which
        // filters on MIME type need in order to match.
        if (typed.getType() == null && typed.getData() != null) {
            typed.setDataAndType(typed.getData(), typed.resolveType(app));
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(typed, 0);
        if (info == null) {
            throw new AssertionError("no activity for " + intent);
        }
        return info.activityInfo.name;
    }

    /**
     * What a rider who chose Cascade Metro and all its routes on an earlier start leaves: the
     * permissions granted and the provider filled through RiderService.
     */
    public void returningRider() throws Exception {
        // Both permissions are granted before any service work, so nothing waits on a request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.startService(RiderServiceHelper.getRefreshAgencyIntent(app));
        // Exactly two agency rows must be stored before one is chosen.
        waitFor(() -> rows(TransDataContract.Agency.CONTENT_URI, null).size() == 2);
        ArrayList<PreferredAgency> agencies = new ArrayList<>();
        agencies.add(new PreferredAgency("metro", "Cascade Metro Transit"));
        // Routes arrive only after the agency is chosen, so the next wait is for the first route
        // row.
        app.startService(RiderServiceHelper.updatePreferredAgencyIntent(app, agencies));
        waitFor(() -> !rows(TransDataContract.Route.CONTENT_URI, "route_id").isEmpty());
        ArrayList<PreferredRoute> routes = new ArrayList<>();
        // Every stored route becomes preferred; the stored colour has no '#', hence the prefix for
        // parseColor.
        try (Cursor cursor = app.getContentResolver().query(TransDataContract.Route.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Route route = new Route(cursor);
                PreferredRoute preferred = new PreferredRoute("metro", route.getRouteId());
                preferred.setRouteName(route.getLongName());
                preferred.setRouteShortName(route.getShortName());
                preferred.setRouteColor(Color.parseColor("#" + route.getColor()));
                routes.add(preferred);
            }
        }
        app.startService(RiderServiceHelper.updatePreferredRouteIntent(app, routes,
                new ArrayList<>(Arrays.asList("metro"))));
        // Done when the preferred rows match the list built above, one for each route.
        waitFor(() -> rows(TransDataContract.PreferredRoute.CONTENT_URI, null).size() == routes.size());
    }

    /**
     * A returning rider, whose phone knows where it is, opens the app from the launcher: the gate
     * lets them through to the map, which opens on the stop nearest them; the offers are declined.
     */
    public MapActivity launchMapOnNearestStop() throws Exception {
        MapActivity map = launchMap();
        // The stop name showing means the map has opened on a stop.
        waitFor(() -> map.findViewById(R.id.stop_name).isShown());
        declineOffers(map);
        return map;
    }

    /** The same up to the map's start. */
    public MapActivity launchMap() throws Exception {
        returningRider();
        // The fix is delivered before the launcher intent, so the map already has a position when
        // it starts.
        location(47.605, -122.335);
        run(200);
        ActivityController<GPFCheckActivity> gate = start(launcher());
        // The gate is given no permission prompt here, because returningRider granted them.
        return this.<MapActivity>next(gate.get()).get();
    }

    /** The values of a column in the provider's rows (their count when the column is null). */
    public List<String> rows(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(column == null ? "" : cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        return values;
    }

    /** The launcher's intent, as the home screen sends it. */
    public Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The map the activity's TransitMapFragment shows. */
    public static GoogleMap map(Activity activity) throws Exception {
        // Finds the fragment by its simple class name as tag and reads a private field by name;
        // renaming that field breaks this only when it runs.
        TransitMapFragment fragment = (TransitMapFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(TransitMapFragment.class.getSimpleName());
        Field field = TransitMapFragment.class.getDeclaredField("mGoogleMap");
        field.setAccessible(true);
        return (GoogleMap) field.get(fragment);
    }

    /** A finger's tap on the map at the given place, through the activity's window. */
    public static void tapMap(Activity activity, LatLng place) throws Exception {
        // The projection gives a point within the map view; adding the view's window offset turns
        // it into a point on the decor view.
        Point point = map(activity).getProjection().toScreenLocation(place);
        int[] origin = new int[2];
        activity.findViewById(com.ixnonia.android.transmap.R.id.map_frame).getLocationInWindow(origin);
        tap(activity.getWindow().getDecorView(), origin[0] + point.x, origin[1] + point.y);
    }

    /**
     * What a rider does with what the map offers on its first showing of a system: declines the
     * update offer (waiting a moment for it) and taps away the trip planner's hint.
     */
    public void declineOffers(Activity activity) throws Exception {
        // Waits 1.5 s for the update offer to appear, then declines every AlertDialog still
        // showing, not just that one.
        run(1500);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the last, top-most child of the content view is checked; if it is not a
        // ShowcaseView nothing is tapped.
        View hint = content.getChildAt(content.getChildCount() - 1);
        if (hint instanceof ShowcaseView) {
            tap(hint, hint.getWidth() / 2, hint.getHeight() / 2);
            waitFor(() -> !hint.isShown());
        }
    }

    /** A finger's tap on the view at the given point of it. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events are delivered at once; the 50 ms only sets the up event's time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Starts the next activity the given one asked for. */
    public <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        // Takes the intent off the queue, so each started activity is handed on only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from);
        }
        return start(intent);
    }
}
