/*
 * Bundles per-activity chores: lifecycle handling, persistence of favorites and stop alerts,
 * network and GPS checks, and nearest-stop and nearest-agency lookups. The host activity forwards
 * onCreate, onResume, onPause, menu events and state saving to it. The activity is held only
 * weakly, so each method re-reads it and skips its work when it is gone. Favorite and alert
 * changes run in AsyncTasks that update preferences, log a traveler event and then write to the
 * content provider or start a service. The no-network dialog flag is shared by onResume, the
 * dialog's click handler, the UI handler and the saved-state bundle. onResume must run before any
 * dialog is shown, because it creates the handler the dialog reports back to.
 */
package com.ixnonia.android.rider.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;
import com.ixnonia.android.rider.ui.dialog.DialogHelper;
import com.ixnonia.android.rider.ui.dialog.RiderDialogFragment;
import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.model.Stop;
import com.ixnonia.android.transdata.model.StopAlert;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * There is one instance per Dagger graph. It is built from the activity-qualified Context, a plain
 * Activity, a LegacyBaseActivity and the location preferences.
 */
@Singleton
public class ActivityHelper {
    // logging
    public static final String TAG = ActivityHelper.class.getSimpleName();

    // protected handlers and services
    protected Handler mUiThreadHandle;
    /**
     * Set in onCreate from the activity's vibrator service and used for the short buzz when the
     * home button is pressed.
     */
    protected Vibrator mVib;

    // last seen dirty
    protected boolean mDirtyOptOut = false;

    // activities and action menu settings
    protected Menu mMenu = null;
    /**
     * A weak reference keeps this helper from holding the activity reachable. Every use calls
     * get() and skips the work when it returns null.
     */
    protected WeakReference<LegacyBaseActivity> activityReference;
    // time constants
    public static final long TWELVE_HOUR_INTERVAL = 43200000;
    /**
     * 5 minutes × 60 s × 1000 ms = 300000 ms.
     */
    public static final long FIVE_MIN_INTERVAL = 300000;
    protected static final int MILLISECONDS_PER_SECOND = 1000;
    protected static final int FIVE_MIN_IN_SECONDS = 300;
    protected static final int ONE_HOUR_IN_SECONDS = 3600;

    // dialog for no network connection
    protected boolean mNoNetworkDialogOpen = false;

    // Response code for network connection
    public static final int RESPONSE_CODE_NETWORK_CONNECTION = 484;

    // global shared preference changed listener
    protected SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                // Turns a preference change into an "update_shared_preference" broadcast that
                // carries the key and its new value. A broadcast is sent only while the activity
                // is still alive.
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    Activity activityRef = activityReference.get();
                    if (activityRef != null) {
                        Intent broadcastIntentUpdatePreference = new Intent("update_shared_preference");
                        broadcastIntentUpdatePreference.putExtra("key", key);
                        // Each recognized key is read with the getter for its stored type; reading
                        // with a different getter would throw ClassCastException. For example, a
                        // change to distance_unit goes out as an int, and -1 is used if the key is
                        // missing.
                        if(key.compareTo("distance_unit") == 0 ||
                                key.compareTo("find_nearest_radius") == 0) {
                            // special case for units or nearest radius
                            broadcastIntentUpdatePreference.putExtra("value", sharedPreferences.getInt(key, -1));
                        }
                        // special case for nearest agency
                        if(key.compareTo("nearest_agency") == 0) {
                            // nearest_agency is sent as a String, or null when the preference has
                            // been removed.
                            broadcastIntentUpdatePreference.putExtra("value", sharedPreferences.getString(key, null));
                        }
                        // boolean preferences
                        if (locationPreference.isLocationPreferenceKey(key) || key.compareTo("transit_opt_in") == 0) {
                            // Location keys and transit_opt_in are sent as booleans, defaulting to
                            // false.
                            broadcastIntentUpdatePreference.putExtra("value", sharedPreferences.getBoolean(key, false));
                        }

                        // Keys that match none of the cases above never receive a "value" extra,
                        // so no broadcast is sent for them.
                        if(broadcastIntentUpdatePreference.hasExtra("value")) {
                            activityRef.sendBroadcast(broadcastIntentUpdatePreference);
                        }
                    }
                }

            };
    private final Context context;
    private final Activity activity;
    private final LocationPreference locationPreference;
    /**
     * Holds the most recent no-network dialog. onPause dismisses it and clears this reference.
     */
    RiderDialogFragment mCurrentDialog = null;

    /**
     * The context and plain activity are kept strongly. Only the LegacyBaseActivity is wrapped in
     * a WeakReference.
     */
    @Inject
    public ActivityHelper(@ForActivity Context context, Activity activity, LegacyBaseActivity legacyBaseActivity, LocationPreference locationPreference) {
        this.context = context;
        this.activity = activity;
        this.activityReference = new WeakReference<LegacyBaseActivity>(legacyBaseActivity);
        this.locationPreference = locationPreference;
    }

    /**
     * Determine the nearest stop to the current position
     *
     * @param currentPosition
     * @param stops
     * @return nearest stop
     */
    public Stop getNearestStopToLocation(LatLng currentPosition, List<Stop> stops) {
        // Linear scan using SphericalUtil's great-circle distance in meters. A strict less-than
        // means ties keep the earlier stop, so distances 120, 80, 80 select the second stop. A
        // null list gives null. A null position returns the first stop, or null if the list is
        // empty.
        double smallestDistance = Double.MAX_VALUE;
        Stop result = null;
        if (stops != null) {

            if (currentPosition != null) {
                // compute distances between stops in list and current location
                for (Stop s : stops) {
                    double distance = SphericalUtil.computeDistanceBetween(currentPosition, s.getPosition());
                    if (distance < smallestDistance) {
                        smallestDistance = distance;
                        result = s;
                    }
                }
            } else if (stops.size() > 0) {
                result = stops.get(0);
            }
        }
        return result;
    }

    /**
     * Returns a pre-defined dialog that allows the user to choose a time to be alerted when the bus is within a certain stop
     *
     * @param selection      The current stop alert selection
     * @param resultCallback receives the dialog result
     * @return the stop alert dialog
     */
    public RiderDialogFragment getStopAlertDialog(StopAlert selection, Messenger resultCallback) {
        // Wraps the dialog built by DialogHelper in a cancelable fragment; the caller is
        // responsible for showing it. The selection is delivered through resultCallback. This uses
        // the injected activity rather than the weak reference.
        RiderDialogFragment dialog = new RiderDialogFragment();
        dialog.setCancelable(true);

        dialog.setDialog(DialogHelper.getStopAlertDialog(activity, selection, resultCallback));
        return dialog;
    }

    /**
     * Delete a route stop pair from favorite and log the event.
     *
     * @param stopId
     * @param routeId
     */
    public void deleteFavorite(int stopId, int routeId) {
        // Runs on a background thread, so the preference update, the logging and the provider
        // delete never block the UI. The method returns before any of them finish.
        new AsyncTask<Void, Void, Void>() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            protected Void doInBackground(Void... params) {
                if (context != null) {
                    // delete from local
                    Set<String> favoriteList = PreferenceHelper.getStringSetPreference(context, "favorite_route_stops");
                    // Removes the pair from the favorite_route_stops preference set, whose entries
                    // are split on ':' into a route id and then a stop id. The set was read before
                    // the removal, so the loop below sees the old contents.
                    PreferenceHelper.removeRouteStopPairFromFavoriteList(context, routeId, stopId);
                    String mFlattenedRouteStopPairs = "";
                    if (favoriteList != null) {
                        for (String s : favoriteList) {
                            String[] routeStop = s.split(":");
                            if (routeStop.length > 1) {
                                if (Integer.parseInt(routeStop[1]) != stopId ||
                                        (Integer.parseInt(routeStop[1]) == stopId && Integer.parseInt(routeStop[0]) != routeId)) {
                                    mFlattenedRouteStopPairs += mFlattenedRouteStopPairs.length() > 0 ?
                                            ("," + routeStop[1]) : routeStop[1];
                                }
                            }
                        }
                    }

                    // logging
                    TravelerServiceHelper.logTravelerFavoriteEvent(context, routeId, stopId, true);
                    // Removes the provider row only when both the stop id and the route id match.
                    // Other routes favorited at the same stop are left untouched.
                    context.getContentResolver().delete(TransDataContract.Favorite.CONTENT_URI,
                            "stop_id = ? and route_id= ?",
                            new String[]{String.valueOf(stopId), String.valueOf(routeId)});
                }
                return null;
            }

        }.execute();
    }

    /**
     * Add a route stop pair to favorite and log the event.
     *
     * @param favorite
     */
    public void addFavorite(final ContentValues favorite) {
        // Runs in the background. It reads route_id and stop_id from the values, adds the pair to
        // the preference set, and inserts the row into the provider only when the values pass the
        // validity check.
        new AsyncTask<Void, Void, Void>() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            protected Void doInBackground(Void... params) {
                Set<String> favoriteList;
                if (context != null && favorite != null) {
                    boolean valid = false;
                    // -1 marks an id that is absent from the ContentValues. That value then fails
                    // the "> -1" test below.
                    int routeId = -1, stopId = -1;

                    // check valid insertion values
                    if (favorite.containsKey("route_id")) {
                        routeId = favorite.getAsInteger("route_id");
                    }
                    if (favorite.containsKey("stop_id")) {
                        stopId = favorite.getAsInteger("stop_id");
                    }

                    // A favorite is valid when it has a non-null agency_name and both ids are zero
                    // or greater. For example, route_id=4, stop_id=0 with an agency name is valid,
                    // while a missing stop_id leaves -1 and is invalid.
                    if (favorite.containsKey("agency_name")
                            && favorite.getAsString("agency_name") != null
                            && routeId > -1 && stopId > -1) {
                        valid = true;
                    }

                    // add route stop pair to favoriteList
                    favoriteList = PreferenceHelper.getStringSetPreference(context,
                            "favorite_route_stops");

                    // This preference update happens before, and independently of, the validity
                    // check. Only the event log and the provider insert depend on valid.
                    PreferenceHelper.addRouteStopPairToFavoriteList(context, routeId, stopId);

                    String mFlattenedRouteStopPairs = String.valueOf(stopId);
                    if (favoriteList != null) {
                        for (String s : favoriteList) {
                            String[] routeStop = s.split(":");
                            if (routeStop.length > 1) {
                                if (Integer.parseInt(routeStop[1]) != stopId) {
                                    mFlattenedRouteStopPairs += mFlattenedRouteStopPairs.length() > 0 ?
                                            ("," + routeStop[1]) : routeStop[1];
                                }
                            }
                        }
                    }

                    // insert into ContentProvider if the values are valid
                    if (valid) {
                        // logging
                        TravelerServiceHelper.logTravelerFavoriteEvent(context, routeId, stopId, false);
                        // The ContentValues are inserted as given, so any extra columns the caller
                        // included go to the provider as well.
                        context.getContentResolver().insert(TransDataContract.Favorite.CONTENT_URI, favorite);
                    }

                }
                return null;
            }
        }.execute();
    }

    /**
     * Add a stop alert and log the opt in as a traveler event
     *
     * @param alert
     */
    public void addStopAlert(final StopAlert alert) {
        // Logs an opt-in (false flag) with the alert's time and then asks the service to set the
        // alert. Both happen on a background thread.
        new AsyncTask<Void, Void, Void>() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            protected Void doInBackground(Void... params) {
                if (context != null) {
                    int routeId = alert.getRouteId();
                    int stopId = alert.getStopId();
                    TravelerServiceHelper.logTravelerArrivalAlertEvent(context, routeId, stopId, alert.getAlertTime(), false);
                    context.startService(RiderServiceHelper.getSetStopAlertIntent(context, alert));
                }
                return null;
            }

        }.execute();
    }

    /**
     * Update a stop alert, logging an opt out followed by an opt in with the new alert time.
     *
     * @param alert
     */
    public void updateStopAlert(final StopAlert alert) {
        // Acts only on an alert with a positive row id, meaning one that already has a stored row.
        // Otherwise nothing is logged or sent.
        new AsyncTask<Void, Void, Void>() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            protected Void doInBackground(Void... params) {
                if (context != null && alert != null && alert.getRowId() > 0) {
                    int routeId = alert.getRouteId();
                    int stopId = alert.getStopId();
                    // update traveler opt in event
                    TravelerServiceHelper.logTravelerArrivalAlertEvent(context, routeId, stopId, 0, true);
                    TravelerServiceHelper.logTravelerArrivalAlertEvent(context, routeId, stopId, alert.getAlertTime(), false);

                    // Uses the same set-alert intent as addStopAlert. The service receives the
                    // alert with its row id.
                    context.startService(RiderServiceHelper.getSetStopAlertIntent(context, alert));
                }
                return null;
            }

        }.execute();
    }

    /**
     * Delete the given {@link StopAlert} and log the opt out
     *
     * @param alert if <code>alert</code> is null, this method acts as a no-op
     */
    public void deleteStopAlert(final StopAlert alert) {
        // A null alert skips both the logging and the service call. The opt-out is logged with
        // time 0 before the removal intent is sent.
        new AsyncTask<Void, Void, Void>() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            protected Void doInBackground(Void... params) {
                if (context != null && alert != null) {
                    int routeId = alert.getRouteId();
                    int stopId = alert.getStopId();
                    // log the opt out
                    TravelerServiceHelper.logTravelerArrivalAlertEvent(context, routeId, stopId, 0, true);
                    context.startService(RiderServiceHelper.getRemoveStopAlertIntent(context, alert));
                }
                return null;
            }

        }.execute();
    }

    /**
     * Meant to be called from the activity's onCreate. It caches the vibrator and restores the
     * dialog and dirty flags saved by saveInBundle.
     */
    public void onCreate(Bundle savedInstanceState) {
        // get system vibrator service
        LegacyBaseActivity activityRef = activityReference.get();
        if (activityRef != null) {
            mVib = (Vibrator) activityRef.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // restore saved state
        if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        }
    }

    public void onResume() {
        final Activity activityRef = activityReference.get();

        // A new Handler is created on every resume and bound to the calling thread's looper, so
        // this must run on the UI thread. A NETWORK_DIALOG_DISMISSED message clears the dialog
        // flag.
        mUiThreadHandle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "Activity helper got message");
                switch (msg.what) {
                    // dialog thrown by no network
                    case DialogHelper.NETWORK_DIALOG_DISMISSED:
                        mNoNetworkDialogOpen = false;
                        break;
                    default:
                }
            }
        };

        // check if we need to purge
        if (activityRef != null) {
            Date now = new Date();
            // add listener
            PreferenceHelper.setAllPreferenceListener(activityRef, mPreferenceChangeListener);

            // clear expired alerts at most every 6 hours
            long lastAlertPurgeTimestamp = PreferenceHelper
                    .getLongPreference(activityRef, "last_seen_cleared_expired_timestamp");
            // An unset timestamp, if read as 0, makes the purge run on first launch.
            if ((now.getTime() - lastAlertPurgeTimestamp) > PreferenceHelper.STOP_ALERT_PURGE_INTERVAL) {
                // The timestamp is recorded only when a purge is started, so the next interval is
                // measured from this run.
                activityRef.startService(RiderServiceHelper.getClearExpiredStopAlertIntent(activityRef));
                PreferenceHelper
                        .updateLongPreference(activityRef, "last_seen_cleared_expired_timestamp", now.getTime());
            }

            // start periodic refresh
            try {
                // The periodic refresh is requested on every resume. Any exception from
                // startService is logged and reported to Crashlytics so the rest of onResume still
                // runs.
                activityRef.startService(RiderServiceHelper.getPeriodicRefreshIntent(activityRef.getApplicationContext()));
            } catch (Exception e) {
                // probably resuming an activity while the screen is locked
                Crashlytics.log("Probably trying to resume an Activity while the screen is locked.");
                Crashlytics.logException(e);
                e.printStackTrace();

            }

            // mark the stops v2 migration as done and flag the user for notification
            if (!PreferenceHelper.getBooleanPreference(activityRef.getApplicationContext(), "has_migrated_stopsv2")) {
                // This one-time step sets has_migrated_stopsv2 and notify_user to true. Because
                // the guard reads the first flag, the block runs only until that flag is stored.
                PreferenceHelper.updateBooleanPreference(activityRef.getApplicationContext(), "has_migrated_stopsv2", true);
                PreferenceHelper.updateBooleanPreference(activityRef.getApplicationContext(), "notify_user", true);
            }

            // check if we were showing the dialog
            if (mNoNetworkDialogOpen) {
                // A flag that is already true, for example one restored from a saved bundle, shows
                // the dialog again without re-checking connectivity. Otherwise the dialog appears
                // only when no network is connected.
                showNoNetworkDialog(mUiThreadHandle);
            } else if (!isNetworkAvailable()) {
                mNoNetworkDialogOpen = true;
                showNoNetworkDialog(mUiThreadHandle);
            }
        }
    }

    /**
     * Unregisters the preference listener that onResume added. The dialog fragment is dismissed
     * only if it is attached and resumed. mNoNetworkDialogOpen is left unchanged, so the next
     * onResume shows the dialog again.
     */
    public void onPause() {
        // remove preference listener
        Activity activityRef = activityReference.get();
        if (activityRef != null) {
            PreferenceHelper.removeAllPreferenceListener(activityRef, mPreferenceChangeListener);
        }

        if (mCurrentDialog != null && mCurrentDialog.isAdded() && mCurrentDialog.isResumed()) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }
    }

    /**
     * The home (up) button gives a 20 ms vibration, finishes the activity and returns true. Any
     * other item, or an activity that is already gone, returns false so the activity can handle
     * the item itself.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activityRef = activityReference.get();
        if (activityRef != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // add vibration
                    mVib.vibrate(20);
                    activityRef.finish();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Keeps the menu only while the activity is alive. It always returns true, which lets the menu
     * be displayed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        LegacyBaseActivity activityRef = activityReference.get();
        if (activityRef != null) {
            mMenu = menu;
        }
        return true;
    }

    /**
     * Returns false when the activity has been collected. Otherwise it asks LocationManager
     * whether the GPS provider is enabled.
     */
    public boolean isGPSProviderEnabled() {
        Activity activityRef = activityReference.get();
        boolean result = false;
        if (activityRef != null) {
            final LocationManager manager = (LocationManager) activityRef.getSystemService(Context.LOCATION_SERVICE);
            // determine if gps is enabled
            result = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return result;
    }

    /**
     * Returns true only when there is an active network that reports itself as connected. No
     * active network, or a collected activity, gives false.
     */
    public boolean isNetworkAvailable() {
        boolean results = false;
        Activity activityRef = activityReference.get();
        if (activityRef != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) activityRef.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                results = true;
            } else {
                results = false;
            }
        }
        return results;
    }

    /**
     * Each call creates a new fragment and replaces mCurrentDialog. The handler is wrapped in a
     * Messenger so the dialog can post NETWORK_DIALOG_DISMISSED back to it.
     */
    protected void showNoNetworkDialog(final Handler callback) {
        mCurrentDialog = new RiderDialogFragment();
        DialogInterface.OnClickListener networkClickAction = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Pressing the button re-checks connectivity. While the network is still down it
                // sets the flag and shows a new dialog, which repeats until the network is
                // connected.
                if (!isNetworkAvailable()) {
                    mNoNetworkDialogOpen = true;
                    // retry
                    showNoNetworkDialog(callback);
                } else {
                    mNoNetworkDialogOpen = false;
                }
            }

        };

        LegacyBaseActivity legacyBaseActivity = activityReference.get();
        // Nothing is shown if the activity is gone or finishing. In that case mCurrentDialog holds
        // a fragment that was never added.
        if (legacyBaseActivity != null && !legacyBaseActivity.isFinishing()) {
            mCurrentDialog.setDialog(DialogHelper
                    .getNoNetworkDialog(legacyBaseActivity, new Messenger(callback), networkClickAction, RESPONSE_CODE_NETWORK_CONNECTION));
            FragmentTransaction transaction = legacyBaseActivity.getSupportFragmentManager().beginTransaction();
            transaction.add(mCurrentDialog, "network not found");
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, where a normal commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The dirty flag is written only when it is true, and restoreFromBundle falls back to the
     * current value when the key is absent. The network dialog flag is always written.
     */
    public void saveInBundle(Bundle outState) {
        // save dirty opt out flag
        if (mDirtyOptOut) {
            outState.putBoolean(BundleKeys.ActivityHelper.LAST_SEEN_DIRTY_OPT_OUT, mDirtyOptOut);
        }
        // save network dialog state
        outState.putBoolean(BundleKeys.ActivityHelper.LAST_SEEN_NETWORK_DIALOG_OPEN, mNoNetworkDialogOpen);
    }

    /**
     * The containsKey checks keep the current field values for any key the bundle lacks.
     */
    public void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(BundleKeys.ActivityHelper.LAST_SEEN_DIRTY_OPT_OUT)) {
            mDirtyOptOut = savedInstanceState.getBoolean(BundleKeys.ActivityHelper.LAST_SEEN_DIRTY_OPT_OUT, mDirtyOptOut);
        }
        if (savedInstanceState.containsKey(BundleKeys.ActivityHelper.LAST_SEEN_NETWORK_DIALOG_OPEN)) {
            mNoNetworkDialogOpen = savedInstanceState.getBoolean(BundleKeys.ActivityHelper.LAST_SEEN_NETWORK_DIALOG_OPEN, mNoNetworkDialogOpen);
        }
    }

    /**
     * Reports the flag, not whether a dialog fragment is actually on screen.
     */
    public boolean isDialogOpen() {
        return mNoNetworkDialogOpen;
    }

    /**
     * Collects the agencies whose bounding box contains the location or lies within the preferred
     * search radius of it. The result is sorted nearest first by distance to each agency's center,
     * and null is returned when none match.
     */
    public ArrayList<AgencyIdentifier> findClosetAgencies(Context context, ArrayList<Agency> group, LatLng location) {
        ArrayList<AgencyIdentifier> result = new ArrayList<AgencyIdentifier>();

        // These defaults (unit 1, radius 50) apply only when no context is passed. With a context,
        // both values come from preferences.
        int radiusUnit = 1;
        int searchRadius = 50;
        if (context != null) {
            radiusUnit = PreferenceHelper.getIntegerPreference(context, "distance_unit", 1);
            searchRadius = PreferenceHelper.getIntegerPreference(context, "find_nearest_radius");
        }
        // A null group is treated as an empty list, which leads to a null result.
        if (group == null) {
            // our group is null
            group = new ArrayList<Agency>();
        }
        float radiusInMeters;

        // Any unit other than metric is treated as miles. For example, a radius of 5 in metric
        // becomes 5 × METERS_PER_KILOMETER meters.
        if (radiusUnit == PreferenceHelper.DISTANCE_UNIT_METRIC) {
            radiusInMeters = searchRadius * DistanceUnitHelper.METERS_PER_KILOMETER;
        } else {
            radiusInMeters = searchRadius * DistanceUnitHelper.METERS_PER_MILE;
        }
        for (Agency agency : group) {
            if (agency != null) {
                // check if within any agency bounds
                LatLngBounds.Builder inclusiveBoundingBoxBuilder;
                inclusiveBoundingBoxBuilder = new LatLngBounds.Builder();

                // The Builder expands the bounds to cover both points, so it does not matter which
                // corner is passed first.
                inclusiveBoundingBoxBuilder.include(agency.getBoundingBoxPtOne()).include(agency.getBoundingBoxPtTwo());
                LatLngBounds inclusiveBounds = inclusiveBoundingBoxBuilder.build();

                LatLng agencyCenter;
                if (inclusiveBounds.contains(location)) {
                    agencyCenter = agency.getCenterPosition();
                    double distance = DistanceUnitHelper.getDistanceBetweenPoints(location, agencyCenter);
                    AgencyIdentifier agencyIdentifier = new AgencyIdentifier(
                            agency.getName(), agency.getLongName(), agency.getLocation());
                    agencyIdentifier.setDistanceFromUser(distance);
                    result.add(agencyIdentifier);
                } else {
                    // create a location with bounds
                    ArrayList<LatLng> edgeBounds = new ArrayList<LatLng>();
                    // The corners are listed in ring order (southwest, northwest, northeast,
                    // southeast) so consecutive points form the four sides of the box.
                    edgeBounds.add(inclusiveBounds.southwest);
                    edgeBounds.add(new LatLng(inclusiveBounds.northeast.latitude, inclusiveBounds.southwest.longitude));
                    edgeBounds.add(inclusiveBounds.northeast);
                    edgeBounds.add(new LatLng(inclusiveBounds.southwest.latitude, inclusiveBounds.northeast.longitude));
                    // All four box edges are tested against the radius.
                    if (PolyUtil.isLocationOnEdge(location, edgeBounds, true, radiusInMeters)) {
                        // compute distance from center to current location
                        agencyCenter = agency.getCenterPosition();
                        // Distance is measured to the agency center rather than to the nearest
                        // edge. An agency reached through a nearby edge can therefore rank behind
                        // one whose center is closer.
                        double distance = DistanceUnitHelper.getDistanceBetweenPoints(location, agencyCenter);
                        AgencyIdentifier agencyIdentifier = new AgencyIdentifier(
                                agency.getName(), agency.getLongName(), agency.getLocation());
                        agencyIdentifier.setDistanceFromUser(distance);
                        result.add(agencyIdentifier);
                    }
                }
            }
        }
        // sort list by distance
        Collections.sort(result, new Comparator<AgencyIdentifier>() {
            @Override
            public int compare(AgencyIdentifier lhs, AgencyIdentifier rhs) {
                // Orders agencies by ascending distance from the user, using the difference
                // between their distances.
                return (int) (lhs.getDistanceFromUser() - rhs.getDistanceFromUser());
            }
        });
        // An empty result is returned as null, so callers have to check for null rather than for
        // an empty list.
        if (result.size() <= 0) {
            result = null;
        }
        return result;
    }
}
