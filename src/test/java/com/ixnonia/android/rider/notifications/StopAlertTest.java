/*
 * Exercises stop arrival alerts end to end against the stub server that ServerRule holds. Each
 * check covers both the content provider's StopAlert rows and what the stub notify host has
 * registered. Most tests follow one path: openRouteAtAlder starts the route screen with a
 * simulated GPS fix and waits for the nearest stop and the alert button, and useAlertDialog taps
 * through the dialog. After that, waitFor loops call fixture.runStartedServices so that service
 * starts queued by the app actually run. Separate tests cover modifying and cancelling an alert, a
 * push posting a notification, the map's stop drawer, a dialog kept across pause, and purging of
 * rows older than a day.
 */
package com.ixnonia.android.rider.notifications;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonia.android.rider.AppHost;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.TransitFixture;
import com.ixnonia.android.rider.ui.activity.MapActivity;
import com.ixnonia.android.rider.ui.activity.RouteDetailActivity;
import com.ixnonia.android.stubserver.NotifyHost;
import com.ixnonia.android.transdata.model.StopAlert;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StopAlertTest {

    /**
     * server.server gives access to notifyHost, which the tests read to see what the app
     * registered.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private TransitFixture fixture;
    private ActivityController<RouteDetailActivity> route;

    private List<StopAlert> storedAlerts() {
        // Reads every StopAlert row with the contract's projection, so StopAlert(cursor) finds the
        // columns it reads. The cursor is closed on each call because waitFor calls this
        // repeatedly.
        Cursor cursor = app.getContentResolver().query(TransDataContract.StopAlert.CONTENT_URI,
                TransDataContract.StopAlert.StopAlertProjections.PROJECTION_LIST, null, null, null);
        List<StopAlert> alerts = new ArrayList<>();
        while (cursor.moveToNext()) {
            alerts.add(new StopAlert(cursor));
        }
        cursor.close();
        return alerts;
    }

    @Before
    public void fillProviderAndBindService() throws Exception {
        // Location permission is granted before any activity starts, so the screen can receive the
        // simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new fixture is made for each test; its runStartedServices is what the waits below
        // call.
        fixture = new TransitFixture().chooseMetro();
    }

    /** Opens route 101 standing by 1st Ave & Alder St (5103) and waits for its alert button. */
    private RouteDetailActivity openRouteAtAlder() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, TransDataContract.Route.buildRouteUri("101"));
        // The route is given twice, as the data URI and as the integer ROUTE_ID extra 101.
        intent.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, 101);
        route = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup();
        RouteDetailActivity activity = route.get();
        // This fix, accurate to 5 m and stamped now, places the rider so that the screen's nearest
        // stop becomes 1st Ave & Alder St. The tests check that stop as id 5103.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6098);
        fix.setLongitude(-122.3401);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        TextView stopName = activity.findViewById(R.id.stop_name);
        View alertButton = activity.findViewById(R.id.set_alert_button);
        // The stop name and the button's visibility depend on data loaded by services, so each
        // poll first runs any service starts that are queued.
        waitFor(() -> {
            fixture.runStartedServices();
            return stopName.getText().toString().equals("1st Ave & Alder St")
                    && alertButton.getVisibility() == View.VISIBLE;
        });
        return activity;
    }

    /** Taps the alert button, picks the minutes if given and taps the dialog button. */
    private void useAlertDialog(RouteDetailActivity activity, int minutesButton, int dialogButton) {
        activity.findViewById(R.id.set_alert_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passing 0 skips choosing minutes; the cancel test uses this because it only presses the
        // neutral button.
        if (minutesButton != 0) {
            dialog.findViewById(minutesButton).performClick();
        }
        dialog.getButton(dialogButton).performClick();
    }

    private void setTenMinuteAlert() throws Exception {
        useAlertDialog(openRouteAtAlder(), R.id.stop_alert_time_10_min, DialogInterface.BUTTON_POSITIVE);
        // Exactly one stored row marks the point where the service has finished handling the new
        // alert.
        waitFor(() -> {
            fixture.runStartedServices();
            return storedAlerts().size() == 1;
        });
    }

    @Test
    public void settingAnAlertRegistersItAndStoresItsRequestId() throws Exception {
        setTenMinuteAlert();

        List<NotifyHost.Alert> registered = server.server.notifyHost.alerts();
        // Exactly one registration exists on the stub. It carries route 101, stop 5103 and 10
        // minutes, plus the device's Firebase token as the registration id.
        assertEquals(1, registered.size());
        NotifyHost.Alert onServer = registered.get(0);
        assertEquals(101, onServer.routeId);
        assertEquals(5103, onServer.stopId);
        assertEquals(10, onServer.minutes);
        assertEquals(FirebaseMessaging.getInstance(app).getToken(), onServer.registrationId);
        StopAlert stored = storedAlerts().get(0);
        // The request id returned by the server is stored with the row. The modify and cancel
        // tests use it to tell the old registration from a new one.
        assertEquals(onServer.requestId, stored.getRequestId());
        assertEquals(10, stored.getAlertTime());
    }

    @Test
    public void anAlertDialogOpenWhenTheScreenPausesIsShownOnceWhenItResumes() throws Exception {
        // The dialog is opened, then the screen is paused and resumed. waitFor(() -> true) gives
        // one polling pass so queued work runs. Exactly one showing dialog means the resume
        // neither dropped nor duplicated it.
        openRouteAtAlder().findViewById(R.id.set_alert_button).performClick();
        route.pause().resume();
        waitFor(() -> true);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void anAlertSetFromTheMapsStopDrawerNamesTheStop() throws Exception {
        AppHost host = new AppHost();
        MapActivity map = host.launchMapOnNearestStop();
        TextView stopName = map.findViewById(R.id.stop_name);
        ListView drawer = map.findViewById(R.id.stop_list);
        // A one-element array lets the lambda set the found button, since a lambda cannot assign a
        // local variable.
        View[] alertButton = new View[1];
        // The drawer's rows may not exist yet, so the test polls its children until one has an
        // alert button.
        host.waitFor(() -> {
            for (int i = 0; i < drawer.getChildCount() && alertButton[0] == null; i++) {
                alertButton[0] = drawer.getChildAt(i).findViewById(R.id.alert_button);
            }
            return alertButton[0] != null;
        });

        alertButton[0].performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString();
        // The dialog text must end with " arrives at " followed by the stop name the map shows and
        // a full stop.
        assertTrue(text, text.endsWith(" arrives at " + stopName.getText() + "."));
        dialog.findViewById(R.id.stop_alert_time_10_min).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> storedAlerts().size() == 1);
        // The stop name stored with the alert must match the name shown on the map.
        assertEquals(stopName.getText().toString(), storedAlerts().get(0).getStopDisplayName());
    }

    @Test
    public void modifyingAnAlertRegistersTheNewMinutesInsteadOfTheOld() throws Exception {
        setTenMinuteAlert();
        String oldRequest = storedAlerts().get(0).getRequestId();

        RouteDetailActivity activity = openRouteAtAlder();
        TextView alertButton = activity.findViewById(R.id.set_alert_button);
        // The button switches to the modify label only once the screen has loaded the stored
        // alert. Waiting for it means the next dialog acts on that alert.
        waitFor(() -> alertButton.getText().toString().equals(activity.getString(R.string.route_detail_modify_alert)));
        useAlertDialog(activity, R.id.stop_alert_time_20_min, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> {
            fixture.runStartedServices();
            List<StopAlert> stored = storedAlerts();
            // Success is still one row but with a new request id; a second row would mean the
            // change was added instead of replacing the old alert.
            return stored.size() == 1 && !stored.get(0).getRequestId().equals(oldRequest);
        });

        List<NotifyHost.Alert> registered = server.server.notifyHost.alerts();
        // A single registration with 20 minutes shows the server dropped the old 10-minute one
        // rather than keeping both.
        assertEquals(1, registered.size());
        assertEquals(20, registered.get(0).minutes);
        assertEquals(registered.get(0).requestId, storedAlerts().get(0).getRequestId());
    }

    @Test
    public void cancellingAnAlertRemovesItFromTheServerAndTheApp() throws Exception {
        setTenMinuteAlert();

        RouteDetailActivity activity = openRouteAtAlder();
        TextView alertButton = activity.findViewById(R.id.set_alert_button);
        waitFor(() -> alertButton.getText().toString().equals(activity.getString(R.string.route_detail_modify_alert)));
        // Passing 0 skips the minutes choice; the neutral button cancels the existing alert.
        useAlertDialog(activity, 0, DialogInterface.BUTTON_NEUTRAL);
        waitFor(() -> {
            fixture.runStartedServices();
            return storedAlerts().isEmpty();
        });
        assertTrue(server.server.notifyHost.alerts().isEmpty());
    }

    @Test
    public void aPushForAnAlertPostsANotificationWithItsStopAndRoute() throws Exception {
        setTenMinuteAlert();
        NotifyHost.Alert onServer = server.server.notifyHost.alerts().get(0);

        // as the push host sends it when a vehicle is the alert's minutes away
        FirebaseNotificationService push = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        // The payload's stop_id and route_id are strings built from the stub's registration, so
        // they match the alert set above.
        push.onMessageReceived(new RemoteMessage(Map.of(
                "alert", "Route 1 arrives at 1st Ave & Alder St in 10 minutes",
                "stop_id", String.valueOf(onServer.stopId),
                "route_id", String.valueOf(onServer.routeId))));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The notification goes on the stop alert channel, and its content text is the alert
        // string unchanged.
        assertEquals(NotificationChannelUtil.STOP_ALERT_NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("Route 1 arrives at 1st Ave & Alder St in 10 minutes",
                shadowOf(notification).getContentText().toString());
        // The content PendingIntent opens the route screen for route 101 at stop 5103. The default
        // of -1 makes a missing extra fail.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RouteDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(101, opens.getIntExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, -1));
        assertEquals(5103, opens.getIntExtra(ArgumentKeys.RouteDetailActivity.STOP_ID, -1));
        // After handling the push, the app marks the stored alert inactive.
        waitFor(() -> !storedAlerts().get(0).isActive());
    }

    @Test
    public void anAlertAddedADayAgoIsPurgedWhenAScreenResumes() throws Exception {
        // Two active alerts at the same stop: route 101 added 25 hours ago (90,000,000 ms) and
        // route 102 added one hour ago. The L suffix keeps the millisecond product in long
        // arithmetic.
        StopAlert old = new StopAlert("metro", 101, 5103).setActive(true).setAlertTime(10)
                .setStopDisplayName("1st Ave & Alder St").setRouteDisplayName("1")
                .setAddedTimestamp(System.currentTimeMillis() - 25 * 3600 * 1000L);
        StopAlert recent = new StopAlert("metro", 102, 5103).setActive(true).setAlertTime(10)
                .setStopDisplayName("1st Ave & Alder St").setRouteDisplayName("8")
                .setAddedTimestamp(System.currentTimeMillis() - 3600 * 1000L);
        app.getContentResolver().insert(TransDataContract.StopAlert.CONTENT_URI, old.toContentValues());
        app.getContentResolver().insert(TransDataContract.StopAlert.CONTENT_URI, recent.toContentValues());

        // Opening the route screen is what triggers the purge. Only the hour-old alert for route
        // 102 should remain.
        openRouteAtAlder();
        waitFor(() -> {
            fixture.runStartedServices();
            return storedAlerts().size() == 1;
        });
        assertEquals(102, storedAlerts().get(0).getRouteId());
    }
}
