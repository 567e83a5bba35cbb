/*
 * Tests RiderService in Robolectric, both as a started service and as a bound one, with
 * ServerRule's stub server behind it. The started-service tests build intents with
 * RiderServiceHelper and hand each one to a new service instance through start. They then poll
 * provider contents with waitFor until the data arrives. choosePreferredAgency is the shared
 * setup: it loads the agencies, then picks "metro", after which routes appear. The bound tests get
 * IRiderService through onBind and feed fixes through the shadow LocationManager. The last test
 * checks the repeating alarm set by the boot receiver.
 */
package com.ixnonia.android.rider.service;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static com.ixnonia.android.rider.TransitFixture.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import com.ixnonia.android.rider.ILocationUpdateListener;
import com.ixnonia.android.rider.IRiderService;
import com.ixnonia.android.rider.ServerRule;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.rider.util.receiver.BootBroadcastReceiver;
import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.model.PreferredAgency;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RiderServiceTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * Collects the "name" column of every row into a set, so duplicate names count once and order
     * is ignored.
     */
    private java.util.Set<String> names(Uri uri) {
        java.util.Set<String> names = new java.util.HashSet<>();
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }

    private ServiceController<RiderService> start(Intent intent) {
        // Each call builds a new service instance, creates it and delivers the intent with flags 0
        // and start id 1.
        return Robolectric.buildService(RiderService.class, intent).create().startCommand(0, 1);
    }

    private static ArrayList<PreferredAgency> preferred(String slug) {
        // The cursor has the agency_name and name columns that PreferredAgency(cursor) reads.
        // moveToFirst is needed because a new cursor sits before its first row.
        MatrixCursor cursor = new MatrixCursor(new String[] {"agency_name", "name"});
        cursor.addRow(new Object[] {slug, "Metro Transit"});
        cursor.moveToFirst();
        ArrayList<PreferredAgency> list = new ArrayList<>();
        list.add(new PreferredAgency(cursor));
        return list;
    }

    private void choosePreferredAgency() throws Exception {
        // A first start with no agencies loads them by itself as well.
        start(RiderServiceHelper.getRefreshAgencyIntent(app));
        // "lakeside" is the second agency the stub serves, so seeing it means the agency list has
        // been stored.
        waitFor(() -> names(TransDataContract.Agency.CONTENT_URI).contains("lakeside"));
        start(RiderServiceHelper.updatePreferredAgencyIntent(app, preferred("metro")));
        // Routes appear only after a preferred agency is set, so a nonzero count means that update
        // finished.
        waitFor(() -> count(TransDataContract.Route.CONTENT_URI) > 0);
    }

    @Test
    public void actionsFillTheProviderFromTheServer() throws Exception {
        choosePreferredAgency();
        // After setup: exactly the two agencies, three routes for the chosen agency, and one
        // preferred row.
        assertEquals(java.util.Set.of("metro", "lakeside"), names(TransDataContract.Agency.CONTENT_URI));
        assertEquals(3, count(TransDataContract.Route.CONTENT_URI));
        assertEquals(1, count(TransDataContract.PreferredAgency.CONTENT_URI));

        // Asks for vehicle statuses with null as the second argument, then waits until some
        // vehicle rows exist.
        start(RiderServiceHelper.getRefreshVehicleStatusIntent(app, null));
        waitFor(() -> count(TransDataContract.Vehicle.CONTENT_URI) > 0);

        // The first stop in the provider supplies the stop id used for the arrival prediction
        // request.
        Cursor stop = app.getContentResolver().query(TransDataContract.Stop.CONTENT_URI, null, null, null, null);
        stop.moveToFirst();
        int stopId = stop.getInt(stop.getColumnIndex("stop_id"));
        stop.close();
        start(RiderServiceHelper.getRefreshStopArrivalPredictionIntent(app, stopId));
        waitFor(() -> count(TransDataContract.Arrival.CONTENT_URI) > 0);
    }

    private long newestVehicleTime() {
        Cursor cursor = app.getContentResolver().query(TransDataContract.Vehicle.CONTENT_URI, null, null, null, null);
        // Starting at 0 makes an empty vehicle table return 0.
        long newest = 0;
        while (cursor.moveToNext()) {
            newest = Math.max(newest, cursor.getLong(cursor.getColumnIndex("timestamp")));
        }
        cursor.close();
        return newest;
    }

    @Test
    public void aServerErrorLeavesTheDataAndTheServiceGoesOn() throws Exception {
        choosePreferredAgency();
        start(RiderServiceHelper.getRefreshVehicleStatusIntent(app, null));
        waitFor(() -> count(TransDataContract.Vehicle.CONTENT_URI) > 0);
        final long before = newestVehicleTime();

        // The stub answers the next vehicle status request with HTTP 500. failuresPending reaching
        // 0 shows the request was made.
        server.server.failNext("/3/vehicle_statuses", 500);
        start(RiderServiceHelper.getRefreshVehicleStatusIntent(app, null));
        waitFor(() -> server.server.failuresPending() == 0);
        // The sleep and one extra waitFor pass give the service time to handle the failed
        // response. An unchanged newest timestamp means the error left the stored vehicles as they
        // were.
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(before, newestVehicleTime());

        // A later refresh still succeeds with newer data, so the failure did not stop the service
        // from handling starts.
        start(RiderServiceHelper.getRefreshVehicleStatusIntent(app, null));
        waitFor(() -> newestVehicleTime() > before);
    }

    @Test
    public void boundServiceHandsLocationsToSubscribers() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<RiderService> controller = Robolectric.buildService(RiderService.class).create();
        // The binder from onBind is wrapped through the AIDL stub, so calls go through the same
        // interface clients use.
        IRiderService service = IRiderService.Stub.asInterface(controller.get().onBind(new Intent()));

        // The callback may run on another thread; AtomicReference makes its write visible to the
        // polling thread.
        final AtomicReference<UserLocation> received = new AtomicReference<>();
        service.subscribeToLocationUpdates(new ILocationUpdateListener.Stub() {
            @Override
            public void locationUpdated(UserLocation location) throws RemoteException {
                received.set(location);
            }
        });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.605);
        fix.setLongitude(-122.335);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);

        waitFor(() -> received.get() != null);
        // The latitude of the fix comes back unchanged to within 1e-9 in the UserLocation.
        assertEquals(47.605, received.get().getLatLng().latitude, 1e-9);
        assertNotNull(service.getLastKnownPosition());
    }

    @Test
    public void aRiderJustOutsideASystemsAreaIsOfferedItAsNearest() throws Exception {
        choosePreferredAgency();
        Cursor cursor = app.getContentResolver().query(TransDataContract.Agency.CONTENT_URI, null,
                "name = ?", new String[] {"metro"}, null);
        cursor.moveToFirst();
        Agency metro = new Agency(cursor);
        cursor.close();
        // The agency's area is the box spanned by its two stored corner points.
        LatLngBounds area = new LatLngBounds.Builder()
                .include(metro.getBoundingBoxPtOne()).include(metro.getBoundingBoxPtTwo()).build();
        // 80 km north-west of the area's north-west corner: inside the 50 mile search radius of
        // the area's edges, though farther than that from the line between its two corners.
        LatLng outside = SphericalUtil.computeOffset(
                new LatLng(area.northeast.latitude, area.southwest.longitude), 80000, 315);

        // Permission is granted before the service is created, so it can receive the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IRiderService service = IRiderService.Stub.asInterface(
                Robolectric.buildService(RiderService.class).create().get().onBind(new Intent()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(outside.latitude);
        fix.setLongitude(outside.longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);

        // The service may return null before it has handled the fix, so the poll checks for null
        // first.
        waitFor(() -> service.getNearestAgencies() != null && service.getNearestAgencies().stream()
                .anyMatch(agency -> "metro".equals(agency.getAgencySlug())));
    }

    @Test
    public void bootSetsTheTwelveHourRefreshAlarm() {
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // 43,200,000 ms is 12 × 3,600 × 1,000, twelve hours. The alarm's saved intent must target
        // AlarmReceiver by class name.
        assertEquals(43200000L, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(new ComponentName(app, "com.ixnonia.android.rider.util.receiver.AlarmReceiver"), fired.getComponent());
    }
}
