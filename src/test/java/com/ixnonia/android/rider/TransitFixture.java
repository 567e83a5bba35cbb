package com.ixnonia.android.rider;

import static com.ixnonia.android.rider.ServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.ixnonia.android.rider.service.RiderService;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.transdata.model.PreferredAgency;
import com.ixnonia.android.transdata.model.Stop;
import com.ixnonia.android.transdata.model.Vehicle;
import com.ixnonia.android.transdata.provider.TransDataContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's data as a rider has it after choosing the "metro" agency: RiderService fills the
 * provider from the replacement server. The same service then answers the screens' bindings and
 * the intents they start, as the system would hand them on.
 */
public class TransitFixture {

    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<RiderService> service;

    /** The number of rows the provider has at the URI. */
    public static int count(Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Loads the agencies, chooses "metro" and waits for its routes; binds the service. */
    public TransitFixture chooseMetro() throws Exception {
        // The first command has start id 1 and the preferred-agency command below has start id 2,
        // so the second is the later start, as the system would number them.
        service = Robolectric.buildService(RiderService.class, RiderServiceHelper.getRefreshAgencyIntent(app))
                .create().startCommand(0, 1);
        // A preferred agency can only be chosen once the agency list has loaded, and the server
        // gives two agencies.
        waitFor(() -> count(TransDataContract.Agency.CONTENT_URI) == 2);
        // PreferredAgency is built from a cursor row, so the choice is made as a one-row cursor
        // with the slug in agency_name; moveToFirst has to come before the constructor reads it.
        MatrixCursor cursor = new MatrixCursor(new String[] {"agency_name", "name"});
        cursor.addRow(new Object[] {"metro", "Cascade Metro Transit"});
        cursor.moveToFirst();
        ArrayList<PreferredAgency> preferred = new ArrayList<>();
        preferred.add(new PreferredAgency(cursor));
        cursor.close();
        service.get().onStartCommand(RiderServiceHelper.updatePreferredAgencyIntent(app, preferred), 0, 2);
        waitFor(() -> count(TransDataContract.Route.CONTENT_URI) == 3
                && count(TransDataContract.Segment.CONTENT_URI) > 0);
        // the service stops itself once no preferred agency needs an update
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // Clears what the setup started, so runStartedServices hands on only the intents started
        // after it.
        shadowOf(app).clearStartedServices();
        // Any screen's bindService gets this same service instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RiderService.class), service.get().onBind(new Intent()));
        return this;
    }

    /** Hands the intents the app started since the last call to the service. */
    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other components are dropped and never run.
            if (new ComponentName(app, RiderService.class).equals(intent.getComponent())) {
                service.get().onStartCommand(intent, 0, 1);
            }
        }
    }

    /**
     * The vehicle in the provider, of those the selection picks, farthest from any stop, so that a
     * tap on it is not one on a stop.
     */
    public static Vehicle awayFromStops(String selection, String... selectionArgs) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<LatLng> stops = new ArrayList<>();
        try (Cursor cursor = resolver.query(TransDataContract.Stop.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                stops.add(new Stop(cursor).getPosition());
            }
        }
        Vehicle best = null;
        // Starting below any distance means the first vehicle always becomes the best. On ties the
        // earlier vehicle is kept. With no vehicle picked, the result is null.
        double bestDistance = -1;
        try (Cursor cursor = resolver.query(TransDataContract.Vehicle.CONTENT_URI, null, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                Vehicle vehicle = new Vehicle(cursor);
                // With no stops, every vehicle stays at Double.MAX_VALUE and the first one read is
                // returned.
                double nearest = Double.MAX_VALUE;
                for (LatLng stop : stops) {
                    nearest = Math.min(nearest, SphericalUtil.computeDistanceBetween(vehicle.getPosition(), stop));
                }
                if (nearest > bestDistance) {
                    bestDistance = nearest;
                    best = vehicle;
                }
            }
        }
        return best;
    }
}
