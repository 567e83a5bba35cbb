/*
 * Turns background location tracking on or off and logs the fixes it delivers. Boot,
 * package-replaced, app-start and opt-in-change broadcasts build a GoogleApiClient and connect it.
 * When a location permission is granted, onConnected either requests batched fused updates and
 * schedules the periodic upload job, or removes those updates and cancels the job, depending on
 * the opt-in preference. The updates come back as LOCATION_UPDATED broadcasts to this receiver.
 * Each such broadcast saves the newest fix and the receive time in preferences and bulk-inserts
 * every fix into the traveler content provider.
 */
package com.ixnonia.android.rider.util.receiver;

import android.Manifest;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.ixnonia.android.rider.service.TravelerUploadJobService;
import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.PlayServicesHelper;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.transdata.provider.TravelerContract;
import com.ixnonia.android.transdata.util.BatchInsertHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationReceiver extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = LocationReceiver.class.getSimpleName();

    /**
     * Action of the PendingIntent through which fused location results are delivered back to this
     * receiver.
     */
    public static final String LOCATION_UPDATED = "com.ixnonia.android.rider.action.LOCATION_UPDATED";
    public static final String APPLICATION_STARTED = "com.ixnonia.android.rider.action.APPLICATION_STARTED";
    public static final String TRAVELER_OPT_IN_CHANGED = "com.ixnonia.android.rider.action.TRAVELER_OPT_IN_CHANGED";

    /**
     * Written into the "state" column of every logged location row.
     */
    public static final String BACKGROUND = "background";

    // Specify the fastest an app will ever be allowed to request location fixes, beyond which requests will be throttled by the system.
    private static final long FASTEST_INTERVAL_MS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Fixes are requested about every 5 minutes but may be held for up to 2 hours. A single
     * delivery can therefore carry roughly 120 / 5 = 24 fixes.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);
    private static final long MAX_WAIT_TIME_MS = TimeUnit.HOURS.toMillis(2);

    // Minimum distance (in meters) the device must move horizontally (relative to forces exerted by gravity) before notifying a location update.
    // Allows us to only update if the device is moving a substantial distance.
    private static final float SMALLEST_DISPLACEMENT_METERS = 500;

    // The logged locations and events are uploaded by TravelerUploadJobService while opted in.
    private static final int TRAVELER_UPLOAD_JOB_ID = 1;
    /**
     * 12 hours is 43,200,000 ms, the period given to the upload job.
     */
    private static final long UPLOAD_INTERVAL_MS = TimeUnit.HOURS.toMillis(12);

    /**
     * Set by initLocationTracking and read back in onConnected to obtain the context. Each init
     * replaces it.
     */
    private GoogleApiClient client;
    private DeviceId deviceId;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Created once per receiver instance, from the application context.
        if (deviceId == null) {
            deviceId = new DeviceId(context.getApplicationContext());
        }

        switch (intent.getAction()) {
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                // Handle app upgrade / device power on...
            case APPLICATION_STARTED:
                // Start (or stop) location tracking...
            case TRAVELER_OPT_IN_CHANGED:
                // Handle opt-in setting change
                initLocationTracking(context);
                break;
            case LOCATION_UPDATED:
                // Handle the location update...
                processLocationUpdate(context, intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The client's context is used for the permission check, the opt-in preference and the
        // JobScheduler.
        Context context = client.getContext();

        // With neither location permission granted nothing changes: updates are not requested or
        // removed, and the job is left as it was.
        if (hasLocationPermission(context)) {
            // The same component, action and request code give a matching PendingIntent every
            // time. This lets removeLocationUpdates find the registration made earlier.
            PendingIntent pendingIntent = createLocationUpdateIntent(context);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (isOptedInToTraveler(context)) {
                LocationRequest request = createLocationRequest();
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, pendingIntent);
                jobScheduler.schedule(createUploadJob(context));
            } else {
                LocationServices.FusedLocationApi.removeLocationUpdates(client, pendingIntent);
                // Cancels by the same id used when scheduling, which stops the periodic upload.
                jobScheduler.cancel(TRAVELER_UPLOAD_JOB_ID);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Noop
    }

    // Private Helpers

    private void initLocationTracking(Context context) {
        // Without Play services no client is built, so tracking stays in whatever state it was.
        if (PlayServicesHelper.isPlayServicesAvailable(context)) {
            client = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();

            // Connecting is asynchronous; the work continues in onConnected, because this receiver
            // is registered as the callback.
            client.connect();
        }
    }

    private void processLocationUpdate(Context context, Intent intent) {
        // Broadcasts that carry no location result are ignored.
        if (LocationResult.hasResult(intent)) {
            // This is the time the broadcast was received, not the time of any fix.
            Date date = new Date();

            LocationResult locationResult = LocationResult.extractResult(intent);
            if (locationResult != null) {
                List<Location> locations = locationResult.getLocations();

                if (locations != null && !locations.isEmpty()) {
                    // The most recent location is kept in preferences; all locations are logged below.
                    Location lastLocation = locations.get(locations.size() - 1);

                    // Store Last Seen Traveler Location Timestamp
                    PreferenceHelper.updateLongPreference(context,
                        "last_seen_traveler_timestamp",
                        date.getTime()
                    );

                    // Store Last Logged Location Lat/Lng
                    PreferenceHelper.updateFloatPreference(context,
                        "last_logged_location_lat",
                        (float) lastLocation.getLatitude()
                    );

                    PreferenceHelper.updateFloatPreference(context,
                        "last_logged_location_lng",
                        (float) lastLocation.getLongitude()
                    );

                    // Rows are written only when a device id is available, but the preferences
                    // above are updated either way.
                    String uuid = deviceId.getId();

                    if (!TextUtils.isEmpty(uuid)) {
                        writeTravelerLog(context, uuid, locations);
                    }
                }
            }
        }
    }

    private boolean hasLocationPermission(Context context) {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A missing preference counts as not opted in, as the settings screen shows it.
     */
    private boolean isOptedInToTraveler(Context context) {
        return PreferenceHelper.getBooleanPreference(context.getApplicationContext(),
            "transit_opt_in",
            false
        );
    }

    private LocationRequest createLocationRequest() {
        // Asks for balanced accuracy with updates only after 500 m of movement. Updates come about
        // every 5 minutes, never faster than 15 seconds, and are batched for up to 2 hours.
        return LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setSmallestDisplacement(SMALLEST_DISPLACEMENT_METERS)
            .setFastestInterval(FASTEST_INTERVAL_MS)
            .setInterval(UPDATE_INTERVAL_MS)
            .setMaxWaitTime(MAX_WAIT_TIME_MS);
    }

    /**
     * Scheduling it again under the same id replaces the earlier job, so every setup keeps one.
     */
    private JobInfo createUploadJob(Context context) {
        // Runs TravelerUploadJobService every 12 hours whenever any network is available.
        return new JobInfo.Builder(TRAVELER_UPLOAD_JOB_ID, new ComponentName(context, TravelerUploadJobService.class))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPeriodic(UPLOAD_INTERVAL_MS)
            .build();
    }

    private PendingIntent createLocationUpdateIntent(Context context) {
        Intent intent = new Intent(context, LocationReceiver.class)
            .setAction(LOCATION_UPDATED);
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent under request code 0, refreshing its
        // extras instead of creating another.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void writeTravelerLog(Context context, String uuid, List<Location> locations) {
        final List<ContentValues> inserts = new ArrayList<>();
        // One row per fix, in the order the result lists them.
        for (int i = 0, size = locations.size(); i < size; i++) {
            Location location = locations.get(i);

            ContentValues insert = new ContentValues();
            insert.put("device_id", uuid);
            insert.put("latitude", location.getLatitude());
            insert.put("longitude", location.getLongitude());
            // Fix time in seconds; for example, 1,500,000,000,123 ms becomes 1,500,000,000.
            insert.put("timestamp", location.getTime() / 1000L);
            // Accuracy in meters and speed in meters per second, as reported by Location.
            insert.put("horizontal_accuracy", location.getAccuracy());
            insert.put("speed", location.getSpeed());

            insert.put("state", BACKGROUND);

            inserts.add(insert);
        }
        try {
            // All rows go to the provider in one batch call.
            BatchInsertHelper.insertValues(context.getContentResolver(), inserts, TravelerContract.Traveler.CONTENT_URI);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
            // Possible Race condition http://crashes.to/s/78a35de09e2
            Crashlytics.log("Possible race condition in the Android SDK locating the associated ContentProvider. " +
                    "http://crashes.to/s/78a35de09e2");
            Crashlytics.logException(e);
        }
    }
}
