/*
 * Runs as an Android service that keeps transit data in a content provider current and answers
 * bound clients about agencies and the user's location. onCreate builds Retrofit clients, a
 * Handler that receives task results, a preference broadcast receiver, and observers on the
 * preferred agency and preferred route tables. onStartCommand calls init and then uses the integer
 * action in the intent extras to either start a background task or edit provider tables directly.
 * Location fixes from LocationModel arrive in onLocation, which refreshes the nearest-agency list
 * and pushes the fix to remote subscribers. The AIDL binder reads the in-memory agency lists.
 * Those lists and the guard flags are shared by the Handler, observers, receiver, binder and
 * task-start methods.
 */
package com.ixnonia.android.rider.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.Sets;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixnonia.android.rider.util.ServerSetting;
import com.ixnonia.android.rider.ILocationUpdateListener;
import com.ixnonia.android.rider.IRiderService;
import com.ixnonia.android.rider.location.LocationModel;
import com.ixnonia.android.rider.location.LocationModelListener;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.util.DistanceUnitHelper;
import com.ixnonia.android.rider.util.FirebaseUtil;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.rider.util.PreferredAgencyUtil;
import com.ixnonia.android.rider.util.TaskRunningContentObserver;
import com.ixnonia.android.rider.util.TravelerServiceHelper;
import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.model.Favorite;
import com.ixnonia.android.transdata.model.PreferredAgency;
import com.ixnonia.android.transdata.model.PreferredRoute;
import com.ixnonia.android.transdata.model.Route;
import com.ixnonia.android.transdata.model.StopAlert;
import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transdata.service.CancelStopAlertTask;
import com.ixnonia.android.transdata.service.FeedsApi;
import com.ixnonia.android.transdata.service.GetAnnouncementsTask;
import com.ixnonia.android.transdata.service.GetArrivalPredictionsTask;
import com.ixnonia.android.transdata.service.GetVehicleStatusesTask;
import com.ixnonia.android.transdata.service.NotifyApi;
import com.ixnonia.android.transdata.service.RegisterStopAlertTask;
import com.ixnonia.android.transdata.service.UpdateActiveRoutesTask;
import com.ixnonia.android.transdata.service.UpdateAgenciesTask;
import com.ixnonia.android.transdata.service.UpdatePreferredAgencyTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/*
 * Background service that keeps agency, route, arrival, vehicle and stop alert data
 * in sync and tracks the agencies nearest to the user.
 */

public class RiderService extends BaseService implements LocationModelListener
{
    public static final String TAG = RiderService.class.getSimpleName();

    /**
     * These codes are read from the BUNDLE_SERVICE_ACTION extra, and each one selects one case in
     * onStartCommand. A code that matches no case does nothing beyond init and returns
     * START_NOT_STICKY.
     */
    public static final int ACTION_REFRESH_ANNOUNCEMENT = 100;
    public static final int ACTION_REFRESH_AGENCY = 101;
    public static final int ACTION_REFRESH_ACTIVE_ROUTE = 104;
    public static final int ACTION_REFRESH_FAVORITE_ARRIVALS = 106;
    public static final int ACTION_REFRESH_ROUTE_ARRIVALS = 107;
    public static final int ACTION_REFRESH_STOP_ARRIVALS = 108;
    public static final int ACTION_REFRESH_VEHICLE_STATUS = 109;
    public static final int ACTION_REFRESH_PREFERRED_AGENCY = 110;
    public static final int ACTION_REFRESH_PREFERRED_ROUTES = 111;
    public static final int ACTION_CLEAR_EXPIRED_ALERTS = 112;
    public static final int ACTION_CREATE_STOP_ALERT = 113;
    public static final int ACTION_REMOVE_STOP_ALERT = 114;

    /**
     * Besides updating an existing stop alert, this is the only action that makes onStartCommand
     * return START_STICKY.
     */
    public static final int ACTION_PERIODIC_REFRESH = 10001;

    /**
     * This is the intent action that mPreferenceChangeBroadcastReceiver is registered for. The key
     * extra names the changed preference, and the value extra carries a boolean for the location
     * setting or an int for the radius and the unit.
     */
    public static final String BROADCAST_UPDATE_PREFERENCE_FLAG = "update_shared_preference";
    public static final String BROADCAST_UPDATE_PREFERENCE_KEY = "key";
    public static final String BROADCAST_UPDATE_PREFERENCE_VALUE = "value";

    /**
     * onLocation compares this with the distance in meters that SphericalUtil measures from
     * mNearByLocation.
     */
    private static final int NEARBY_AGENCY_UPDATE_INTERVAL = 40225; // in meters = 25 miles


    /**
     * Limits the OkHttp disk cache to 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    private static final long RESPONSE_CACHE_SIZE = 5 * 1024 * 1024; // 5 MB
    /**
     * Both are created in onCreate. feedsApi is passed to every feed task, and notifyApi is used
     * only by the stop-alert register and cancel tasks.
     */
    private FeedsApi feedsApi;
    private NotifyApi notifyApi;

    /**
     * Each field holds the last instance started. Its start method launches a new task only when
     * the field is null or its status is FINISHED, so this service runs at most one task of each
     * kind at a time.
     */
    private GetAnnouncementsTask getAnnouncementsTask;
    private GetArrivalPredictionsTask getArrivalPredictionsTask;
    private GetVehicleStatusesTask getVehicleStatusesTask;
    private UpdateActiveRoutesTask updateActiveRoutesTask;
    private UpdateAgenciesTask updateAgenciesTask;

    /**
     * Becomes mSearchRadius when no value is stored or the broadcast has no value extra.
     * findClosestAgencies scales it by mRadiusUnit, so it is in miles only when that unit is not
     * the metric constant.
     */
    private static final int LOCAL_AGENCY_RADIUS_IN_MILES = 50;
    private static final int NEARBY_AGENCY_UPDATE_INTERVAL_IN_MILES = 25;

    /**
     * These are the extras keys that onStartCommand reads for each action.
     */
    public static final String BUNDLE_SERVICE_ACTION = "service_action";
    public static final String BUNDLE_PREFERRED_AGENCY_LIST = "preferred_agency_list";
    public static final String BUNDLE_PREFERRED_ROUTE_LIST = "preferred_route_list";
    public static final String BUNDLE_ROUTE_ID = "route_id";
    public static final String BUNDLE_ROUTE_ID_LIST = "routeid_list";
    public static final String BUNDLE_STOP_ID = "stop_id";
    public static final String BUNDLE_FAVORITES = "favorites";
    public static final String BUNDLE_STOP_ALERT = "stop_alert";

    /**
     * Created in onCreate with the no-argument Handler constructor, so it uses the Looper of the
     * thread that runs onCreate. Tasks post their result codes to it through Messengers, and the
     * content observers are given it as well.
     */
    Handler mServiceThreadHandle;

    /**
     * Both are non-null only while a release timer exists. They are set in
     * startUpdateClearScheduler and cleared by the handler or when a fired timer is replaced.
     */
    ScheduledExecutorService mUpdateReleaseScheduler = null;
    ScheduledFuture mUpdateReleaseTask = null;

    protected int mLocationServiceStatus = -1;
    /**
     * onUnbind returns this value, and true asks the system to call onRebind for later clients.
     */
    protected boolean mAllowRebind = true;
    /**
     * Binder calls add listeners on binder threads while notifySubscribersOfLocationUpdate
     * iterates and removes dead ones, and a concurrent set allows both at once.
     */
    protected Set<ILocationUpdateListener> mLocationSubscribers = Sets.newConcurrentHashSet();
    /**
     * Holds the latest fix from LocationModel, or a fix restored from preferences in
     * updatedPreferencesFromSharedPreference. The receiver sets it to null when location is turned
     * off.
     */
    protected UserLocation mCurrentLocation = null;
    /**
     * Marks where the nearest-agency list was last stored. onLocation measures how far the user
     * has moved from this point.
     */
    protected LatLng mNearByLocation = null;

    /**
     * Mirrors the location preference. When it is false, subscribers are not notified, no nearest
     * lookup runs, and no distance is computed.
     */
    protected boolean isLocationEnabled = true;
    /**
     * -1 means the value has not been loaded yet. updatedPreferencesFromSharedPreference replaces
     * it with the stored value or a default.
     */
    protected int mSearchRadius = -1;
    protected int mRadiusUnit = -1;
    /**
     * Ensures the shared preferences are read only on the first init; after that, broadcasts keep
     * the fields current.
     */
    protected boolean initialPrefsLoaded = false;

    /**
     * Set by agencyFirstLoad while its download is pending. The Handler clears it on a
     * data-updated or no-connection message, so only one first-load download can be requested at a
     * time.
     */
    protected boolean firstLoadAgency = false;
    /**
     * Holds the agency count the download reported in arg2. loadAllAgencies keeps reloading until
     * its row count matches this value. -1 means it is not waiting.
     */
    protected int firstLoadCount = -1;
    /**
     * Counts the reloads in loadAllAgencies while the counts differ. Once it passes 5, another
     * download is requested.
     */
    protected int firstLoadAttemptCount = 0;

    /**
     * The Dagger adapter's injectMembers fills the three injected fields.
     */
    @Inject
    LocationPreference locationPreference;

    @Inject
    PreferredAgencyUtil preferredAgencyUtil;

    @Inject
    LocationModel locationModel;

    /**
     * mRefreshNearest forces the next updateNearestAgencyList to recompute. onLocation sets it
     * after a large move, and the receiver sets it on a location, radius or unit change.
     */
    protected boolean mRefreshNearest = false;
    /**
     * Set once a lookup has run. This stops an empty result from causing a lookup on every fix,
     * and it lets isWaitingForGPS return false without any nearby agency.
     */
    protected boolean mCheckedNearest = false;
    /**
     * Prevents onLocation from starting a second lookup before updateNearestAgencyList finishes
     * and clears it.
     */
    protected boolean mIsFindingNearest = false;

    /**
     * Ensures locationModel.subscribe and unsubscribe are each called once per tracking period,
     * even though init and onUnbind run many times.
     */
    protected boolean isTrackingLocation = false;

    // Hold onto stop alerts that are in the middle of updating so they
    // can have their push token value up dated
    protected SparseArray<StopAlert> mStopAlertsToReschedule = new SparseArray<StopAlert>();

    /**
     * loadAllAgencies makes the keys 0..n-1 in cursor order; they are positions, not agency ids.
     */
    SparseArray<Agency> mAllAgencies = new SparseArray<Agency>();
    /**
     * Holds the in-memory copy of the PreferredAgency table. init and the preferred agency
     * observer fill it, and getAgencySlugList derives the slug list from it.
     */
    ArrayList<PreferredAgency> mPreferredAgencies = new ArrayList<PreferredAgency>();
    /**
     * Sorted by distance from the user. It can become null when findClosestAgencies returns null
     * and that result is stored.
     */
    ArrayList<AgencyIdentifier> mNearestAgencies = new ArrayList<AgencyIdentifier>();
    /**
     * Groups the selected routes by agency slug. ACTION_REFRESH_PREFERRED_ROUTES compares it with
     * the new selection to find routes to delete.
     */
    HashMap<String, ArrayList<PreferredRoute>> mSelectedRoutes = new HashMap<String, ArrayList<PreferredRoute>>();

    /**
     * Set when startUpdateTaskIfNeeded starts a batch. It is cleared by the first preferred-agency
     * result on the Handler or by the 60-second timer. While it is set, no new batch starts.
     */
    boolean mIsAgencyUpdatedInProgress = false;

    public void onCreate()
    {
        super.onCreate();

        // Bootstrap the necessary API endpoints
        Cache responseCache = new Cache(getCacheDir(), RESPONSE_CACHE_SIZE);
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setCache(responseCache);
        // When OkHttp revalidates a cached response and the server answers 304, the merged
        // response carries the cached status code. This rebuilds it with code 304 so feed callers
        // can tell the data has not changed.
        okHttpClient.interceptors().add(new Interceptor()
        {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                Request request = chain.request();
                Response response = chain.proceed(request);

                if (response.cacheResponse() != null && response.networkResponse() != null &&
                        response.networkResponse().code() == 304)
                {
                    response = response.newBuilder().code(304).build();
                }

                return response;
            }
        });

        // This adapter uses the caching OkHttp client, so every FeedsApi call shares the cache and
        // the 304 rewrite.
        RestAdapter feedAdapter =
                new RestAdapter.Builder()
                        .setEndpoint(ServerSetting.endpoint("https://feeds.rider-app.example"))
                        .setLogLevel(RestAdapter.LogLevel.NONE)
                        .setClient(new OkClient(okHttpClient))
                        .build();
        feedsApi = feedAdapter.create(FeedsApi.class);

        // No client is set here, so NotifyApi calls get Retrofit's default client and do not go
        // through the cache or interceptor above.
        RestAdapter notifyAdapter =
                new RestAdapter.Builder()
                        .setEndpoint(ServerSetting.endpoint("https://notify.rider-app.example"))
                        .setLogLevel(RestAdapter.LogLevel.NONE)
                        .build();
        notifyApi = notifyAdapter.create(NotifyApi.class);

        mServiceThreadHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        // The agency download has finished, and arg2 holds its count.
                        // loadAllAgencies rereads the table and compares the row count with that
                        // value.
                        case UpdateAgenciesTask.MSG_AGENCY_DATA_UPDATED:
                            firstLoadAgency = false;
                            firstLoadCount = msg.arg2;
                            loadAllAgencies();
                            break;
                        // Clearing the flag lets a later empty loadAllAgencies start another
                        // download through agencyFirstLoad.
                        case UpdateAgenciesTask.MSG_NO_CONNECTION:
                            firstLoadAgency = false;
                            break;
                        // Any of these three results ends a batch: the 60-second release timer is
                        // stopped and the in-progress flag is cleared. The first such message
                        // releases the flag even while later tasks of the same batch may still be
                        // queued on SERIAL_EXECUTOR.
                        case UpdatePreferredAgencyTask.MSG_BAD_REQUEST:
                        case UpdatePreferredAgencyTask.MSG_PREFERRED_FEED_DATA_UPDATED:
                        case UpdatePreferredAgencyTask.MSG_NO_CONNECTION:
                            if (mUpdateReleaseTask != null)
                            {
                                // cancel(true) stops the pending timer. shutdown lets the
                                // executor's thread end, and the null lets
                                // startUpdateClearScheduler create a new timer.
                                mUpdateReleaseTask.cancel(true);
                            }

                            if (mUpdateReleaseScheduler != null)
                            {
                                mUpdateReleaseScheduler.shutdown();
                                mUpdateReleaseScheduler = null;
                            }

                            mIsAgencyUpdatedInProgress = false;
                            break;
                        // This is the second half of an alert update: the old registration has
                        // been cancelled, so the stored alert is registered again. arg1 is used as
                        // the row id key into mStopAlertsToReschedule, and values of 0 or less are
                        // ignored.
                        case CancelStopAlertTask.MSG_ALERT_CANCELED:

                            if (msg.arg1 > 0)
                            {
                               StopAlert toReschedule = mStopAlertsToReschedule.get(msg.arg1, null);

                                if (toReschedule != null)
                                {
                                    // Once a token is available, the alert is registered, its
                                    // entry is dropped, and stopSelf ends the service that
                                    // ACTION_CREATE_STOP_ALERT made sticky for this update.
                                    new FirebaseUtil().callFunWithToken((fcmToken) -> {
                                        new RegisterStopAlertTask(getContentResolver(),
                                                notifyApi,fcmToken,
                                                toReschedule).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        mStopAlertsToReschedule.remove(msg.arg1);
                                        stopSelf();

                                        return null;
                                    });
                                }
                            }
                            break;
                    }
                }
            }
        };

        // Registered on the application context, and onDestroy unregisters it from the same
        // context.
        getApplicationContext().registerReceiver(mPreferenceChangeBroadcastReceiver,
                new IntentFilter(BROADCAST_UPDATE_PREFERENCE_FLAG));
        // Each observer is built with the Handler and the runnable that reloads its table into
        // memory.
        mPreferredAgencyObserver = new TaskRunningContentObserver(mServiceThreadHandle, mPreferredAgencyUpdatedTask);
        mPreferredRouteObserver = new TaskRunningContentObserver(mServiceThreadHandle, mPreferredRouteUpdatedTask);

        // notifyForDescendants is true, so changes announced on child URIs of these tables, such
        // as the per-agency URI updated in startUpdateTaskIfNeeded, also reach the observers.
        getContentResolver().registerContentObserver(TransDataContract.PreferredAgency.CONTENT_URI,
                true, mPreferredAgencyObserver);
        getContentResolver().registerContentObserver(TransDataContract.PreferredRoute.CONTENT_URI,
                true, mPreferredRouteObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int actionType;
        Bundle bundle = null;
        // By default the system will not restart the service after killing it; only some cases
        // raise this to START_STICKY.
        int returnFlag = Service.START_NOT_STICKY;

        // init runs before the switch so the preferences, agency lists and route map are loaded
        // before any case reads them. It also resumes location tracking on every start.
        init();

        // Process any and all of the action first
        if (intent != null)
        {
            bundle = intent.getExtras();
        }

        if (bundle != null)
        {
            // A missing action gives -1, which matches no case, so such a start only performs
            // init.
            actionType = bundle.getInt(BUNDLE_SERVICE_ACTION, -1);

            // One FirebaseUtil is shared by the stop-alert cases. callFunWithToken hands the push
            // token to the lambda, which starts the task.
            final FirebaseUtil firebaseUtil = new FirebaseUtil();

            switch (actionType)
            {
                case ACTION_REFRESH_ANNOUNCEMENT:
                    // Requests announcements for every preferred agency slug;
                    // startAnnouncementTask skips the request when the list is empty.
                    startAnnouncementTask(getAgencySlugList());
                    break;

                case ACTION_REFRESH_AGENCY:
                    updateAgencies();
                    break;

                case ACTION_REFRESH_ACTIVE_ROUTE:
                    startActiveRouteTask();
                    break;

                case ACTION_REFRESH_FAVORITE_ARRIVALS:
                    // The favorites extra is optional, and null is passed when it is absent. The
                    // arrival task always gets the preferred agency slugs from
                    // startArrivalPredictionTask.
                    ArrayList<Favorite> favorites = null;
                    if (bundle.containsKey(BUNDLE_FAVORITES))
                    {
                        favorites = bundle.getParcelableArrayList(BUNDLE_FAVORITES);
                    }

                    startArrivalPredictionTask(null, null, favorites);
                    break;

                case ACTION_REFRESH_ROUTE_ARRIVALS:
                    // -1 marks a missing id, so a prediction task starts only when a non-negative
                    // route id is supplied.
                    int routeId = -1;
                    if (bundle.containsKey(BUNDLE_ROUTE_ID))
                    {
                        routeId = bundle.getInt(BUNDLE_ROUTE_ID);
                    }

                    if (routeId > -1)
                    {
                        ArrayList<Integer> routeList = new ArrayList<Integer>();
                        routeList.add(routeId);

                        startArrivalPredictionTask(routeList, null, null);
                    }
                    break;

                case ACTION_REFRESH_STOP_ARRIVALS:
                    // Same rule as the route case: a stop prediction needs a stop id of 0 or more.
                    int stopId = -1;
                    if (bundle.containsKey(BUNDLE_STOP_ID))
                    {
                        stopId = bundle.getInt(BUNDLE_STOP_ID);
                    }

                    if (stopId > -1)
                    {
                        ArrayList<Integer> stopList = new ArrayList<Integer>();
                        stopList.add(stopId);

                        startArrivalPredictionTask(null, stopList, null);
                    }
                    break;

                case ACTION_REFRESH_VEHICLE_STATUS:
                    // Vehicle statuses are requested for all preferred agencies, optionally
                    // limited to the given route ids; null means no route filter.
                    ArrayList<Integer> routesList = null;
                    ArrayList<String> agencyList = getAgencySlugList();

                    if (bundle.containsKey(BUNDLE_ROUTE_ID_LIST))
                    {
                        routesList = bundle.getIntegerArrayList(BUNDLE_ROUTE_ID_LIST);
                    }

                    startVehicleTask(agencyList, routesList);
                    break;

                // Updates the list of preferred agency that we track
                case ACTION_REFRESH_PREFERRED_AGENCY:
                    // Old slugs missing from the new list are deleted, slugs in both lists are
                    // kept unchanged, and slugs only in the new list are inserted. For example,
                    // old {a, b} and new {b, c} delete a, keep b and insert c. mPreferredAgencies
                    // is not changed here; the observer reloads it after the provider changes.
                    ArrayList<String> slugsToDelete = new ArrayList<String>();
                    ArrayList<String> slugsToKeep = new ArrayList<String>();

                    if (bundle.containsKey(BUNDLE_PREFERRED_AGENCY_LIST))
                    {
                        ArrayList<PreferredAgency> newPreferredList = bundle.getParcelableArrayList(BUNDLE_PREFERRED_AGENCY_LIST);

                        int newListSize = newPreferredList.size();

                        if (mPreferredAgencies != null && mPreferredAgencies.size() > 0)
                        {
                            int preferredSize = mPreferredAgencies.size();

                            // Each old slug is checked against every new slug, and compareTo == 0
                            // means the strings are equal.
                            for (int i = 0; i < preferredSize; i++)
                            {
                                boolean isOldInNew = false;
                                String agencySlug = mPreferredAgencies.get(i).getAgencySlug();

                                for (int j = 0; j < newListSize; j++)
                                {
                                    if (agencySlug.compareTo(newPreferredList.get(j).getAgencySlug()) == 0)
                                    {
                                        isOldInNew = true;
                                        break;
                                    }
                                }

                                if (!isOldInNew)
                                {
                                    slugsToDelete.add(agencySlug);
                                }
                                else
                                {
                                    slugsToKeep.add(agencySlug);
                                }
                            }
                        }

                        // Get the params ready
                        ArrayList<ContentValues> inserts = new ArrayList<ContentValues>();
                        // Every new entry whose slug is not kept becomes an insert; if the new
                        // list repeats a slug, each copy is inserted.
                        for (PreferredAgency agency : newPreferredList)
                        {
                            if (!slugsToKeep.contains(agency.getAgencySlug()))
                            {
                                ContentValues insert = agency.toContentValues();
                                inserts.add(insert);
                            }
                        }

                        if (slugsToDelete.size() > 0)
                        {
                            String where = "";
                            ArrayList<Integer> routeIdsInDeletedSystems =
                                    new ArrayList<Integer>();

                            // For each deleted slug, one "agency_name = ?" clause is added, joined
                            // with " or ". The slugs list supplies the arguments in the same
                            // order, so {a, x} gives "agency_name = ? or agency_name = ?" with
                            // args [a, x].
                            for (String slug : slugsToDelete)
                            {
                                // collect all routes in system to remove
                                List<Route> routes = getRoutesInSystem(slug);

                                for (Route route : routes)
                                {
                                    routeIdsInDeletedSystems.add(route.getRouteId());
                                }

                                where = where + (where.length() > 0 ? " or " : "") +
                                        "agency_name" +
                                        " = ?";

                                // remove etag records from the system
                               getContentResolver().delete(
                                       TransDataContract.ETag.CONTENT_URI,
                                       "url LIKE ?",
                                       new String[] { "%agencies=" + slug + "%" });
                            }

                            // All removed agencies are deleted in one call after the loop has
                            // built the full where clause.
                            getContentResolver().delete(TransDataContract.PreferredAgency.CONTENT_URI,
                                    where, slugsToDelete.toArray(new String[slugsToDelete.size()]));
                        }

                        if (inserts.size() > 0)
                        {
                            getContentResolver().bulkInsert(TransDataContract.PreferredAgency.CONTENT_URI,
                                    inserts.toArray(new ContentValues[inserts.size()]));
                        }
                    }
                    break;

                case ACTION_REFRESH_PREFERRED_ROUTES:
                    // Maps each slug to the route ids now selected. Slugs from
                    // BUNDLE_PREFERRED_AGENCY_LIST start with empty lists, so all of their old
                    // routes count as deselected even when no new route is given for them.
                    HashMap<String, ArrayList<Integer>> setRoutes = new HashMap<String, ArrayList<Integer>>();

                    if (bundle.containsKey(BUNDLE_PREFERRED_AGENCY_LIST))
                    {
                        ArrayList<String> slugsInPlay = bundle.getStringArrayList(BUNDLE_PREFERRED_AGENCY_LIST);

                        for (String slug : slugsInPlay)
                        {
                            setRoutes.put(slug, new ArrayList<Integer>());
                        }
                    }

                    if (bundle.containsKey(BUNDLE_PREFERRED_ROUTE_LIST))
                    {
                        ArrayList<PreferredRoute> rawPreferredRoute = bundle.getParcelableArrayList(BUNDLE_PREFERRED_ROUTE_LIST);

                        // Every incoming route is bulk inserted again further down, including
                        // routes that are already stored.
                        ContentValues[] inserts = new ContentValues[rawPreferredRoute.size()];
                        ContentValues insert;

                        int i = 0;
                        for (PreferredRoute route : rawPreferredRoute)
                        {
                            // Log each new route selection event
                            TravelerServiceHelper.logTravelerRouteSelectionEvent(
                                    getApplicationContext(), route.getRouteId(), false);

                            insert = route.toContentValues();
                            inserts[i] = insert;

                            ArrayList<Integer> agencyPreferredRouteIds = new ArrayList<Integer>();

                            // Routes are grouped by agency slug, and the first route of a slug
                            // creates that slug's list.
                            if (setRoutes.containsKey(route.getAgencySlug()))
                            {
                                agencyPreferredRouteIds = setRoutes.get(route.getAgencySlug());
                            }

                            agencyPreferredRouteIds.add(route.getRouteId());
                            setRoutes.put(route.getAgencySlug(), agencyPreferredRouteIds);

                            i++;
                        }

                        // Remove routes that are no longer selected

                        if (mSelectedRoutes != null && mSelectedRoutes.size() > 0)
                        {
                            StringBuilder idString = new StringBuilder();

                            Set<Map.Entry<String, ArrayList<PreferredRoute>>> set = mSelectedRoutes.entrySet();
                            for (Map.Entry<String, ArrayList<PreferredRoute>> selectedRoute : set)
                            {
                                if (setRoutes.containsKey(selectedRoute.getKey()))
                                {
                                    for (PreferredRoute preferredRoute : selectedRoute.getValue())
                                    {
                                        if (!setRoutes.get(selectedRoute.getKey()).contains(preferredRoute.getRouteId()))
                                        {
                                            int id = preferredRoute.getRouteId();

                                            // Log event for route deselection
                                            TravelerServiceHelper.logTravelerRouteSelectionEvent(
                                                    getApplicationContext(), id, true);

                                            idString.append(id).append(',');
                                        }
                                    }
                                }
                            }

                            // The trailing comma is removed, turning "1,5," into "1,5".
                            if (idString.length() > 0)
                            {
                                idString.delete(idString.length() - 1, idString.length());

                                // The ids are ints, so they are written directly into the SQL text
                                // with no selection arguments.
                                String where = "route_id" +
                                        " IN (" + idString.toString() + ")";

                                getContentResolver().delete(TransDataContract.PreferredRoute.CONTENT_URI,
                                        where, null);
                            }
                        }

                        // The insert runs after the deletes. mSelectedRoutes is refreshed later,
                        // when the route observer fires.
                        getContentResolver().bulkInsert(TransDataContract.PreferredRoute.CONTENT_URI, inserts);
                    }
                    break;

                case ACTION_CLEAR_EXPIRED_ALERTS:

                    // Loads every active alert, keeps those added more than a day ago, and deletes
                    // them by row id.
                    ArrayList<StopAlert> activeStopAlerts = new ArrayList<StopAlert>();

                    Cursor activeStopAlertCursor = getContentResolver().query(
                            TransDataContract.StopAlert.CONTENT_URI,
                            TransDataContract.StopAlert.StopAlertProjections.PROJECTION_LIST,
                            "is_active" + "= 1",
                            null,
                            null
                    );

                    // moveToFirst followed by the do/while visits each row exactly once, and only
                    // when there is at least one row.
                    if (activeStopAlertCursor.getCount() > 0)
                    {
                        activeStopAlertCursor.moveToFirst();
                        do
                        {
                            activeStopAlerts.add(new StopAlert(activeStopAlertCursor));
                        } while (activeStopAlertCursor.moveToNext());
                    }

                    activeStopAlertCursor.close();

                    if (activeStopAlerts.size() > 0)
                    {
                        ArrayList<Integer> rowsToDelete = new ArrayList<Integer>();
                        Date now = new Date();

                        for (StopAlert alert : activeStopAlerts)
                        {
                            // 86,400,000 ms is 24 hours. An alert added at time t is removed once
                            // now is later than t + 86,400,000.
                            if ((alert.getAddedTimestamp() + 86400000L < now.getTime()))
                            {
                                rowsToDelete.add(alert.getRowId());
                            }
                        }

                        if (rowsToDelete.size() > 0)
                        {
                            // Builds "_id = ? or _id = ? …" with one clause per row and the row
                            // ids passed as string arguments.
                            String where = "";

                            String[] whereArgs = new String[rowsToDelete.size()];

                            int i = 0;
                            for (Integer rowId : rowsToDelete)
                            {
                                where = where + (where.length() > 0 ? " or " : "") +
                                        BaseColumns._ID +
                                        " = ?";

                                whereArgs[i] = String.valueOf(rowId);
                                i++;
                            }

                            getContentResolver().delete(TransDataContract.StopAlert.CONTENT_URI, where, whereArgs);
                        }
                    }
                    break;

                case ACTION_CREATE_STOP_ALERT:

                    // A missing or null alert extra leaves this case without any action.
                    final StopAlert alertToAdd = bundle.getParcelable(BUNDLE_STOP_ALERT);

                    if (alertToAdd != null)
                    {
                        // If the record row id is greater than 0 then it's already in the
                        // database so we need to update that one.
                        if (alertToAdd.getRowId() > 0)
                        {
                            // An update takes two steps. The cancel task reports to the Handler
                            // through the Messenger, and the Handler then registers the alert
                            // stored here under its row id. START_STICKY keeps the service alive
                            // until the Handler calls stopSelf.
                            firebaseUtil.callFunWithToken((fcmToken) -> {

                                new CancelStopAlertTask(getContentResolver(), notifyApi,
                                        fcmToken,
                                        alertToAdd, new Messenger(mServiceThreadHandle)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                mStopAlertsToReschedule.put(alertToAdd.getRowId(),alertToAdd);

                                return null;
                            });


                            returnFlag = Service.START_STICKY;
                        }
                        // If it's not then we want to add a brand new one
                        else
                        {
                            // A new alert is sent only when its agency slug, stop name and route
                            // name are present and its alert time is 0 or more.
                            if (isAlertValid(alertToAdd))
                            {
                                firebaseUtil.callFunWithToken((fcmToken) -> {
                                    // Register the new stop alert
                                    new RegisterStopAlertTask(getContentResolver(), notifyApi, fcmToken,
                                            alertToAdd).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                    return null;
                                });
                            }
                        }
                    }
                    break;

                case ACTION_REMOVE_STOP_ALERT:
                    if (bundle.containsKey(BUNDLE_STOP_ALERT))
                    {
                        final StopAlert alertToRemove = bundle.getParcelable(BUNDLE_STOP_ALERT);
                        if (alertToRemove != null)
                        {
                            firebaseUtil.callFunWithToken((fcmToken) -> {
                                // The Messenger is null, so no cancel message reaches the Handler
                                // and nothing is registered again.
                                new CancelStopAlertTask(getContentResolver(), notifyApi,
                                        fcmToken,
                                        alertToRemove, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                return null;
                            });
                        }
                    }
                    break;

                case ACTION_PERIODIC_REFRESH:
                    // First the agency list is refreshed if the sync interval has passed, then one
                    // batch of preferred agency updates is started for the current list.
                    startAgencyUpdateIfNeeded();
                    startUpdateTaskIfNeeded(mPreferredAgencies);

                    returnFlag = Service.START_STICKY;

            }
        }

        return returnFlag;
    }

    // loads routes in the system and return a list of Route object
    protected List<Route> getRoutesInSystem(String agencySlug)
    {
        ArrayList<Route> routes = new ArrayList<Route>();

        Cursor routesInSystemQuery = getContentResolver().query(
                TransDataContract.Route.CONTENT_URI,
                TransDataContract.Route.RouteProjections.PROJECTION_LIST,
                "agency_name" + " = ?",
                new String[] { agencySlug },
                null
        );

        if (routesInSystemQuery != null)
        {
            try
            {
                if (routesInSystemQuery.getCount() > 0)
                {
                    routesInSystemQuery.moveToFirst();

                    do
                    {
                        routes.add(new Route(routesInSystemQuery));
                    } while (routesInSystemQuery.moveToNext());
                }
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                Crashlytics.log("Error loading routes from database");
                Crashlytics.logException(e);
            }
            finally
            {
                routesInSystemQuery.close();
            }
        }

        return routes;
    }

    /*
     * Used to evaluate that an alert is valid and can be sent to the server
     */
    protected boolean isAlertValid(StopAlert alert)
    {
        boolean result = false;

        // Each of the three names must be non-null and the alert time must not be negative;
        // otherwise the result stays false.
        if (alert.getAgencySlug() != null && alert.getStopDisplayName() != null &&
                alert.getRouteDisplayName() != null && alert.getAlertTime() > -1)
        {
            result = true;
        }

        return result;
    }

    /**
     * Runs on every start, bind and rebind. Preferences are read only the first time, and the
     * location subscription is made only once. Agencies and preferred agencies are loaded only
     * when their lists are empty, while the route map is reloaded on every call.
     */
    protected void init()
    {
        if (!initialPrefsLoaded)
        {
            initialPrefsLoaded = true;
            updatedPreferencesFromSharedPreference();
        }

        startUpdatingLocation();

        if (mAllAgencies.size() == 0)
        {
            loadAllAgencies();
        }

        if (mPreferredAgencies == null || mPreferredAgencies.size() == 0)
        {
            mPreferredAgencies = loadPreferredAgencies();
        }

        mSelectedRoutes = loadPreferredRoutes();
    }

    // Binder implementation for this class. This is a remote interface used for the bound service
    private final IRiderService.Stub mBinder = new IRiderService.Stub()
    {
        public boolean isServiceReady() throws RemoteException
        {
            // The service counts as ready once at least one agency row has been loaded.
            return mAllAgencies != null && mAllAgencies.size() > 0;
        }


        public void refreshService() throws RemoteException
        {
            // Rereads the agency table, which starts a download if the table is empty.
            loadAllAgencies();
        }

        public List<AgencyIdentifier> getPreferredAgencies() throws RemoteException
        {
            // Builds one identifier per preferred agency by matching its slug against
            // Agency.getName. The match supplies the location and, when location is on and a fix
            // is known, the distance to the agency center. Returns null instead of an empty list
            // when there are no preferred agencies.
            ArrayList<AgencyIdentifier> preferredAgencies = null;

            if (mPreferredAgencies != null && mPreferredAgencies.size() > 0)
            {
                preferredAgencies = new ArrayList<AgencyIdentifier>();

                int preferredAgencySize = mPreferredAgencies.size();

                for (int i = 0; i < preferredAgencySize; i++)
                {
                    String location = null;
                    // -1.0 marks that no distance was computed, so setDistanceFromUser is called
                    // only with real distances.
                    Double distance = -1.0;

                    if (mAllAgencies != null && mAllAgencies.size() > 0)
                    {
                        int agencyCount = mAllAgencies.size();

                        for (int j = 0; j < agencyCount; j++)
                        {
                            int key = mAllAgencies.keyAt(j);
                            Agency agency = mAllAgencies.get(key);

                            if (agency != null &&
                                    agency.getName().compareTo(mPreferredAgencies.get(i).getAgencySlug()) == 0)
                            {
                                location = agency.getLocation();

                                if (isLocationEnabled && mCurrentLocation != null)
                                {
                                    distance =
                                            DistanceUnitHelper.getDistanceBetweenPoints(mCurrentLocation.getLatLng(),
                                                    agency.getCenterPosition());
                                }
                                break;
                            }
                        }
                    }

                    AgencyIdentifier item =
                            new AgencyIdentifier(mPreferredAgencies.get(i).getAgencySlug(),
                                    mPreferredAgencies.get(i).getAgencyName(), location);

                    if (distance > -1.0)
                    {
                        item.setDistanceFromUser(distance);
                    }

                    preferredAgencies.add(item);
                }
            }
            return preferredAgencies;
        }

        public List<AgencyIdentifier> getNearestAgencies() throws RemoteException
        {
            // Returns the live list, which can be null or can be cleared by the preference
            // receiver.
            return mNearestAgencies;
        }

        public UserLocation getLastKnownPosition() throws RemoteException
        {
            return mCurrentLocation;
        }

        public boolean isWaitingForGPS() throws RemoteException
        {
            // Returns false only when location is on, a fix is known, and either a nearest list
            // exists or a lookup has run. For example, with location on, a fix, an empty list and
            // mCheckedNearest false, it returns true.
            boolean isWaiting = true;

            if (!isLocationEnabled)
            {
                isWaiting = true;
            }
            else
            {
                if (mCurrentLocation != null)
                {
                    if ((mNearestAgencies != null && mNearestAgencies.size() > 0) || mCheckedNearest)
                    {
                        isWaiting = false;
                    }
                }
            }

            return isWaiting;
        }

        public void subscribeToLocationUpdates(ILocationUpdateListener client) throws RemoteException
        {
            // If a fix is already known, it is pushed at once, so a new subscriber does not wait
            // for the next fix.
            mLocationSubscribers.add(client);

            // Notify the listeners if there's data to use for updates
            if (mCurrentLocation != null)
            {
                notifySubscribersOfLocationUpdate();
            }
        }

        public void unSubscribeToLocationUpdates() throws RemoteException
        {
            // Takes no client argument and removes every subscriber, not just the caller.
            mLocationSubscribers.clear();
        }
    };

    public IBinder onBind(Intent intent)
    {
        init();
        return mBinder;
    }

    public boolean onUnbind(Intent intent)
    {
        // The system calls onUnbind after all clients have disconnected, so location updates stop
        // until the next bind or start.
        stopUpdatingLocation();
        return mAllowRebind;
    }

    public void onRebind(Intent intent)
    {
        init();
    }

    /**
     * Undoes the registrations made in onCreate, and location tracking is stopped as well.
     */
    public void onDestroy()
    {
        mLocationServiceStatus = -1;
        getApplicationContext().unregisterReceiver(mPreferenceChangeBroadcastReceiver);
        stopUpdatingLocation();

        getContentResolver().unregisterContentObserver(mPreferredAgencyObserver);
        getContentResolver().unregisterContentObserver(mPreferredRouteObserver);
    }

    @TargetApi(14)
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }

    /**
     * synchronized is needed because wait(250) must hold this object's monitor. Existing agencies
     * are replaced only when the table has rows; an empty table keeps the old list and starts a
     * download. If a download reported a count that differs from the rows read, this waits 250 ms
     * on the calling thread and reads again. After 5 failed retries it asks agencyFirstLoad for
     * another download. For example, a report of 40 and 38 rows read leads to another read.
     */
    protected synchronized void loadAllAgencies()
    {
        Cursor agenciesResults = getContentResolver().query(
                TransDataContract.Agency.CONTENT_URI,
                TransDataContract.Agency.AgencyProjections.PROJECTION_LIST,
                null,
                null,
                null);

        if (agenciesResults != null)
        {
            try
            {
                if (agenciesResults.getCount() > 0)
                {
                    // Clear out the agency list
                    mAllAgencies.clear();

                    agenciesResults.moveToFirst();

                    do
                    {
                        // Using size() as the key makes the keys 0, 1, 2… in cursor order, so
                        // append always adds at the end.
                        mAllAgencies.append(mAllAgencies.size(), new Agency(agenciesResults));
                    } while (agenciesResults.moveToNext());
                }
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                Crashlytics.log("Error loading agencies from database");
                Crashlytics.logException(e);
            }
            finally
            {
                agenciesResults.close();
            }
        }

        // If there are no agencies loaded, then the system will try to retrieve some

        if (mAllAgencies.size() == 0)
        {
            agencyFirstLoad();
        }
        else
        {
            // firstLoadCount is above -1 only after a download has been requested or has reported,
            // so ordinary reloads skip the retry path.
            if (firstLoadCount > -1 && firstLoadCount != mAllAgencies.size())
            {
                try
                {
                    this.wait(250);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                firstLoadAttemptCount++;

                if (firstLoadAttemptCount > 5)
                {
                    agencyFirstLoad();
                }
                else
                {
                    loadAllAgencies();
                }
            }
            else
            {
                // The counts match, or no download was awaited, so waiting stops.
                firstLoadCount = -1;
            }
        }
    }

    protected void agencyFirstLoad()
    {
        // Only one first-load download is requested at a time. The flag stays set until the
        // Handler gets the task's updated or no-connection message, and the counters are reset for
        // the new wait.
        if (!firstLoadAgency)
        {
            firstLoadAgency = true;
            firstLoadCount = 0;
            firstLoadAttemptCount = 0;
            updateAgencies();
        }
    }

    protected ArrayList<PreferredAgency> loadPreferredAgencies()
    {
        // Returns an empty list, never null, when the cursor is null, has no rows, or fails on the
        // first row. If a later row fails, the rows read before it are returned.
        ArrayList<PreferredAgency> preferredAgencies = new ArrayList<PreferredAgency>();

        Cursor preferredAgenciesQuery = getContentResolver().query(
                TransDataContract.PreferredAgency.CONTENT_URI,
                TransDataContract.PreferredAgency.PreferredAgencyProjections.PROJECTION_LIST,
                null,
                null,
                null);

        if (preferredAgenciesQuery != null)
        {
            try
            {
                if (preferredAgenciesQuery.getCount() > 0)
                {
                    preferredAgencies = new ArrayList<PreferredAgency>();

                    preferredAgenciesQuery.moveToFirst();

                    do
                    {
                        preferredAgencies.add(new PreferredAgency(preferredAgenciesQuery));
                    } while (preferredAgenciesQuery.moveToNext());
                }
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                Crashlytics.log("Error loading agencies from database");
                Crashlytics.logException(e);
            }
            finally
            {
                preferredAgenciesQuery.close();
            }
        }

        return preferredAgencies;
    }

    protected HashMap<String, ArrayList<PreferredRoute>> loadPreferredRoutes()
    {
        // Reads every preferred route and groups the rows by agency slug, keeping cursor order
        // within each slug.
        HashMap<String, ArrayList<PreferredRoute>> preferredRoutes = new HashMap<String, ArrayList<PreferredRoute>>();

        Cursor preferredRoutesQuery = getContentResolver().query(
                TransDataContract.PreferredRoute.CONTENT_URI,
                TransDataContract.PreferredRoute.PreferredRouteProjections.PROJECTION_LIST,
                null,
                null,
                null);

        if (preferredRoutesQuery != null)
        {
            try
            {
                if (preferredRoutesQuery.getCount() > 0)
                {
                    preferredRoutesQuery.moveToFirst();

                    do
                    {
                        PreferredRoute route = new PreferredRoute(preferredRoutesQuery);

                        ArrayList<PreferredRoute> agencyPreferredRoutes = new ArrayList<PreferredRoute>();

                        if (preferredRoutes.containsKey(route.getAgencySlug()))
                        {
                            agencyPreferredRoutes = preferredRoutes.get(route.getAgencySlug());
                        }

                        agencyPreferredRoutes.add(route);

                        preferredRoutes.put(route.getAgencySlug(), agencyPreferredRoutes);

                    } while (preferredRoutesQuery.moveToNext());
                }
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                Crashlytics.log("Error loading routes from database");
                Crashlytics.logException(e);
            }
            finally
            {
                preferredRoutesQuery.close();
            }
        }

        return preferredRoutes;
    }

    protected void updateNearestAgencyList(UserLocation currentLocation)
    {
        // check if we need to update the nearest
        if (mAllAgencies != null && mAllAgencies.size() > 0 && isLocationEnabled && currentLocation != null)
        {
            long lastSyncedNearbyAgencyTimestamp = PreferenceHelper.getLongPreference(getApplicationContext(),
                    "last_synced_nearby_agency_timestamp");

            Date now = new Date();

            // A recompute happens when it is forced, when there is no list yet and no lookup has
            // run, or when more than NEAR_BY_AGENCY_SYNC_INTERVAL ms have passed since the last
            // sync.
            if (mRefreshNearest ||
                    ((mNearestAgencies == null || mNearestAgencies.size() == 0) && mCheckedNearest == false)
                    || (now.getTime() - lastSyncedNearbyAgencyTimestamp) > PreferenceHelper.NEAR_BY_AGENCY_SYNC_INTERVAL)
            {
                // Determine if any agency should belong in this location
                ArrayList<AgencyIdentifier> newNearestAgencies =
                        findClosestAgencies(mAllAgencies,
                                currentLocation.getLatLng());

                mCheckedNearest = true;

                // The result is stored unless it is non-empty and equal to the current list. A
                // first non-empty list, a changed list, and an empty or null result are all
                // stored, so an empty result replaces mNearestAgencies with null.
                if ((mNearestAgencies == null || mNearestAgencies.size() == 0) && newNearestAgencies != null &&
                        newNearestAgencies.size() > 0 ||
                        (mNearestAgencies != null && newNearestAgencies != null && (mNearestAgencies.equals(newNearestAgencies) == false)) ||
                        (newNearestAgencies == null || newNearestAgencies.size() == 0))

                {
                    PreferenceHelper.updateFloatPreference(getApplicationContext(),
                            "last_seen_location_lat",
                            (float) currentLocation.getLatitude());

                    PreferenceHelper.updateFloatPreference(getApplicationContext(),
                            "last_seen_location_lng",
                            (float) currentLocation.getLongitude());

                    PreferenceHelper.updateLongPreference(getApplicationContext(),
                            "last_seen_location_timestamp",
                            currentLocation.getFixTimestamp());

                    PreferenceHelper.updateFloatPreference(getApplicationContext(),
                            "last_seen_location_accuracy",
                            currentLocation.getAccuracy());

                    // The fix and the list are saved so that
                    // updatedPreferencesFromSharedPreference can restore them when the service is
                    // created again.
                    PreferenceHelper.updateNearestAgencies(getApplicationContext(),
                            newNearestAgencies);

                    // This fix becomes the reference point that onLocation measures movement from.
                    mNearByLocation = (currentLocation.getLatLng());
                    mNearestAgencies = newNearestAgencies;
                }

                // The sync time advances even when the list did not change, which restarts the
                // interval.
                PreferenceHelper.updateLongPreference(getApplicationContext(),
                        "last_synced_nearby_agency_timestamp",
                        now.getTime());

                mRefreshNearest = false;
            }
        }

        mIsFindingNearest = false;
    }

    protected void updateAgencies()
    {
        // A new download starts only when none is running. The start time is saved before the task
        // runs, and startAgencyUpdateIfNeeded compares against it. SERIAL_EXECUTOR runs it in
        // order with the preferred agency update tasks.
        if (updateAgenciesTask == null ||
                updateAgenciesTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            Context context = getApplicationContext();

            PreferenceHelper.updateLongPreference(context,
                    "last_synced_agency_timestamp",
                    (new Date()).getTime());

            Messenger messenger = new Messenger(mServiceThreadHandle);

            updateAgenciesTask =
                    new UpdateAgenciesTask(feedsApi,
                            context.getContentResolver(), messenger);

            updateAgenciesTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    protected void startAnnouncementTask(ArrayList<String> agencySlugs)
    {
        if (getAnnouncementsTask == null ||
                getAnnouncementsTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            // No announcement request is made for a null or empty slug list.
            if (agencySlugs != null && agencySlugs.size() > 0)
            {
                getAnnouncementsTask =
                        new GetAnnouncementsTask(feedsApi,
                                getContentResolver(), agencySlugs);

                getAnnouncementsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    protected void startActiveRouteTask()
    {
        if (updateActiveRoutesTask == null
                || updateActiveRoutesTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            // The active-route task gets a Messenger to the Handler and the current preferred
            // agency slugs.
            Messenger messenger = new Messenger(mServiceThreadHandle);

            ArrayList<String> agencyList = getAgencySlugList();

            updateActiveRoutesTask = new UpdateActiveRoutesTask(feedsApi,
                    getContentResolver(), messenger, agencyList);

            updateActiveRoutesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected void startArrivalPredictionTask(ArrayList<Integer> routeList,
            ArrayList<Integer> stopList, ArrayList<Favorite> favoriteList)
    {
        if (getArrivalPredictionsTask == null
                || getArrivalPredictionsTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            // Any of the three lists may be null. The agency slugs always come from
            // mPreferredAgencies.
            ArrayList<String> agencyList = getAgencySlugList();

            getArrivalPredictionsTask = new GetArrivalPredictionsTask(feedsApi,
                    getContentResolver(), agencyList, favoriteList, routeList, stopList);

            getArrivalPredictionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected void startVehicleTask(List<String> agencySlugList, List<Integer> routeIdList)
    {
        if (getVehicleStatusesTask == null
                || getVehicleStatusesTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            getVehicleStatusesTask = new GetVehicleStatusesTask(feedsApi, getContentResolver(),
                    agencySlugList, routeIdList);

            getVehicleStatusesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the preferred agency slugs in list order. The list is empty, never null, when there
     * are no preferred agencies.
     */
    protected ArrayList<String> getAgencySlugList()
    {
        ArrayList<String> agencyList = new ArrayList<String>();

        if (mPreferredAgencies != null)
        {
            int size = mPreferredAgencies.size();

            for (int i = 0; i < size; i++)
            {
                agencyList.add(mPreferredAgencies.get(i).getAgencySlug());
            }
        }

        return agencyList;
    }

    /**
     * An agency is included when the location lies inside its bounding box, or within the search
     * radius of the box's edges. Each included agency records its distance to the agency center.
     * The result is sorted by that distance and is null when nothing matched. The radius is
     * mSearchRadius times METERS_PER_KILOMETER in the metric unit and times METERS_PER_MILE
     * otherwise, so the default 50 becomes 50 × METERS_PER_MILE.
     */
    public ArrayList<AgencyIdentifier> findClosestAgencies(SparseArray<Agency> group,
            LatLng location)
    {
        // If group is null then initialize it as an empty SparseArray
        if (group == null)
        {
            group = new SparseArray<Agency>();
        }

        ArrayList<AgencyIdentifier> result = new ArrayList<AgencyIdentifier>();

        int size = group.size();
        float radiusInMeters;

        if (mRadiusUnit == PreferenceHelper.DISTANCE_UNIT_METRIC)
        {
            radiusInMeters = mSearchRadius * DistanceUnitHelper.METERS_PER_KILOMETER;
        }
        else
        {
            radiusInMeters = mSearchRadius * DistanceUnitHelper.METERS_PER_MILE;
        }

        for (int i = 0; i < size; i++)
        {
            int key = group.keyAt(i);
            Agency agency = group.get(key);

            if (agency != null)
            {
                // The builder returns the smallest bounds that contain both points, so the order
                // of the two box corners does not matter.
                LatLngBounds.Builder includeBounds = new LatLngBounds.Builder();
                includeBounds.include(agency.getBoundingBoxPtOne());
                includeBounds.include(agency.getBoundingBoxPtTwo());

                LatLngBounds inclusiveBounds = includeBounds.build();

                if (inclusiveBounds.contains(location))
                {
                    // Get the center of the agency
                    LatLng agencyCenter = agency.getCenterPosition();
                    double distance = DistanceUnitHelper.getDistanceBetweenPoints(location,
                            agencyCenter);

                    AgencyIdentifier agencyIdentifier = new AgencyIdentifier(agency.getName(),
                            agency.getLongName(), agency.getLocation());

                    agencyIdentifier.setDistanceFromUser(distance);
                    result.add(agencyIdentifier);
                }
                else
                {
                    // The four corners form the box, so distance is measured to its sides.
                    ArrayList<LatLng> edgeBounds = new ArrayList<LatLng>();

                    // The corners go southwest, northwest, northeast, southeast.
                    // PolyUtil.isLocationOnEdge treats them as a closed polygon with geodesic
                    // edges, so all four sides are tested against the tolerance in meters.
                    edgeBounds.add(inclusiveBounds.southwest);
                    edgeBounds.add(new LatLng(inclusiveBounds.northeast.latitude, inclusiveBounds.southwest.longitude));
                    edgeBounds.add(inclusiveBounds.northeast);
                    edgeBounds.add(new LatLng(inclusiveBounds.southwest.latitude, inclusiveBounds.northeast.longitude));

                    // If it isn't inside the boundary, then check if you
                    // are on the edge
                    if (PolyUtil.isLocationOnEdge(location, edgeBounds, true, radiusInMeters))
                    {
                        LatLng agencyCenter = agency.getCenterPosition();
                        double distance = DistanceUnitHelper.getDistanceBetweenPoints(location,
                                agencyCenter);

                        AgencyIdentifier agencyIdentifier = new AgencyIdentifier(
                                group.get(i).getName(), group.get(i).getLongName(),
                                group.get(i).getLocation());

                        agencyIdentifier.setDistanceFromUser(distance);
                        result.add(agencyIdentifier);
                    }
                }
            }
        }

        // Sort the agencies
        Collections.sort(result, new Comparator<AgencyIdentifier>()
        {
            public int compare(AgencyIdentifier lhs, AgencyIdentifier rhs)
            {
                // Sorts by ascending distance. The difference is truncated to an int, so distances
                // less than one meter apart compare as equal.
                return (int) (lhs.getDistanceFromUser() - rhs.getDistanceFromUser());
            }
        });

        // An empty result is returned as null, and updateNearestAgencyList handles null the same
        // way as empty.
        if (result.size() <= 0)
        {
            result = null;
        }

        return result;
    }

    protected void notifySubscribersOfLocationUpdate()
    {
        // Nothing is sent while location is turned off.
        if (isLocationEnabled)
        {
            for (ILocationUpdateListener listener : mLocationSubscribers)
            {
                try
                {
                    listener.locationUpdated(mCurrentLocation);
                }
                catch (RemoteException e)
                {
                    Log.d(TAG, "server died while notifying listeners");
                    // A listener whose remote call fails is dropped; the concurrent set allows
                    // this removal during the loop.
                    mLocationSubscribers.remove(listener);
                }
            }
        }
    }

    protected void updatedPreferencesFromSharedPreference()
    {
        // Determine if the location is even enabled
        isLocationEnabled = locationPreference.isEnabled();

        mSearchRadius = PreferenceHelper.getIntegerPreference(this,
                "find_nearest_radius");

        mRadiusUnit = PreferenceHelper.getIntegerPreference(this,
                "distance_unit");

        // -1 means the value is unset and is replaced by a default: a radius of 50 and unit 1.
        if (mSearchRadius == -1)
        {
            mSearchRadius = LOCAL_AGENCY_RADIUS_IN_MILES;
        }

        if (mRadiusUnit == -1)
        {
            mRadiusUnit = 1;
        }

        ArrayList<AgencyIdentifier> nearestAgenciesCache =
                PreferenceHelper.getNearestAgencies(this);

        // A cached nearest list is used only if it is non-empty; otherwise the current list is
        // kept.
        if (nearestAgenciesCache != null && nearestAgenciesCache.size() > 0)
        {
            mNearestAgencies = nearestAgenciesCache;
        }

        float nearestLocationLat =
                PreferenceHelper.getFloatPreference(this, "last_seen_location_lat");
        float nearestLocationLng =
                PreferenceHelper.getFloatPreference(this, "last_seen_location_lng");
        long nearestLocationTimestamp =
                PreferenceHelper.getLongPreference(this, "last_seen_location_timestamp");
        float nearestAccuracy =
                PreferenceHelper.getFloatPreference(this, "last_seen_location_accuracy");

        // The last saved position is restored only when neither coordinate is -1. It becomes both
        // the reference point and the current fix, so the binder has a location before the first
        // live fix arrives.
        if (nearestLocationLat != -1 && nearestLocationLng != -1)
        {
            mNearByLocation = new LatLng(nearestLocationLat, nearestLocationLng);
            mCurrentLocation = new UserLocation(nearestLocationLat, nearestLocationLng,
                    nearestLocationTimestamp, nearestAccuracy);
        }
    }

    protected void startAgencyUpdateIfNeeded()
    {
        Date now = new Date();

        // The saved value is the start time written by updateAgencies.
        long lastCheckedAgency = PreferenceHelper.getLongPreference(getApplicationContext(),
                "last_synced_agency_timestamp");

        // 12 hours since the last download was started.
        if ((now.getTime() - lastCheckedAgency) > PreferenceHelper.AGENCY_SYNC_INTERVAL)
        {
            updateAgencies();
        }
    }

    protected void startUpdateTaskIfNeeded(ArrayList<PreferredAgency> agencyList)
    {
        Log.d(TAG, "Start update task "+mIsAgencyUpdatedInProgress+" "+ (agencyList == null ? "null" : agencyList.size()));
        // A batch starts only when none is in progress and a list is given. The 60-second timer
        // frees the flag if no result message ever arrives.
        if (!mIsAgencyUpdatedInProgress && agencyList != null)
        {
            mIsAgencyUpdatedInProgress = true;

            startUpdateClearScheduler();

            PreferredAgency currentAgency = null;

            Messenger messenger = new Messenger(mServiceThreadHandle);

            ArrayList<String> jobList = new ArrayList<String>();

            // Determine which agency to update and give an higher priority to ones that have not
            // been updated or been updated a long time go

            Date now = new Date();

            // The first agency that needs work is chosen. Status 100 is retried more than 1 minute
            // after the last attempt, unless its retry count is over 5, in which case it is marked
            // 400 and written back. Status 200 is refreshed 10 minutes after the last success, and
            // any other status is always chosen. For example, [200 synced 5 minutes ago, 100 tried
            // 2 minutes ago] chooses nothing.
            for (PreferredAgency pa : agencyList)
            {
                switch (pa.getStatus())
                {
                    case 100:
                        // Last attempt has got to be longer than 1 min ago
                        if ((now.getTime() - pa.getLastAttemptTimestamp()) > 60000L)
                        {
                            // Failed if retry is more than 5 times
                            if (pa.getRetryCount() > 5)
                            {
                                pa.setStatus(400);
                                // The 400 status is saved together with the current time as the
                                // last success time.
                                pa.setLastSuccessTimestamp(now.getTime());
                                ContentValues statusUpdate = pa.toContentValues();
                                getContentResolver().update(TransDataContract.PreferredAgency.buildPreferredAgencyUri(pa.getAgencySlug()),
                                        statusUpdate, null, null);
                            }
                            else
                            {
                                currentAgency = pa;
                            }
                        }
                        break;

                    case 200:
                        // check if last sync is more than 10 min ago
                        if ((now.getTime() - pa.getLastSuccessTimestamp()) > 600000L)
                        {
                            currentAgency = pa;
                        }
                        break;

                    // Any other status is expected to be not synced so pick one to update
                    default:
                        currentAgency = pa;
                        break;
                }

                // The scan stops at the first choice, so the order of the list sets the priority.
                if (currentAgency != null)
                {
                    break;
                }
            }

            Log.d(TAG,"update "+(currentAgency == null ? "null" : currentAgency.getAgencyName()));

            if (currentAgency == null)
            {
                mIsAgencyUpdatedInProgress = false;

                // With nothing to update, the flag is freed and the service stops, which ends a
                // sticky periodic start.
                stopSelf();
            }
            else
            {
                // Once any agency needs work, an update task is queued for every agency in the
                // list, not only the chosen one. An announcement request for all of their slugs
                // follows.
                for (PreferredAgency agency : agencyList)
                {
                    jobList.add(agency.getAgencySlug());
                    new UpdatePreferredAgencyTask(feedsApi,
                            getContentResolver(), agency, messenger).executeOnExecutor(
                            AsyncTask.SERIAL_EXECUTOR);
                }

                startAnnouncementTask(jobList);
            }
        }
    }

    protected void startUpdateClearScheduler()
    {
        // Only one timer exists at a time. The scheduler is reset to null by the handler or here
        // once its timer has fired, and only after that can a new timer start.
        if (mUpdateReleaseScheduler != null && mUpdateReleaseTask != null && mUpdateReleaseTask.isDone())
        {
            mUpdateReleaseScheduler.shutdown();
            mUpdateReleaseScheduler = null;
        }

        // Creates a single-thread scheduled executor holding one 60-second task. For example, a
        // call at 0 s creates the timer, a call at 30 s keeps it, and a call at 70 s finds it
        // done, shuts it down, and starts a new one.
        if (mUpdateReleaseScheduler == null)
        {
            mUpdateReleaseScheduler = Executors.newSingleThreadScheduledExecutor();
            mUpdateReleaseTask = mUpdateReleaseScheduler.schedule(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                           // This runs on the scheduler's thread and frees the flag so the next
                           // periodic refresh can start a batch.
                           mIsAgencyUpdatedInProgress = false;
                        }
                    },
                    60, TimeUnit.SECONDS
            );
        }
    }

    private void startUpdatingLocation()
    {
        // The subscription is made once. stopUpdatingLocation clears the flag, so a later init
        // subscribes again.
        if (!isTrackingLocation)
        {
            locationModel.subscribe(this);
            isTrackingLocation = true;

        }
    }

    private void stopUpdatingLocation()
    {
        if (isTrackingLocation)
        {
            locationModel.unsubscribe();
            isTrackingLocation = false;
        }
    }

    @Override
    public void onLocation(UserLocation userLocation)
    {
        mCurrentLocation = userLocation;

        // Without a reference point the distance stays 0, so the first fix never forces a refresh.
        double distanceDelta = 0.0;

        if(mNearByLocation != null)
        {
            distanceDelta =  SphericalUtil.computeDistanceBetween(mNearByLocation,
                    new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
        }

        // If we're too far from our nearby agency location, check nearby agencies again
        if (distanceDelta > NEARBY_AGENCY_UPDATE_INTERVAL)
        {
            mRefreshNearest = true;
        }

        // Only one lookup runs at a time, and updateNearestAgencyList clears the flag when it
        // ends.
        if(!mIsFindingNearest)
        {
            mIsFindingNearest = true;
            updateNearestAgencyList(mCurrentLocation);
        }

        // Subscribers are notified on every fix, whether or not the nearest list changed.
        notifySubscribersOfLocationUpdate();
    }

    /****************************
     * Observers & Listeners
     ***************************/
    protected TaskRunningContentObserver mPreferredAgencyObserver= null;
    protected TaskRunningContentObserver mPreferredRouteObserver = null;

    Runnable mPreferredAgencyUpdatedTask = new Runnable()
    {
        @Override
        public void run()
        {
            // A changed preferred agency table is adopted only when it has rows and either differs
            // from the current list or PreferredAgencyUtil reports its data is not loaded. The
            // service then starts an update batch for it. An empty table never replaces the
            // in-memory list.
            ArrayList<PreferredAgency> preferredAgencyList = loadPreferredAgencies();

            if (preferredAgencyList.size() > 0 &&
                    ((mPreferredAgencies != null && mPreferredAgencies.equals(preferredAgencyList) == false)
                     || !preferredAgencyUtil.isPreferredDataLoaded(preferredAgencyList)))
            {
                mPreferredAgencies = preferredAgencyList;

                startUpdateTaskIfNeeded(mPreferredAgencies);
            }
        }
    };

    Runnable mPreferredRouteUpdatedTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Replaces the route map on every change, so the next route refresh compares against
            // what is stored.
            mSelectedRoutes = loadPreferredRoutes();
        }
    };

    protected BroadcastReceiver mPreferenceChangeBroadcastReceiver= new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String prefKey;

            // Applies one changed preference from the broadcast. A missing value extra falls back
            // to false for location, 50 for the radius and 1 for the unit.
            if (context != null && intent != null)
            {
                prefKey = intent.getStringExtra(
                        BROADCAST_UPDATE_PREFERENCE_KEY);

                if (prefKey != null)
                {
                    if (locationPreference.isLocationPreferenceKey(prefKey))
                    {
                        isLocationEnabled = intent.getBooleanExtra(
                                BROADCAST_UPDATE_PREFERENCE_VALUE, false);
                    }

                    if (prefKey.compareTo("find_nearest_radius") == 0)
                    {
                        mSearchRadius = intent.getIntExtra(
                                BROADCAST_UPDATE_PREFERENCE_VALUE,
                                LOCAL_AGENCY_RADIUS_IN_MILES);
                    }

                    if (prefKey.compareTo("distance_unit") == 0)
                    {
                        mRadiusUnit = intent.getIntExtra(
                                BROADCAST_UPDATE_PREFERENCE_VALUE,
                                1);
                    }

                    // Changing the location setting, the unit or the radius forces a
                    // nearest-agency recompute on the next fix.
                    if (locationPreference.isLocationPreferenceKey(prefKey) ||
                            prefKey.compareTo("distance_unit") == 0 ||
                            prefKey.compareTo("find_nearest_radius") == 0)
                    {
                        mRefreshNearest = true;
                    }

                    // Clear the GPS location data
                    if (!isLocationEnabled)
                    {
                        mCurrentLocation = null;
                        if (mNearestAgencies != null)
                        {
                            mNearestAgencies.clear();
                        }

                        PreferenceHelper.clearNearestAgencies(getApplicationContext());
                    }
                }
            }
        }
    };
}
