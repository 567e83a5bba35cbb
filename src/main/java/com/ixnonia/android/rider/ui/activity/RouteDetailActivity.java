package com.ixnonia.android.rider.ui.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.ILocationUpdateListener;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.model.VehicleArrivalPrediction;
import com.ixnonia.android.rider.ui.adapter.VehicleListAdapter;
import com.ixnonia.android.rider.ui.dialog.DialogHelper;
import com.ixnonia.android.rider.ui.dialog.RiderDialogFragment;
import com.ixnonia.android.rider.util.ActionBarUtil;
import com.ixnonia.android.rider.util.ActivityHelper;
import com.ixnonia.android.rider.util.DisplayUtil;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.rider.util.SegmentBuilder;
import com.ixnonia.android.rider.util.TaskRunningContentObserver;
import com.ixnonia.android.rider.util.ToastUtil;
import com.ixnonia.android.rider.util.TravelerServiceHelper;
import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.model.ArrivalPrediction;
import com.ixnonia.android.transdata.model.Favorite;
import com.ixnonia.android.transdata.model.Route;
import com.ixnonia.android.transdata.model.RouteSegment;
import com.ixnonia.android.transdata.model.Segment;
import com.ixnonia.android.transdata.model.Stop;
import com.ixnonia.android.transdata.model.StopAlert;
import com.ixnonia.android.transdata.model.Vehicle;
import com.ixnonia.android.transdata.provider.TransDataContract;
import com.ixnonia.android.transmap.model.MapVehicle;
import com.ixnonia.android.transmap.model.TransitMapChangeListener;
import com.ixnonia.android.transmap.ui.fragment.TransitMapFragment;
import com.ixnonia.android.transmap.util.MapHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * View showing details of a selected route. It will show the route on a map, and will list
 * selected stop details or selected vehicles details.
 */
public class RouteDetailActivity extends SinglePaneActivity implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener, RiderServiceHelper.RiderServiceConnectionListener, TransitMapChangeListener {

    public static final String TAG = RouteDetailActivity.class.getSimpleName();

    // Route information
	protected static final int ROUTE_LOADER 				= 100;		// Details about the selected route
	protected static final int ROUTE_STOP_LOADER 			= 101;		// All stops for the route
	protected static final int ARRIVAL_LOADER 				= 102;		// Arrival predictions of all stops and vehicles on the route
	protected static final int FAVORITE_LOADER 				= 103;		// The Favorite list with stops that are marked as Favorite for this route
	protected static final int SEGMENT_LOADER				= 104;		// Segment details for each stop on the route
	protected static final int ROUTE_SEGMENT_LOADER 		= 105;		// The route segment information
	protected static final int ACTIVE_ROUTE_LOADER 			= 106;		// Details which routes are currently active
	protected static final int VEHICLE_STATUS 				= 107;		// Locations of the vehicles along the route
	protected static final int AGENCY_LOADER                = 108;      // Agency information
    protected static final int STOP_ALERT_LOADER            = 109;      // Stop alert information

	// This value determines how much of the page will be taken up by the stop information flyout
	// in portrait mode
	protected static final float FLYIN_HEIGHT_PORTRAIT_RATIO = 0.33f;

    // This value determines how much of the page will be taken up by the stop information flyout
    // in landscape mode
    protected static final float FLYIN_HEIGHT_LANDSCAPE_RATIO = 0.4f;

    // Keys used for crash report tracking
    private static final String SELECTED_ROUTE_ID 		    = "RouteDetailActivity.mSelectedRouteId";
    private static final String SELECTED_STOP_ID 		    = "RouteDetailActivity.mSelectedStopId";
    private static final String ROUTE_TITLE                 = "RouteDetailActivity.mTitle";
    private static final String SELECTED_ROUTE_DISPLAY_NAME = "RouteDetailActivity.mSelectedRoute.displayName";

    @Inject ActionBarUtil actionBarUtil;                            // Used for setting the action bar title
    @Inject ActivityHelper activityHelper;		                    // Tool box for activity related tools

	// Injected tools
	@Inject DisplayUtil displayUtil;		                        // Screen resolution data
	@Inject FontUtil fontUtil;			                            // Font style data
	@Inject LocationPreference locationPreference;                  // Location preference

	protected Handler mUiThreadHandle;
    protected StopAlertHandler mStopAlertDialogHandler;

    protected View.OnClickListener mFavToggleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            favoriteStop();
        }
    };

    /**
     * Runnable that when set will be posted to retry the Rider Service connection
     */
    protected final Runnable mRetryServiceConnection = new Runnable() {
        @Override
        public void run() {
            mUiThreadHandle.post(mRetryServiceConnectionOnUi);
        }
    };

    /**
     * Runs the retry of the Rider Service connection on the UI thread
     */
    private final Runnable mRetryServiceConnectionOnUi = new Runnable() {
        @Override
        public void run() {
            setupServiceConnections();
        }
    };

    protected RiderDialogFragment mCurrentDialog = null;
    protected boolean mStopAlertDialogOpen = false;
    protected StopAlert mDirtyStopAlert = null;

    // Selection variables
    /** Window title **/
	protected String mTitle = null;
    /** Route id linked to the selected route **/
    protected int mSelectedRouteId = -1;
    /** Stop id linked to the selected stop on the route.  -1 default **/
	protected int mSelectedStopId = -1;
    /** Route object built from the ROUTES cursor **/
	protected Route mSelectedRoute = null;

    /** Stop list built from the ROUTE STOP cursor **/
    protected ArrayList<Stop> mRouteStops = null;
    /** Stop alerts linked to selected route built from the STOP ALERT cursor **/
    protected ArrayList<StopAlert> mRouteStopAlerts = null;
    /** Prediction list built from the ARRIVALS cursor **/
	protected ArrayList<ArrivalPrediction> mArrivalPredictions = null;
    /** Favorites in route built from FAVORITES cursor **/
	protected ArrayList<Favorite> mFavoritesInRoute = null;
    /** Segments of the route built from ROUTE SEGMENT cursor **/
	protected ArrayList<RouteSegment> mRouteSegments = null;
    /** Tool used to build polyline segments from the ROUTE SEGMENTS cursor information **/
	protected SegmentBuilder mSegmentBuilder = new SegmentBuilder();
    /** List of agencies we are dealing with built from the AGENCY cursor **/
    protected ArrayList<Agency> mAgency = null;
    /** Vehicle stub used to make sure we show a selected vehicle when reopened from SavedInstanceState**/
    protected int mSelectedVehicleId = -1;
    /** List of vehicles passed to the map **/
	protected ArrayList<MapVehicle> mMappedVehicles = new ArrayList<MapVehicle>();
    /** Used to keep track with which agency we are working with **/
    protected ArrayList<String> mSelectedAgency = null;
    /** List of arrival predictions per vehicle **/
    protected ArrayList<VehicleArrivalPrediction> mCurrentVehicleList = new ArrayList<VehicleArrivalPrediction>();
    /** Adapter used to show the arrival predictions of the selected vehicle **/
    protected VehicleListAdapter mAdapter = null;
    /** User position **/
    protected LatLng mCurrentLocation = null;

	// Selection flags
	protected boolean mIsRouteActive 			= true;		// Indicates if the route is currently active (if active predictions are set up)
	protected boolean mIsCurrentStopFavorite 	= false;    // Indicates if the currently selected stop has a favorite

    protected boolean mIsCurrentStopHaveAlert   = false;

	protected boolean mMapSet					= false;

    protected View.OnClickListener mAlertClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // False means create mode: a new alert is built from the selected route and stop; true
            // means edit mode on the stored alert.
            if(!mIsCurrentStopHaveAlert) {

                String routeDisplay = null;
                String stopName = null;
                String agencyName = null;
                int routeId = -1;

                if(mSelectedRoute != null){
                    // The short name is prefixed only when non-empty, e.g. "10 - Main Street" or
                    // just "Main Street".
                    routeDisplay = (mSelectedRoute.getShortName().length() > 0 ? mSelectedRoute.getShortName() + " - " : "") +
                            mSelectedRoute.getLongName();
                    agencyName = mSelectedRoute.getAgencyName();
                    routeId = mSelectedRoute.getRouteId();
                }

                // Need to loop over the Stops vs. marginally pulling info from the Marker
                // so we get fully built stops and not just stubs
                if(mRouteStops != null){
                    for(Stop stop : mRouteStops){
                        if(stop.getStopId() == mSelectedStopId){
                            stopName = stop.getName();
                            break;
                        }
                    }
                }

                // If we lack enough information to generate the stop alert object
                // Do not allow an alert to be set
                if(agencyName == null || routeId <= -1 || stopName == null || routeDisplay == null) {
                    Crashlytics.log("agencyName: " + agencyName + ", hasSelectedRoute: " + (mSelectedRoute != null) +
                            ", routeName: " + (mSelectedRoute == null ? null : mSelectedRoute.getShortName()) +
                            ", hasStops: " + (mRouteStops != null && !mRouteStops.isEmpty()) + ", stopName: " + stopName +
                            ", routeId: " + routeId + ", routeDisplay: " + (routeDisplay != null));
                }else{
                    // Create Stop Alert object
                    StopAlert newAlert = new StopAlert(agencyName, routeId, mSelectedStopId);
                    newAlert.setActive(true)
                            .setStopDisplayName(stopName)
                            .setRouteDisplayName(routeDisplay);
                    // Kept in a field and saved with the instance state, so the dialog can reopen
                    // with the same alert after recreation.
                    mDirtyStopAlert = newAlert; // to work again later
                }
            }else{
                // Modify mode
                // Grab the saved object from the list and work on it.
                if(mRouteStopAlerts != null && mRouteStopAlerts.size() > 0){
                    for(StopAlert alert : mRouteStopAlerts){
                        // Matches on both route and stop, although the loaded list is already
                        // filtered by route.
                        if(alert.getRouteId() == mSelectedRouteId && alert.getStopId() == mSelectedStopId){
                            // Edit the existing alert
                            mDirtyStopAlert = alert;
                            break;
                        }
                    }
                }else {
                    Crashlytics.log("No stop alerts on route. hasSelectedRoute: " + (mSelectedRoute != null) +
                            ", selectedRouteName: " + (mSelectedRoute == null ? null : mSelectedRoute.getShortName()));
                }
            }

            // Also reached when edit mode finds no matching alert.
            if(mDirtyStopAlert == null){
                Crashlytics.logException(new RuntimeException("Data inconsistency when showing stop alert"));
                // Unlikely to happen... but show the user that it did not work
                ToastUtil toastUtil = new ToastUtil(RouteDetailActivity.this, new FontUtil(RouteDetailActivity.this));
                toastUtil.showPrettyToast("Unable to set alert. If this continues, please submit an App Comment in Settings.", Toast.LENGTH_LONG);
            }else {
                showAlertDialog(mDirtyStopAlert);
            }
        }
    };

    protected boolean mIsNearestStopFound = false;

	/**
     * Listener used to get location updates from the Rider Service when a stop is selected
     */
    protected final ILocationUpdateListener mLocationUpdateCallback = new ILocationUpdateListener.Stub() {
        @Override
        public void locationUpdated(final UserLocation newLocation) throws RemoteException {

            // Runs on a binder thread; only this field write happens off the UI thread, and all UI
            // work is posted to the handler.
            mCurrentLocation = newLocation.getLatLng();

            mUiThreadHandle.post(new Runnable() {
                @Override
                public void run() {
                    // The nearest stop is picked at most once; after mIsNearestStopFound is set,
                    // later location fixes only move the user marker.
                    if (mRouteStops != null && !mIsNearestStopFound) {
                        selectNearestStop();
                        updateSelectedStopId(mSelectedStopId);
                    }
                    TransitMapFragment mapFragment = (TransitMapFragment) getSupportFragmentManager()
                            .findFragmentByTag(TransitMapFragment.class.getSimpleName());

                    if (mapFragment != null) {
                        mapFragment.updatedCurrentLocation(newLocation.getLatLng());
                    }
                }
            });
        }
    };

	//These Boolean flags are to make sure all the requirements of the mapReady calls have been set
	protected boolean mStopsSet 				= false;
	protected boolean mRouteShapeSet			= false;
	protected boolean mSelectedStopSet			= false;
	protected boolean mHasRunIntroAnimation		= false;
    protected boolean mServiceConnected         = false;
    protected boolean mUseLocation              = false;

    // Observers for various Loaders
    protected TaskRunningContentObserver mArrivalObserver 		= null;
    protected TaskRunningContentObserver mFavoriteObserver 		= null;
    protected TaskRunningContentObserver mStopAlertObserver     = null;
    protected TaskRunningContentObserver mActiveRouteObserver 	= null;
    protected TaskRunningContentObserver mVehicleStatusObserver = null;
    protected TaskRunningContentObserver mRoutesObserver        = null;

	// Schedulers used to run calls through the rider service
    protected ScheduledFuture mArrivalPredictionTask 		    = null; // Refresh Arrival timer
	protected ScheduledFuture mActiveRouteTask 				    = null; // Refresh Active route timer
	protected ScheduledFuture mVehicleRouteTask 			    = null; // Refresh Vehicle route timer

	// Indicates the view mode the map is starting in
	protected int mCurrentViewMode 							    = 3;
    protected boolean mIsSubscribedToLocationUpdates            = false;

    ScheduledExecutorService mArrivalPredictionScheduler        = null;
	ScheduledExecutorService mActiveRouteScheduler 			    = null;
	ScheduledExecutorService mVehicleRouteScheduler 		    = null;
    ScheduledExecutorService mServicePollScheduler              = null;

    // Scroll position for ListView
    protected int mLastSeenScrollPos = -1;

    SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Fires for every preference key, so this re-reads the location setting each time and
            // relies on the change check in updateUseLocationPreference.
            updateUseLocationPreference(locationPreference.isEnabled());
        }
    };

    private static class StopAlertHandler extends Handler{
        private final WeakReference<RouteDetailActivity> mActivityReference;

        private StopAlertHandler(WeakReference<RouteDetailActivity> activityReference) {
            mActivityReference = activityReference;
        }

        public WeakReference<RouteDetailActivity> getActivityReference() {
            return mActivityReference;
        }

        @Override
        public void handleMessage( Message msg ) {
            RouteDetailActivity activity = mActivityReference.get();
            // The weak reference lets a message arriving after the activity is collected be
            // dropped instead of keeping it alive.
            if(activity != null){
                Bundle selectionBundle;
                StopAlert payload;
                // Every message closes the dialog first, including unknown codes.
                activity.dismissStopAlertDialog();
                switch (msg.what) {
                    case DialogHelper.STOP_ALERT_POSITIVE:

                        // Get the payload of the message
                        selectionBundle = (Bundle)msg.obj;
                        if(selectionBundle != null){
                            // Fetch the object
                            payload = (StopAlert) selectionBundle
                                    .getParcelable("stop_alert_bundle");

                            // Update or add if there is a payload
                            if (payload != null) {
                                // A positive row id means the alert is already stored, so it is
                                // updated rather than inserted.
                                if (payload.getRowId() > 0) {
                                    activity.activityHelper.updateStopAlert(payload);
                                } else {
                                    activity.activityHelper.addStopAlert(payload);
                                }
                            }
                        }
                        break;
                    case DialogHelper.STOP_ALERT_CLEAR:

                        // Get the payload of the message
                        selectionBundle = (Bundle)msg.obj;

                        if (selectionBundle != null) {
                            // Fetch the object
                            payload = selectionBundle
                                    .getParcelable("stop_alert_bundle");

                            // delete if there is a payload
                            if (payload != null) {
                                activity.activityHelper.deleteStopAlert(payload);
                            }
                        }

                        break;
                }
            }
        }
    }

    @Override
    protected Fragment onCreatePane() {
        // Recreate the transit map fragment
        float lat = PreferenceHelper.getFloatPreference(this, "last_seen_location_lat");
        float lng = PreferenceHelper.getFloatPreference(this, "last_seen_location_lng");
        LatLng lastSeenMapPos = null;
        // -1 in either coordinate is treated as "no saved position"; this also excludes a real
        // coordinate of exactly -1.
        if(lat != -1 && lng != -1){
            lastSeenMapPos = new LatLng(lat, lng);
        }

        // Formats the colour int as 8 hex digits including alpha, e.g. opaque blue becomes
        // "#FF0000FF".
        String userColor = String.format("#%08X",getResources().getColor(R.color.rider_blue));

        return MapHelper.newTransitMapInstance(locationPreference.isEnabled(), true, userColor,0,0,0,0,mCurrentViewMode, lastSeenMapPos);
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        return R.layout.activity_route_detail;
    }

    private void updateUseLocationPreference(){
        updateUseLocationPreference(locationPreference.isEnabled());
    }

    private void updateUseLocationPreference(boolean newUseLocationState) {
        // Apply the new location preference if it changed
        if(newUseLocationState != mUseLocation){
            mUseLocation = newUseLocationState;
            if(mUseLocation){
                subscribeToLocationUpdates();
                updateIsUserShown(mUseLocation);
            }else{
                unSubscribeToLocationUpdates();
                // Clearing the location makes getNearestStopId fall back to the first stop.
                mCurrentLocation = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUseLocation = locationPreference.isEnabled();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only API 19 gets insets from the tint manager for translucent system bars; other
        // versions use zero padding.
        if (Build.VERSION.SDK_INT == 19) {
            SystemBarTintManager.SystemBarConfig config = getSystemTintManager().getConfig();
            setTransparentUiMargins(R.id.saran_wrap);
            setStopFlyoutHeightAndPadding(findViewById(R.id.route_detail_box),
                    isPortrait() ? FLYIN_HEIGHT_PORTRAIT_RATIO : FLYIN_HEIGHT_LANDSCAPE_RATIO, 0, 0,
                    config.getPixelInsetRight(), config.getPixelInsetBottom());
        } else {
            setStopFlyoutHeightAndPadding(findViewById(R.id.route_detail_box),
                    isPortrait() ? FLYIN_HEIGHT_PORTRAIT_RATIO : FLYIN_HEIGHT_LANDSCAPE_RATIO, 0, 0, 0, 0);
        }

        // State is restored before intent extras are read; extras are read only on a fresh start,
        // so a restored selection is not overwritten.
        initFromBundle(savedInstanceState);

		if (Build.VERSION.SDK_INT <= 15) {
            ((TextView) findViewById(R.id.stop_name)).setTypeface(fontUtil.getCondensedBoldFontFace());
            ((TextView) findViewById(R.id.arrival_label)).setTypeface(fontUtil.getLightFontFace());
            ((TextView) findViewById(R.id.vehicle_load)).setTypeface(fontUtil.getLightFontFace());
            ((TextView) findViewById(R.id.next_arrival_prediction)).setTypeface(fontUtil.getCondensedBoldFontFace());
            ((TextView) findViewById(R.id.upcoming_prediction_label)).setTypeface(fontUtil.getCondensedBoldFontFace());
            ((TextView) findViewById(R.id.set_alert_button)).setTypeface(fontUtil.getCondensedBoldFontFace());
            ((TextView) findViewById(R.id.upcoming_prediction)).setTypeface(fontUtil.getCondensedFontFace());
		}

        findViewById(R.id.set_alert_button).setOnClickListener(mAlertClickListener);

        if (Build.VERSION.SDK_INT >= 21) {
            // Circular outline sized to the map control
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                @TargetApi(21)
                public void getOutline(View view, Outline outline) {
                    int radius = getResources().getDimensionPixelSize(R.dimen.map_control_size);
                    outline.setOval(0, 0, radius, radius);
                }
            };
        }

        // Favorite toggle listener
        findViewById(R.id.stop_name).setOnClickListener(mFavToggleClick);

        ((ListView)findViewById(R.id.vehicle_stop_list)).setOnScrollListener(this);

        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {

                // for tracking
                Crashlytics.setString(SELECTED_ROUTE_DISPLAY_NAME, "");

                if(extras.containsKey(ArgumentKeys.RouteDetailActivity.ROUTE_NAME)){
                    // Get the Route name (if passed in)
                    mTitle = extras.getString(ArgumentKeys.RouteDetailActivity.ROUTE_NAME);

                    // for tracking
                    Crashlytics.setString(ROUTE_TITLE, mTitle);
                }

                if(extras.containsKey(ArgumentKeys.RouteDetailActivity.ROUTE_ID)){
                    // Get the Route id (if passed in)
                    mSelectedRouteId = extras.getInt(ArgumentKeys.RouteDetailActivity.ROUTE_ID);

                    // for tracking
                    Crashlytics.setString(SELECTED_ROUTE_ID, Integer.toString(mSelectedRouteId));
                }

                if(extras.containsKey(ArgumentKeys.RouteDetailActivity.STOP_ID)){
                    // Get the Stop to select id (if passed in)
                    mSelectedStopId = extras.getInt(ArgumentKeys.RouteDetailActivity.STOP_ID);

                    // for tracking
                    Crashlytics.setString(SELECTED_STOP_ID, Integer.toString(mSelectedStopId));
                    // A stop id passed in disables automatic nearest-stop selection.
                    mIsNearestStopFound = true;
                }
            }
        }

        if(mTitle != null){
            actionBarUtil.setActionBarTitle(mTitle);
        }
    }

	@Override
    protected void onPostResume() {
        super.onPostResume();

        mUiThreadHandle = new Handler();

        // The handler and its Messenger are recreated on each resume, so a dialog shown before
        // pause holds the old handler, which still reaches this activity through its weak
        // reference.
        mStopAlertDialogHandler = new StopAlertHandler( new WeakReference<RouteDetailActivity>(this));

        // Set up ServiceConnection and initialize service call
        // if service unavailable or fails it is rescheduled
        setupServiceConnections();

        // Initialize the view according to mUseLocation preference
        updateUseLocationPreference();

        // Register an observer for changes in the SharePreferences
        PreferenceHelper.setAllPreferenceListener(getApplicationContext(), mPreferenceChangeListener);

        // Start up schedulers for various service calls
		startArrivalPredictions();
		startActiveRouteScheduler();
		startRouteVehicleScheduler();

        // Observers need mUiThreadHandle, which is created at the top of onPostResume.
        setupContentObservers();

		// Kick off loaders (for cursor info)
		restartLoader(ROUTE_LOADER);
		restartLoader(FAVORITE_LOADER);
        restartLoader(STOP_ALERT_LOADER);

        // Reopens the alert dialog that was open before pause or recreation, using the saved dirty
        // alert.
        if(mStopAlertDialogOpen){
            showAlertDialog(mDirtyStopAlert);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.route_detail_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem showStopListButton = menu.findItem(R.id.stop_list);

        if (showStopListButton != null) {
            ViewGroup actionLayout = (ViewGroup)MenuItemCompat.getActionView(showStopListButton);
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mSelectedRoute == null){
                        Crashlytics.log("No selected route for route Id " + mSelectedRouteId);
                        Crashlytics.logException(new RuntimeException("Data inconsistency when showing route stops list"));
                        ToastUtil toastUtil = new ToastUtil(RouteDetailActivity.this, new FontUtil(RouteDetailActivity.this));
                        toastUtil.showPrettyToast("Unable to view stops for this route. If this continues, please submit an App Comment in Settings.", Toast.LENGTH_LONG);
                    }else {
                        Intent routeStopListIntent = new Intent(getApplicationContext(), RouteStopListActivity.class);
                        routeStopListIntent.putExtra(ArgumentKeys.RouteStopFragment.ROUTE_ID, mSelectedRouteId);
                        // The colour is passed with the "#" prefix already added.
                        routeStopListIntent.putExtra(ArgumentKeys.RouteStopFragment.ROUTE_COLOR, "#" + mSelectedRoute.getColor());
                        startActivity(routeStopListIntent);
                    }
                }
            });
        }

		return true;
	}

	@Override
    protected void onPause() {
        dismissDialog();

        super.onPause();

        // Unregister the observer for changes in the SharePreferences
        PreferenceHelper.removeAllPreferenceListener(getApplicationContext(), mPreferenceChangeListener);

        unSubscribeToLocationUpdates();

        // Close up schedulers if still active
		if (mArrivalPredictionScheduler != null) {
			// Task and scheduler are created together in the start methods, so a non-null
			// scheduler implies a non-null task here.
			mArrivalPredictionTask.cancel(true);
			// The executors are discarded and set to null so the start methods in onPostResume
			// create new ones; a shut-down executor cannot be reused.
			mArrivalPredictionScheduler.shutdown();
			mArrivalPredictionScheduler = null;
		}

		if (mActiveRouteScheduler != null) {
			mActiveRouteTask.cancel(true);
			mActiveRouteScheduler.shutdown();
			mActiveRouteScheduler = null;
		}

		if (mVehicleRouteScheduler != null) {
			mVehicleRouteTask.cancel(true);
			mVehicleRouteScheduler.shutdown();
			mVehicleRouteScheduler = null;
		}

        tearDownContentObservers();

		// These readiness flags are reset so the next resume must refill the map before
		// updateViewModeIfReady acts again.
		mStopsSet = false;
		mRouteShapeSet = false;
		mSelectedStopSet = false;
		// mHasRunIntroAnimation is kept so that in case
		// the activity resumes, the map knows not to animate

		// Clean up the service manager
        if(mServicePollScheduler != null){
            // shutdownNow also cancels any pending retry of the service connection.
            getServicePoll().shutdownNow();
        }
        mUiThreadHandle.removeCallbacks(mRetryServiceConnectionOnUi);
    }

    protected void setupContentObservers(){
        mArrivalObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
            @Override
            public void run() {
                restartLoader(ARRIVAL_LOADER);
            }
        });

        mFavoriteObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
            @Override
            public void run() {
                restartLoader(FAVORITE_LOADER);
            }
        });

        mStopAlertObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
            @Override
            public void run() {
                restartLoader(STOP_ALERT_LOADER);
            }
        });

        mActiveRouteObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
            @Override
            public void run() {
                restartLoader(ACTIVE_ROUTE_LOADER);
            }
        });

        mVehicleStatusObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
            @Override
            public void run() {
                restartLoader(VEHICLE_STATUS);
            }
        });

        mRoutesObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
            @Override
            public void run() {
                restartLoader(ROUTE_LOADER);
            }
        });

        // notifyForDescendants true so changes to any row under these URIs restart the matching
        // loader.
        getContentResolver().registerContentObserver(TransDataContract.ActiveRoute.CONTENT_URI, true, mActiveRouteObserver);
        getContentResolver().registerContentObserver(TransDataContract.Arrival.CONTENT_URI, true, mArrivalObserver);
        getContentResolver().registerContentObserver(TransDataContract.Favorite.CONTENT_URI, true, mFavoriteObserver);
        getContentResolver().registerContentObserver(TransDataContract.Vehicle.CONTENT_URI, true, mVehicleStatusObserver);
        getContentResolver().registerContentObserver(TransDataContract.StopAlert.CONTENT_URI, true, mStopAlertObserver);
        getContentResolver().registerContentObserver(TransDataContract.Route.CONTENT_URI, true, mRoutesObserver);
    }

    protected void tearDownContentObservers(){
        getContentResolver().unregisterContentObserver(mArrivalObserver);
        getContentResolver().unregisterContentObserver(mFavoriteObserver);
        getContentResolver().unregisterContentObserver(mActiveRouteObserver);
        getContentResolver().unregisterContentObserver(mVehicleStatusObserver);
        getContentResolver().unregisterContentObserver(mStopAlertObserver);
        getContentResolver().unregisterContentObserver(mRoutesObserver);
    }

	protected void startActiveRouteScheduler() {
		// Set up schedulers for various service calls
        // Active routes (check for route active status) - updates every 3 minutes
        if (mActiveRouteScheduler == null) {
            mActiveRouteScheduler = Executors.newSingleThreadScheduledExecutor();
            mActiveRouteTask = mActiveRouteScheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    refreshActiveRoutes();
                }
            }, 0L, 3L, TimeUnit.MINUTES);
        }
	}

    protected void startRouteVehicleScheduler() {
        // Vehicle route (check for vehicle status change) - updates every 5 seconds
        if (mVehicleRouteScheduler == null) {
            mVehicleRouteScheduler = Executors.newSingleThreadScheduledExecutor();
            mVehicleRouteTask = mVehicleRouteScheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    refreshVehicleStatus();
                }
            }, 0L, 5L, TimeUnit.SECONDS);
        }
    }

    protected void startArrivalPredictions() {
        // Arrival predictions timer (check for arrival prediction change) - Updates every 10 seconds
        if (mArrivalPredictionScheduler == null) {
            mArrivalPredictionScheduler = Executors.newSingleThreadScheduledExecutor();
            mArrivalPredictionTask = mArrivalPredictionScheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {

                    // Ticks keep running when the route is inactive but skip the refresh; they
                    // resume once mIsRouteActive is set again.
                    if (mIsRouteActive) {
                        // Update the route arrival predictions
                        refreshArrivalPredictions();
                    }
                }
            }, 0L, 10L, TimeUnit.SECONDS);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		getSupportLoaderManager().destroyLoader(ROUTE_LOADER);
        getSupportLoaderManager().destroyLoader(ROUTE_STOP_LOADER);
        getSupportLoaderManager().destroyLoader(ARRIVAL_LOADER);
        getSupportLoaderManager().destroyLoader(FAVORITE_LOADER);
        getSupportLoaderManager().destroyLoader(STOP_ALERT_LOADER);
		getSupportLoaderManager().destroyLoader(SEGMENT_LOADER);
		getSupportLoaderManager().destroyLoader(ROUTE_SEGMENT_LOADER);
		getSupportLoaderManager().destroyLoader(VEHICLE_STATUS);
		getSupportLoaderManager().destroyLoader(ACTIVE_ROUTE_LOADER);
        getSupportLoaderManager().destroyLoader(AGENCY_LOADER);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Update the margins according to the appcompat offsets if API19 +
		if (Build.VERSION.SDK_INT >= 19) {
			setTransparentUIMargins();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void setFavoriteState(boolean isFavorite) {
		TextView favoriteButton = (TextView)findViewById(R.id.stop_name);
		if (favoriteButton != null) {

			if (Build.VERSION.SDK_INT > 16) {
				favoriteButton.setBackground(getResources().getDrawable(R.drawable.colored_navigation_menu_selector));
			} else {
				favoriteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_navigation_menu_selector));
			}

			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(
					isFavorite ? R.drawable.add_favorite_selector : R.drawable.add_favorite_unselected_selector,
							0, 0, 0);
		}
	}

	protected void toggleStopHeader(boolean isHeaderVisible) {
        TextView stopHeader = (TextView)findViewById(R.id.stop_name);
        TextView busHeader = (TextView)findViewById(R.id.bus_name);

        if(stopHeader != null && busHeader != null) {
            stopHeader.setVisibility(isHeaderVisible ? View.VISIBLE : View.GONE);
            busHeader.setVisibility(!isHeaderVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void togglePrediction(boolean isShown) {
        View vehicleLoad = findViewById(R.id.vehicle_load);
        if (vehicleLoad != null) {
            vehicleLoad.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
        View nextPredictionLabel = findViewById(R.id.next_arrival_prediction);
        if (nextPredictionLabel != null) {
            nextPredictionLabel.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
        View upcomingPredictionLabel = findViewById(R.id.upcoming_prediction_label);
        if (upcomingPredictionLabel != null) {
            upcomingPredictionLabel.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
        View upcomingPrediction = findViewById(R.id.upcoming_prediction);
        if (upcomingPrediction != null) {
            upcomingPrediction.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
        View predictionDivider = findViewById(R.id.prediction_divider);
        if (predictionDivider != null) {
            predictionDivider.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
        View arrivalLabel = findViewById(R.id.arrival_label);
        if (arrivalLabel != null) {
            arrivalLabel.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }

    protected void toggleVehicleStopList(boolean isShown) {
        ListView vehicleStopList = (ListView)findViewById(R.id.vehicle_stop_list);
        if (vehicleStopList != null) {
            vehicleStopList.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }

    protected void toggleAlertBar(boolean isShown) {
        View alertRow = findViewById(R.id.alert_row);
        if (alertRow != null) {
            alertRow.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }

        View alertDivider = findViewById(R.id.set_alert_divider);
        if (alertDivider != null) {
            alertDivider.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }

        View alertButton = findViewById(R.id.set_alert_button);
        if (alertButton != null) {
            alertButton.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }

    protected void setAlertState(boolean hasAlertSet){

        TextView alertButton = (TextView)findViewById(R.id.set_alert_button);
        if (alertButton != null) {
            alertButton.setText(hasAlertSet ? getString(R.string.route_detail_modify_alert) :
                    getString(R.string.route_detail_set_alert));
        }
    }

	/**
	 * Runs through the list of favorites that are in this route and decides if the selected stop here
	 * has a favorite.
	 * @return True if the stop is a favorite. False if the stop is not
	 */
	protected boolean isStopFavoriteForRoute() {
        boolean results = false;
		if (mFavoritesInRoute != null && mFavoritesInRoute.size() > 0) {
			int favCount = mFavoritesInRoute.size();
			for (int i = 0; i < favCount; i++) {
				if (mFavoritesInRoute.get(i).getStopId() == mSelectedStopId) {
					results = true;
					break;
				}
			}
		}
		return results;
	}

    /**
     * Runs through the list of Stop Alerts that are in this route and decides if the selected stop
     * has an alert.
     * @return True if the stop has an alert. False if the stop does not
     */
    protected boolean isStopAlertSet() {
        boolean results = false;
        if (mRouteStopAlerts != null && mRouteStopAlerts.size() > 0) {
            for (StopAlert alert : mRouteStopAlerts) {
                if (alert.getStopId() == mSelectedStopId) {
                    results = true;
                    break;
                }
            }
        }
        return results;
    }

	protected void selectNearestStop() {

		// Search the nearest stopId if the location was made available
		final int newStopId = getNearestStopId();

        // Make sure we know that we have found a stop if there is a location
        // or if the user location is not needed
        if((mCurrentLocation != null && mUseLocation) || !mUseLocation){
            mIsNearestStopFound = true;
        }

        // Set the selected id
		mSelectedStopId = newStopId;

		// Set favorite & alert flag
		mIsCurrentStopFavorite = isStopFavoriteForRoute(); // we need a proper call for the favorite to be set to the correct visual
        mIsCurrentStopHaveAlert = isStopAlertSet();

		updateLayout();
	}

	/**
	 * Toggle the favorite of the currently selected stop from the list of
	 * favorites.
	 */
	protected void favoriteStop() {

		//toggle the favorite
		mIsCurrentStopFavorite = !mIsCurrentStopFavorite;

		// Either add or remove favorite accordingly
		if (mIsCurrentStopFavorite) {
			// Adding needs the route for its agency name; without it only the local flag flips and
			// nothing is stored.
			if (mSelectedRoute != null) {
				ContentValues insert = new ContentValues();
				insert.put("route_id", mSelectedRouteId);
				insert.put("stop_id", mSelectedStopId);
				insert.put("agency_name", mSelectedRoute.getAgencyName());
				// New favourites are inserted with ordering 0.
				insert.put("ordering", 0);
				activityHelper.addFavorite(insert);
			}
		} else {
			int favoriteId = -1;
			if (mFavoritesInRoute != null) {
				int pos = -1;
				int favCount = mFavoritesInRoute.size();
				for (int i = 0; i < favCount; i++) {
					if (mFavoritesInRoute.get(i).getStopId() == mSelectedStopId) {
						favoriteId = mFavoritesInRoute.get(i).getFavoriteId();
						pos = i;
						break;
					}
				}
				// Removes the local copy, because an empty favourites cursor does not clear the
				// list.
				if (pos > -1) {
					mFavoritesInRoute.remove(pos);
				}
			}

			// The delete is by stop and route ids; favoriteId only shows that a local match
			// existed.
			if (favoriteId > -1) {
				activityHelper.deleteFavorite(mSelectedStopId, mSelectedRouteId);
			}
		}

		setFavoriteState(mIsCurrentStopFavorite);
	}

	/**
	 * Update the layout according to what is selected and present all the relevant information
	 */
	protected void updateStopSelectionInfo(Stop selectedStop) {

		if (selectedStop != null) {
			((TextView)findViewById(R.id.stop_name)).setText(selectedStop.getName()); // populate the stop button with the stop info

			setFavoriteState(mIsCurrentStopFavorite); // reset the favorite state for the stop
			setAlertState(mIsCurrentStopHaveAlert);

			setVehicleLoadAtStop(selectedStop.getStopId());		//make sure we show the load at the stop

			setStopInfoPredictions(mArrivalPredictions,selectedStop.getStopId());	//set the predictions here on the bottom of the page
		}
	}

	protected void updateVehicleSelectionInfo(MapVehicle selectedVehicle, ArrayList<ArrivalPrediction> predictions) {

		if (selectedVehicle != null) {

			ListView vehicleStopList = (ListView) findViewById(R.id.vehicle_stop_list);
			((TextView) findViewById(R.id.bus_name)).setText(selectedVehicle.getVehicleDescription()); //set the bus name in the vehicle view

			//if the adapter has not been set up, go ahead and do that now
			if (mAdapter == null) {
				// The adapter's colour is taken from the first vehicle selected and is not changed
				// for later selections.
				mAdapter = new VehicleListAdapter(getApplicationContext(), R.layout.list_vehicle_stop_list, Color.parseColor(selectedVehicle.getColor()));	//set up the adapter which will hold all the vehicle info
				if (vehicleStopList != null) {
					vehicleStopList.setAdapter(mAdapter);
				}
			}

			ArrayList<VehicleArrivalPrediction> arrivalPredictions = new ArrayList<VehicleArrivalPrediction>(); //all predictions will be added to this to show to the user

			//if we have predictions, go run through what we have
			if (predictions != null) {

				//get the current date
				Date now = new Date();

				//sort the list by arrival time
				Collections.sort(predictions);

				//run through the list
				for (ArrivalPrediction prediction : predictions) {

					//get the stop info
					Stop stopItem  = getStopFromList(prediction.getStopId());

					//figure out difference in time from now to arrival (this is in minutes)
					long arrivalTime = ((prediction.getTimestamp() * 1000L) - now.getTime()) / 60000L;

					//if we have stop info, go ahead and save content to the list
					if (stopItem != null) {

						//setup all the information to save for this row
						String stopName = stopItem.getName();
						String predictionString;

						//set all the different tense of string for arrival at this stop
						if (arrivalTime == -1L) {
							predictionString = getString(R.string.arrival_prediction_arrived);
						}

						else if (arrivalTime == 0L){
							predictionString = getString(R.string.arrival_prediction_arriving);
						}

						else {
							predictionString = String.format("%d", arrivalTime) + " " + getString(R.string.arrival_predictions_min_label);
						}

						//if this is for the vehicle we selected, go ahead and show that as well
						if(prediction.getVehicleId() == selectedVehicle.getVehicle().getVehicleId()) {
							VehicleArrivalPrediction stop = new VehicleArrivalPrediction(stopName, predictionString);
							arrivalPredictions.add(stop);
						}
					}
				}
			}
			//if we do not have any predictions (in case of out of service or just difficult to read, set the text to no predictions)
			if (arrivalPredictions.size() == 0) {
				arrivalPredictions.add(new VehicleArrivalPrediction(getString(R.string.no_predictions), ""));
			}
			//update the current vehicle list and check if we need to refresh the list
			if (mCurrentVehicleList == null || !mCurrentVehicleList.equals(arrivalPredictions)) {
				mCurrentVehicleList = arrivalPredictions;
				mAdapter.clear();
				mAdapter.addItems(mCurrentVehicleList);
				mAdapter.notifyDataSetChanged();
			}
			//if we were scrolling in the vehicle list, this will have the last place we were on
			if (vehicleStopList != null && mLastSeenScrollPos > -1) {
				vehicleStopList.setSelection(mLastSeenScrollPos);
			}
		}
	}

    protected void setVehicleLoadAtStop(int selectedStopId) {

        //set up some reference points
        float load = 0;
        int carCount = 0;

		if (mMappedVehicles != null) {
			
            //run through all the vehicles to find one at our current stop
              for(MapVehicle mapVehicle : mMappedVehicles){
				Vehicle vehicle = mapVehicle.getVehicle();
                if(vehicle.getCurrentStopId() == selectedStopId){
					load = vehicle.getLoad();
					carCount = vehicle.getCarCount();
				}
			}
		}
		
        TextView loadField = (TextView)findViewById(R.id.vehicle_load);
        if(loadField != null){
			String loadText = "";
			// Load is a fraction; 1.0 or more is capped at "100% full", e.g. 1.2 shows 100%.
			if(load >= 1.0){
                loadText += "(100% full)";
            }else if(load > 0){
                // e.g. a load of 0.456 formats as "(46% full)".
                loadText += "(" + String.format("%.0f",100 * load) + "% full)";
            }

			if(carCount > 0){
                loadText += (loadText.length() > 0 ? " " : "") +
                        "(" + String.format("%d",carCount) + " cars)";
            }

			loadField.setText(loadText); //set the text to the field
            // With zero load the field is INVISIBLE even if a car count was written, keeping its
            // layout space.
            loadField.setVisibility(load > 0 ? View.VISIBLE : View.INVISIBLE);	//only show when there is a load
        }
    }

    protected void setStopInfoPredictions(ArrayList<ArrivalPrediction> predictions, int selectedStopId) {

		//Run through the predictions and add them to the views at the bottom of the page to give the information for the predictions on this stop
		String nextPrediction = null;
		String futurePredictions = null;

		if (predictions != null) {

			// Use the current time as basis for the prediction
			Date now = new Date();

            //array to hold each prediction in minutes
			ArrayList<Long> stopPredictions = new ArrayList<Long>(); 
			
            //run through each prediction and set up how long before arrival
			for (ArrivalPrediction prediction : predictions) {
                if(prediction.getStopId() == selectedStopId){
					// Same minutes-from-now conversion as the vehicle list: 150 seconds ahead
					// yields 2, 59 seconds either side yields 0, and 60 to 119 seconds past yields
					// -1.
					long arrivalTime = ((prediction.getTimestamp() * 1000L) - now.getTime()) / 60000L;
					// Keeps "arrived" (-1) and later; anything two or more minutes in the past is
					// dropped so stale predictions never show as the next arrival.
					if (arrivalTime >= -1L) {
						stopPredictions.add(arrivalTime);
					}
				}
			}
			
            //sort all predictions by arrival order
			Collections.sort(stopPredictions);

            //create list to hold the predictions strings formatted
			List<String> predictionDisplays = new ArrayList<String>(); 
			
            //run through each prediction and change the display to the tense we want
			for (Long predictionTime : stopPredictions) {

				//set all the different tense of string for arrival at this stop
				String predictionString;
                if(predictionTime == -1L){
					predictionString = getString(R.string.arrival_prediction_arrived);
				}
				else if(predictionTime == 0L){
					predictionString = getString(R.string.arrival_prediction_arriving);
				}
				else{
					predictionString = String.format("%d", predictionTime) + " " + getString(R.string.arrival_predictions_min_label);
				}
				//add prediction
				predictionDisplays.add(predictionString);
			}
			
            //if we have at least one prediction, the first is the next arrival and the rest are future ones
			if (predictionDisplays.size() > 0) {
				nextPrediction = predictionDisplays.get(0);
                // subList(1, size) is empty when there is a single prediction, so
                // futurePredictions stays null and later shows "none".
                for(String displayString : predictionDisplays.subList(1, predictionDisplays.size())){
					if(futurePredictions == null){
						futurePredictions = displayString;
					}else{
						futurePredictions += "  " + displayString; //lets make sure we have ample spacing so this is nice to read
					}
				}
			}
		}
		// if we have no predictions, we want to show that to the user. Lets check if that is because the bus is out of service for the day or if no prediction currently
        if (nextPrediction == null) {
            if(!mIsRouteActive){
				nextPrediction = getString(R.string.arrival_predictions_out_of_service);
			}else{
				nextPrediction = getString(R.string.arrival_predictions_no_prediction);
			}
		}
		//set up our predictions;
		((TextView)findViewById(R.id.next_arrival_prediction)).setText(nextPrediction);
        // The literal "none" is shown whenever there is at most one prediction or none at all.
        if(futurePredictions == null){
            futurePredictions = "none";
        }
		((TextView)findViewById(R.id.upcoming_prediction)).setText(futurePredictions);
	}

	/**
	 * Update the visual options relevant to the current selection of the user
	 */
	protected void updateLayout() {

		//update the view now that we have good data from all service calls
		updateViewModeIfReady();

		// Check for mSelectedStopId to determine if something is selected.  If so, show the information view. If not nothing will be displayed
		if (mSelectedStopId > -1) {

			//toggle the header to make sure we show the stop info
			toggleStopHeader(true);

			//hide the vehicle list as we want to show the predictions at this stop
			toggleVehicleStopList(false);

			//show the predictions for this stop
            togglePrediction(true);

			//Show alert prediction bar
            toggleAlertBar(true);

			//grab our stop info from the id we have selected
			Stop currentStop = getStopFromList(mSelectedStopId);

			if (currentStop != null) {
				updateStopSelectionInfo(currentStop); //this will show all the information we have on the stop now
			}
		} else if (mSelectedVehicleId > -1) {

			//get the selected vehicle from the id we have for selection
			MapVehicle currentVehicle = getVehicleFromList(mSelectedVehicleId);

			//toggle the header to make sure we show the vehicle info
			toggleStopHeader(false);

			//show the vehicle list of predictions for this vehicle
            toggleVehicleStopList(true);

			//hide the current predictions at this stop
            togglePrediction(false);

			//Hide alert prediction bar
            toggleAlertBar(false);

			if (currentVehicle != null) {
				updateVehicleSelectionInfo(currentVehicle, mArrivalPredictions);
			}
		}
	}

	protected Stop getStopFromList(int selectedStopId) {
		//set up our return object
		Stop selectedStop = null;
		
        //if we have a valid stop list to work with, and the selected stop id is valid (-1 is a bad stop)
		if (mRouteStops != null && selectedStopId > -1) {
			
            //run through each stop to find the one we want
			for (Stop stop: mRouteStops) {
                if(selectedStopId == stop.getStopId()){
					selectedStop = stop;
					break;
				}	
			}
		}
		return selectedStop;
	}
	
	protected MapVehicle getVehicleFromList(int selectedVehicleID) {
		//create our return vehicle
		MapVehicle selectedVehicle = null;
		
        //if we have a list of vehicles, run through it to find the selected one
		if (mMappedVehicles != null && selectedVehicleID > -1 ) {
			
            //run through all vehicles until we find the one we are after
			for (MapVehicle vehicle: mMappedVehicles) {
                if(selectedVehicleID == vehicle.getVehicle().getVehicleId()){
					selectedVehicle = vehicle;
					break;
				}	
			}
		}
		return selectedVehicle;
	}

	protected ScheduledExecutorService getServicePoll(){
        // Recreates the executor after shutdown, since a shut-down ScheduledExecutorService
        // rejects new tasks.
        if(mServicePollScheduler == null){
            mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
        }else if(mServicePollScheduler.isShutdown()){
            mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return mServicePollScheduler;
    }

    protected void setupServiceConnections() {

        // Cancels any earlier retry before deciding again, so at most one retry loop runs at a
        // time.
        getServicePoll().shutdownNow();

        // If the helper is not bound nothing is scheduled; onServiceConnected calls this again
        // once binding completes.
        if (mServiceHelper.isBound()) {
            if(mUseLocation){
                subscribeToLocationUpdates();
            }

            if (mServiceHelper.isServiceReady()) {
                // Service is ready, load the preferred agencies
                getPreferredAgenciesFromService();
            } else {
                // Service not ready yet, retry the connection periodically
                getServicePoll().scheduleWithFixedDelay(mRetryServiceConnection, 1, 3, TimeUnit.SECONDS);
            }
        }
    }

    // Pass the selected stop to the map
    protected void updateSelectedStopId(int stopId) {
        TransitMapFragment mapFragment = (TransitMapFragment) getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName());
        if (mapFragment != null) {
            mapFragment.setSelectedStopId(stopId);
        }

        // Any pushed selection, including id -1, counts as set for the readiness check.
        mSelectedStopSet = true;

        updateViewModeIfReady();
    }

    protected void updateSelectedVehicleId(MapVehicle vehicle, boolean state) {
        if(vehicle != null) {
            TransitMapFragment mapFragment = (TransitMapFragment) getSupportFragmentManager()
                    .findFragmentByTag(TransitMapFragment.class.getSimpleName());
            if (mapFragment != null) {
                mapFragment.setVehicleSelection(vehicle, state);
            }

            mSelectedStopSet = true;
            updateViewModeIfReady();
        }
    }

    protected void updateIsUserShown(boolean isUserShown){
        TransitMapFragment mapFragment = findTransitMap();
        if(mapFragment != null){
            mapFragment.setIsUserPositionShown(isUserShown);
        }
    }

    protected void updateMapVehicles(ArrayList<MapVehicle> vehicles) {
        TransitMapFragment mapFragment = (TransitMapFragment) getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName());

        if (mapFragment != null) {
            mapFragment.setVehicles(vehicles);
        }
    }

    protected void updateMapAgencies(ArrayList<Agency> agencies) {
        TransitMapFragment mapFragment = (TransitMapFragment) getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName());

        if (mapFragment != null) {
            mapFragment.setAgencies(agencies);
        }
    }

    protected void updateMapRoutesAndStops(List<PolylineOptions> segments, ArrayList<Stop> stopList) {
        TransitMapFragment mapFragment = (TransitMapFragment) getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName());

        if (mapFragment != null) {
            // The route colour is stored without "#", so it is prefixed here; e.g. "FF0000"
            // becomes "#FF0000".
            mapFragment.setStopColor(mSelectedRoute != null ? Color.parseColor("#" + mSelectedRoute.getColor()) : getResources().getColor(R.color.rider_blue));
            mapFragment.setStopData(stopList);
            mapFragment.setRoutesAndStops(segments, null);
        }

        mRouteShapeSet = true;
        mStopsSet = true;
        updateViewModeIfReady();
    }

    @Override
    public void onServiceConnected() {
        // Now that we are connected to the service, setup the service connections
        setupServiceConnections();
        mServiceConnected = true;
    }

    protected void subscribeToLocationUpdates(){
        // The flag guards against subscribing twice with the same callback while bound.
        if(!mIsSubscribedToLocationUpdates && mServiceHelper != null && mServiceHelper.isBound()){
            mIsSubscribedToLocationUpdates = true;
            mServiceHelper.subscribeToRiderLocationUpdates(mLocationUpdateCallback);
        }
    }

    protected void unSubscribeToLocationUpdates(){
        // Unsubscribing only when bound leaves the flag true if the service was lost, so a later
        // subscribe is skipped until this succeeds.
        if(mIsSubscribedToLocationUpdates && mServiceHelper != null && mServiceHelper.isBound()){
            mServiceHelper.unSubscribeToRiderLocationUpdates();
            mIsSubscribedToLocationUpdates = false;
        }
    }

    protected void getPreferredAgenciesFromService() {

        if (mServiceHelper.isBound() && mServiceHelper.isServiceReady()) {

            // Can we set the agencyList?
            ArrayList<AgencyIdentifier> preferredAgency = (ArrayList<AgencyIdentifier>) mServiceHelper.getPreferredAgencies();
            ArrayList<String> selectedAgency = new ArrayList<String>();

            for (AgencyIdentifier pa : preferredAgency) {
                selectedAgency.add(pa.getAgencySlug());
            }

            mSelectedAgency = selectedAgency;

            Log.d(TAG, "Get agencies from service didn't match - trigger data setup");
            // Trigger a new agency load
            restartLoader(AGENCY_LOADER);
        }
    }

    /**
     * Switches the map to the selected view mode once the route, stops, shape, map and selection are all set.
     */
    public void updateViewModeIfReady() {
        //when the activity restarts from a screen rotation, are we in a place to select the correct screen mode yet?
        if (mSelectedRoute != null && mStopsSet && mRouteShapeSet && mMapSet && mSelectedStopSet) {
            // View mode 2 is applied once everything is ready; the field starts at 3 and the map
            // fragment is created with that starting mode.
            mCurrentViewMode = 2;
            updateViewMode(mCurrentViewMode);

            // Recenter route on bounds
            LatLngBounds.Builder boundingBuilder = new LatLngBounds.Builder();
            boundingBuilder.include(mSelectedRoute.getBoundingBoxPtOne());
            boundingBuilder.include(mSelectedRoute.getBoundingBoxPtTwo());
            TransitMapFragment map = findTransitMap();
            // Prevent replays of the intro animation
            if (!mHasRunIntroAnimation && map != null) {
                map.centerMapOnBounds(boundingBuilder.build());
                mHasRunIntroAnimation = true;
            }
        }
    }

    // Set up any click callbacks here with bundle objects
    // and handle data store from it
    @Override
    public void onTransitMapChange(int changeType, Bundle data) {
        switch (changeType) {
            case TransitMapChangeListener.STOP_SELECTED:
                // Stop selected
                if (data != null && data.containsKey("stop_id") &&
                        data.getInt("stop_id") > -1) {
                    mSelectedStopId = data.getInt("stop_id");
                    // Stop and vehicle selection are mutually exclusive; updateLayout checks the
                    // stop first.
                    mSelectedVehicleId = -1;
                    TravelerServiceHelper.logTravelerStopClickEvent(getApplicationContext(), mSelectedStopId);
                    mIsCurrentStopFavorite = isStopFavoriteForRoute();
                    // Both flags must be recomputed before updateLayout, which only reads them.
                    mIsCurrentStopHaveAlert = isStopAlertSet();
                    updateLayout();
                }
                break;
            case TransitMapChangeListener.VEHICLE_SELECTED:
                // Vehicle clicked
                if (data != null && data.containsKey("vehicle_id")) {
                    mSelectedVehicleId = data.getInt("vehicle_id");
                    // Clears the stop so updateLayout shows the vehicle panel instead of the stop
                    // panel.
                    mSelectedStopId = -1;
                    updateLayout();
                }
                break;
            case TransitMapChangeListener.MAP_VIEW_SET:
                // Map set
                mMapSet = true;
                updateViewModeIfReady();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Everything saved here is read back by initFromBundle in both onCreate and
        // onRestoreInstanceState.
        outState.putBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_SERVICE_CONNECTED, mServiceConnected);
        outState.putString(BundleKeys.RouteDetailActivity.LAST_SEEN_WINDOW_TITLE, mTitle);
        outState.putInt(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE_ID, mSelectedRouteId);
        outState.putInt(BundleKeys.RouteDetailActivity.LAST_SEEN_SELECTED_STOP_ID, mSelectedStopId);
        outState.putBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_ACTIVE_ROUTE, mIsRouteActive);
        outState.putBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_CURRENT_STOP_IS_FAVORITE, mIsCurrentStopFavorite);
        outState.putBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_CURRENT_STOP_HAS_ALERT, mIsCurrentStopHaveAlert);
        outState.putBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_NEAREST_STOP_FOUND, mIsNearestStopFound);
        outState.putParcelable(BundleKeys.RouteDetailActivity.LAST_SEEN_DIRTY_STOP_ALERT, mDirtyStopAlert);

        if (mSelectedRoute != null) {
            outState.putParcelable(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE, mSelectedRoute);
        }

        if (mCurrentLocation != null) {
            outState.putParcelable(BundleKeys.RouteDetailActivity.LAST_SEEN_CURRENT_LOCATION, mCurrentLocation);
        }

        if (mRouteStops != null) {
            outState.putParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE_STOP_LIST, mRouteStops);
        }

        if (mArrivalPredictions != null) {
            outState.putParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_ARRIVAL_LIST, mArrivalPredictions);
        }

        if (mFavoritesInRoute != null) {
            outState.putParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_FAVORITES_IN_ROUTE, mFavoritesInRoute);
        }

        if (mRouteSegments != null){
            outState.putParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE_SEGMENTS, mRouteSegments);
        }

        if (mMappedVehicles != null) {
            outState.putParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_VEHICLES, mMappedVehicles);
        }

        if (mAgency != null){
            outState.putParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_AGENCIES, mAgency);
        }

        if (mSelectedAgency != null) {
            outState.putStringArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_PREFERRED_AGENCIES, mSelectedAgency);
        }

        outState.putInt(BundleKeys.RouteDetailActivity.LAST_SEEN_SELECTED_VEHICLE_ID, mSelectedVehicleId);
        outState.putBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_HAS_INTO_ANIMATION_RUN, mHasRunIntroAnimation);
        outState.putInt(BundleKeys.RouteDetailActivity.LAST_SEEN_SCROLL_POS, mLastSeenScrollPos);
        outState.putBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_STOP_ALERT_DIALOG_OPEN, mStopAlertDialogOpen);
    }

    protected void initFromBundle(Bundle savedInstanceState){
        if (savedInstanceState != null) {

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_SERVICE_CONNECTED)){
                mServiceConnected = savedInstanceState.getBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_SERVICE_CONNECTED);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_WINDOW_TITLE)){
                mTitle = savedInstanceState.getString(BundleKeys.RouteDetailActivity.LAST_SEEN_WINDOW_TITLE);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE_ID)){
                mSelectedRouteId = savedInstanceState.getInt(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE_ID);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_SELECTED_STOP_ID)){
                mSelectedStopId = savedInstanceState.getInt(BundleKeys.RouteDetailActivity.LAST_SEEN_SELECTED_STOP_ID);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE)){
                mSelectedRoute = savedInstanceState.getParcelable(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_CURRENT_LOCATION)){
                mCurrentLocation = savedInstanceState.getParcelable(BundleKeys.RouteDetailActivity.LAST_SEEN_CURRENT_LOCATION);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE_STOP_LIST)){
                mRouteStops = savedInstanceState.getParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE_STOP_LIST);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_ARRIVAL_LIST)){
                mArrivalPredictions = savedInstanceState.getParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_ARRIVAL_LIST);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_FAVORITES_IN_ROUTE)){
                mFavoritesInRoute = savedInstanceState.getParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_FAVORITES_IN_ROUTE);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_ACTIVE_ROUTE)){
                mIsRouteActive = savedInstanceState.getBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_ACTIVE_ROUTE);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_CURRENT_STOP_IS_FAVORITE)){
                mIsCurrentStopFavorite = savedInstanceState.getBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_CURRENT_STOP_IS_FAVORITE);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_CURRENT_STOP_HAS_ALERT)){
                mIsCurrentStopHaveAlert = savedInstanceState.getBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_CURRENT_STOP_HAS_ALERT);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE_SEGMENTS)){
                mRouteSegments = savedInstanceState.getParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_ROUTE_SEGMENTS);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_NEAREST_STOP_FOUND)){
                mIsNearestStopFound = savedInstanceState.getBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_NEAREST_STOP_FOUND);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_VEHICLES)){
                mMappedVehicles = savedInstanceState.getParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_VEHICLES);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_AGENCIES)){
                mAgency = savedInstanceState.getParcelableArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_AGENCIES);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_PREFERRED_AGENCIES)){
                mSelectedAgency = savedInstanceState.getStringArrayList(BundleKeys.RouteDetailActivity.LAST_SEEN_PREFERRED_AGENCIES);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_SELECTED_VEHICLE_ID)){
                mSelectedVehicleId = savedInstanceState.getInt(BundleKeys.RouteDetailActivity.LAST_SEEN_SELECTED_VEHICLE_ID);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_HAS_INTO_ANIMATION_RUN)){
                mHasRunIntroAnimation = savedInstanceState.getBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_HAS_INTO_ANIMATION_RUN);
            }

            if (savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_STOP_ALERT_DIALOG_OPEN)) {
                mStopAlertDialogOpen = savedInstanceState.getBoolean(BundleKeys.RouteDetailActivity.LAST_SEEN_STOP_ALERT_DIALOG_OPEN);
            }

            if(savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_DIRTY_STOP_ALERT)){
                mDirtyStopAlert = savedInstanceState.getParcelable(BundleKeys.RouteDetailActivity.LAST_SEEN_DIRTY_STOP_ALERT);
            }

            if (savedInstanceState.containsKey(BundleKeys.RouteDetailActivity.LAST_SEEN_SCROLL_POS)) {
                mLastSeenScrollPos = savedInstanceState.getInt(BundleKeys.RouteDetailActivity.LAST_SEEN_SCROLL_POS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored a second time after onCreate; since both reads use the same bundle, the values
        // are the same.
        initFromBundle(savedInstanceState);
    }

    @Override
    protected boolean isUiColored() {
        return true;
    }

    protected void setTransparentUIMargins() {
        SystemBarTintManager.SystemBarConfig config = getSystemTintManager().getConfig();
        int topMarginOffset = config.getPixelInsetTop(false);

        TransitMapFragment mapFragment = (TransitMapFragment) getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName());

        if (mapFragment != null) {
            mapFragment.updatePadding(topMarginOffset, 0, 0, 0);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri uri = null;
        String where = null;
        String[] whereArgs = null;
        String[] projection = null;
        String sort = null;

        switch (id) {
            case ROUTE_LOADER:
                uri = TransDataContract.Route.CONTENT_URI;
                //Load information about current active route
                if (mSelectedRouteId > -1 ) {
                    where         = "route_id = ?";
                    whereArgs     = new String[]{String.valueOf(mSelectedRouteId)};
                }
                projection = TransDataContract.Route.RouteProjections.PROJECTION_LIST;
                break;
            case ROUTE_STOP_LOADER:
                uri = TransDataContract.Route.buildRouteRouteStopUri();
                sort = "stop.name";
                projection = new String[]{
                        "DISTINCT stop.stop_id",
                        "stop.description",
                        "code",
                        "location_type",
                        "name",
                        "parent_station_id",
                        "stop.url",
                        "position_lat",
                        "position_lng",
                };
                //Select where we are only looking for selected route
                if (mSelectedRouteId > -1) {
                    where     = "route.route_id = ?";
                    whereArgs = new String[]{String.valueOf(mSelectedRouteId)};
                }
                break;
            case ARRIVAL_LOADER:
                uri = TransDataContract.Arrival.CONTENT_URI;
                sort = "arrival._id COLLATE LOCALIZED ASC";
                projection = TransDataContract.Arrival.ArrivalProjections.PROJECTION_LIST;
                //predictions list for selected route
                if (mSelectedRouteId > -1) {
                    where = "route_id = ?";
                    whereArgs = new String[]{String.valueOf(mSelectedRouteId)};
                }
                break;
            case FAVORITE_LOADER:
                uri = TransDataContract.Favorite.CONTENT_URI;
                sort = "favorite.ordering COLLATE LOCALIZED ASC";
                projection = TransDataContract.Favorite.FavoriteProjections.PROJECTION_LIST;
                // Select all favorites matching the current route
                if (mSelectedRouteId > -1) {
                    where = "route_id = ?";
                    whereArgs = new String[]{String.valueOf(mSelectedRouteId)};
                }
                break;
            case SEGMENT_LOADER:
                uri = TransDataContract.Segment.CONTENT_URI;
                sort = "segment.segment_id COLLATE LOCALIZED ASC";
                projection = TransDataContract.Segment.SegmentProjections.PROJECTION_LIST;
                // Select all where the segment in the segment list
                if (mRouteSegments != null && mRouteSegments.size() > 0) {

                    // Use a single IN clause over the segment ids of the route
                    StringBuilder sb = new StringBuilder();
                    Iterator<RouteSegment> iter = mRouteSegments.iterator();
                    sb.append(iter.next().getSegmentId());
                    while (iter.hasNext()) {
                        sb.append(",");
                        sb.append(iter.next().getSegmentId());
                    }
                    where = String.format("segment_id IN (%s)", sb.toString());
                }
                break;
            case ROUTE_SEGMENT_LOADER:
                uri = TransDataContract.RouteSegment.CONTENT_URI;
                sort = "route_segment._id COLLATE LOCALIZED ASC";
                projection = TransDataContract.RouteSegment.RouteSegmentProjections.PROJECTION_LIST;
                // Select all where route id matches
                if (mSelectedRouteId > -1) {
                    where = "route_id = ?";
                    whereArgs = new String[]{String.valueOf(mSelectedRouteId)};
                }
                break;
            case ACTIVE_ROUTE_LOADER:
                uri = TransDataContract.ActiveRoute.CONTENT_URI;
                // Select all active routes
                sort = "active_routes._id COLLATE LOCALIZED ASC";
                projection = TransDataContract.ActiveRoute.ActiveRouteProjections.PROJECTION_LIST;
                break;
            case VEHICLE_STATUS:
                uri = TransDataContract.Vehicle.CONTENT_URI;
                sort = "vehicle._id COLLATE LOCALIZED ASC";
                projection = TransDataContract.Vehicle.VehicleProjections.PROJECTION_LIST;
                // Select the vehicles on the selected route
                if (mSelectedRouteId > -1) {
                    where = "route_id = ?";
                    whereArgs = new String[]{String.valueOf(mSelectedRouteId)};
                }
                break;
            case AGENCY_LOADER:
                uri = TransDataContract.Agency.CONTENT_URI;
                sort = "agency.long_name COLLATE LOCALIZED ASC";
                projection = TransDataContract.Agency.AgencyProjections.PROJECTION_LIST;
                if (mSelectedAgency != null && mSelectedAgency.size() > 0) {
                    where = "";
                    whereArgs = new String[mSelectedAgency.size()];
                    int i = 0;
                    for (String agencyName : mSelectedAgency) {
                        where += (where.length() == 0 ? "" : " or ") + "name" + "= ?";
                        whereArgs[i] = agencyName;
                        i++;
                    }
                }
                break;
            case STOP_ALERT_LOADER:
                uri = TransDataContract.StopAlert.CONTENT_URI;
                sort = "stop_alert.agency_name COLLATE LOCALIZED ASC";
                projection = TransDataContract.StopAlert.StopAlertProjections.PROJECTION_LIST;
                if (mSelectedRouteId > -1) {
                    where = "route_id = ? and is_active = 1";
                    whereArgs = new String[]{String.valueOf(mSelectedRouteId)};
                }
                break;
        }

		CursorLoader loader = new CursorLoader(getApplicationContext(),uri,projection,where,whereArgs,sort);

		return loader;
    }

    @Override 
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        int loaderId = cursorLoader.getId();
        // Closed or null cursors are skipped entirely, leaving all state as it was.
        if(data != null && !data.isClosed()) {
            // Depending on what we are loading, pull out the relevant data and answer with a controlled update in the UI
            switch (loaderId) {
                case ROUTE_LOADER:
                    if(data.getCount() > 0){
                        data.moveToFirst();
                        // If several rows match, the last row wins; with a route id filter
                        // normally only one does.
                        do{
                            mSelectedRoute = new Route(data);
                            // for tracking
                            Crashlytics.setString(SELECTED_ROUTE_DISPLAY_NAME,
                                    mSelectedRoute.getDisplayName());
                        }while(data.moveToNext());

                        // Ensure the stops are reloaded with the correct route id context afterward
                        restartLoader(ROUTE_STOP_LOADER);
                        restartLoader(VEHICLE_STATUS);
                        // Use the route name as title if none was passed in
                        if(mUiThreadHandle != null) {
                            mUiThreadHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted so the title is set on the UI thread; an intent title
                                    // takes priority.
                                    if (mTitle == null) {
                                        mTitle = mSelectedRoute.getDisplayName();
                                        actionBarUtil.setActionBarTitle(mTitle);
                                    }
                                }
                            });
                        }
                    }
                    break;
                case ROUTE_STOP_LOADER:
                    Log.d(TAG,"stop size " + data.getCount());
                    // An empty stop result leaves the previous mRouteStops in place rather than
                    // clearing it.
                    if(data.getCount() > 0){
                        mRouteStops = new ArrayList<Stop>();
                        data.moveToFirst();
                        do{
                            mRouteStops.add(mRouteStops.size(), new Stop(data));
                        }while(data.moveToNext());
                    }

                    // Ensure the segments here are reloaded with the correct route id context afterward
                    restartLoader(ROUTE_SEGMENT_LOADER);
                    break;
                case ARRIVAL_LOADER:
                    // An empty result keeps the old predictions; they are never cleared to empty
                    // here.
                    if(data.getCount() > 0){

                        mArrivalPredictions = new ArrayList<ArrivalPrediction>();
                        data.moveToFirst();
                        do{
                            mArrivalPredictions.add(new ArrivalPrediction(data));
                        }while(data.moveToNext());
                    }

                    if(mUiThreadHandle != null) {
                        mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Will enforce the values set above
                                updateLayout();
                            }
                        });
                    }
                    break;
                case FAVORITE_LOADER:
                    // An empty favourites result keeps the old list, so a deleted last favourite
                    // stays until replaced; favoriteStop removes it locally to cover this.
                    if (data.getCount() > 0) {
                        Log.d(TAG,"fave loader " + data.getCount());
                        mFavoritesInRoute = new ArrayList<Favorite>();
                        data.moveToFirst();
                        do {
                            mFavoritesInRoute.add(new Favorite(data));
                        } while (data.moveToNext());
                    }

                    //Check for favorite and make it show if we have one
                    mIsCurrentStopFavorite = isStopFavoriteForRoute();

                    if(mUiThreadHandle != null) {
                        //as we are adding onto the layout for favorites, lets add onto the screen layout
                        mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Will enforce the values set above
                                updateLayout();
                            }
                        });
                    }
                    break;
                case SEGMENT_LOADER:
                    if(data.getCount() > 0){
                        data.moveToFirst();
                        do{
                            // Load the segment
                            Segment newSegment = new Segment(data);
                            // Decode the polyline points
                            List<LatLng> points = PolyUtil.decode(newSegment.getEncodedPoints());
                            // Pack the data for later use
                            newSegment.setDecodedPoints(points);
                            // Have the segment builder create a rendering rules
                            mSegmentBuilder.addSegment(newSegment);
                        }while(data.moveToNext());
                    }
                    // Build the list of polylines to populate the mapping fragment
                    final List<PolylineOptions> segments = mSegmentBuilder.build();

                    // Posted without a null check on the handler, unlike the other cases; this
                    // relies on onPostResume having created it before the chain reaches this
                    // point.
                    mUiThreadHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            // Ensure we have route information ready and prepared
                            updateLayout();

                            // Place the populated list of polylines onto the map
                            updateMapRoutesAndStops(segments, mRouteStops);

                            // Nearest-stop selection waits for stops and shape, so the chosen stop
                            // can be highlighted on the map straight away.
                            if(!mIsNearestStopFound){
                                selectNearestStop();
                            }

                            // Make sure stops are selected as well
                            if(mSelectedStopId > -1){
                                updateSelectedStopId(mSelectedStopId);
                            }
                        }
                    });

                    // End Segment loading here as this is the last in the series
                    break;
                case ROUTE_SEGMENT_LOADER:

                    // Build up the polylines
                    if(data.getCount() > 0){
                        // Reset the segment builder
                        mSegmentBuilder.reset();
                        data.moveToFirst();
                        if(mRouteSegments == null){
                            mRouteSegments = new ArrayList<RouteSegment>();
                        }else{
                            mRouteSegments.clear();
                        }
                        do{
                            RouteSegment rs = new RouteSegment(data);
                            // Prepare the rendering of the routes
                            mSegmentBuilder.addRouteSegment(mSelectedRoute,rs);
                            mRouteSegments.add(rs);
                        }while(data.moveToNext());
                    }
                    // Ensure the segments here are reloaded with the correct route id context afterward
                    restartLoader(SEGMENT_LOADER);
                    break;
                case ACTIVE_ROUTE_LOADER:
                    // An empty active-route result leaves mIsRouteActive unchanged rather than
                    // marking the route inactive.
                    if(data.getCount() > 0){
                        // We have something - let's validate if our route is part of the list
                        boolean routeFound = false;
                        data.moveToFirst();
                        do{
                            if(data.getInt(data.getColumnIndex("route_id")) == mSelectedRouteId){
                                mIsRouteActive = true;
                                routeFound = true;
                                // Restarts prediction polling; it is a no-op if the scheduler is
                                // already running.
                                startArrivalPredictions();
                                Log.d(TAG,"route active result");
                                break;
                            }
                        }while(data.moveToNext());
                        if(!routeFound){
                            mIsRouteActive = false; //show that we know we are not active!

                        }
                    }

                    if(mUiThreadHandle != null) {
                        //as we are adding onto the layout for active route, lets add onto the screen layout
                        mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Will enforce the values set above
                                updateLayout();
                            }
                        });
                    }
                    break;
                case VEHICLE_STATUS:
                    // Vehicles are built only once the route is known, since its colour, name,
                    // type and id are copied onto each one.
                    if(data.getCount() > 0 && mSelectedRoute != null){
                        if(mMappedVehicles == null){
                            mMappedVehicles = new ArrayList<MapVehicle>();
                        }else{
                            mMappedVehicles.clear();
                        }
                        data.moveToFirst();
                        do{
                            Vehicle newVehicle = new Vehicle(data);
                            // The selection state is carried over by id so a refresh keeps the
                            // selected vehicle highlighted.
                            MapVehicle vehicle = new MapVehicle(newVehicle,"#" + mSelectedRoute.getColor(), mSelectedVehicleId == newVehicle.getVehicleId());
                            // Need to be set here to avoid null vehicle display names, descriptions, etc.
                            vehicle.setRouteName(mSelectedRoute.getLongName());
                            vehicle.setType(mSelectedRoute.getType());
                            vehicle.setRouteId(mSelectedRoute.getRouteId());
                            mMappedVehicles.add(vehicle);
                        }while(data.moveToNext());
                    }

                    if(mUiThreadHandle != null) {
                        mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Will enforce the values set above
                                updateMapVehicles(mMappedVehicles);
                                // Refresh the selection for our selected vehicle
                                if(mSelectedVehicleId > -1){
                                    updateSelectedVehicleId(getVehicleFromList(mSelectedVehicleId), true);
                                }

                                // Make sure the vehicle load at stop is correct
                                setVehicleLoadAtStop(mSelectedStopId);
                            }
                        });
                    }
                    break;
                case AGENCY_LOADER:
                    Log.d(TAG,"agency size " + data.getCount());
                    if(data.getCount() > 0){
                        data.moveToFirst();
                        if(mAgency == null){
                            mAgency = new ArrayList<Agency>();
                        }else{
                            mAgency.clear();
                        }

                        do{
                            Agency newAgency = new Agency(data);
                            mAgency.add(newAgency);
                        }while(data.moveToNext());
                    }

                    if(mUiThreadHandle != null) {
                        mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Will enforce the values set above
                                updateMapAgencies(mAgency);
                            }
                        });
                    }
                    break;
                case STOP_ALERT_LOADER:
                    // Unlike the other lists this one is always cleared, so deleting the last
                    // alert empties it and the button returns to "set".
                    if(mRouteStopAlerts == null){
                        mRouteStopAlerts = new ArrayList<StopAlert>();
                    }
                    mRouteStopAlerts.clear();
                    if (data.getCount() > 0 ) {
                        data.moveToFirst();
                        do {
                            mRouteStopAlerts.add(new StopAlert(data));
                        }while(data.moveToNext());
                    }
                    mIsCurrentStopHaveAlert = isStopAlertSet();

                    if(mUiThreadHandle != null) {
                        //as we are adding onto the layout for alerts, lets update the screen layout
                        mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Will enforce the values set above
                                updateLayout();
                            }
                        });
                    }
                    break;
			}
		}
	}

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        cursorLoader.getId();
    }

    protected void setStopFlyoutHeightAndPadding(View view, float ratio, int left, int top, int right, int bottom) {
        // Size the flyout from the screen dimension minus the system bar inset
        int screenFactor;
        if (isPortrait()) {
            screenFactor = displayUtil.getScreenHeight();
        } else {
            screenFactor = displayUtil.getScreenWidth();
        }

        // The flyout view must sit in a RelativeLayout, otherwise this cast throws.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();

        if (isPortrait()) {
            // Portrait sizes height from the screen height minus the bottom inset; e.g. a 1920 px
            // screen, 0 inset and ratio 0.33 gives round(1920 * 0.33) = 634 px.
            lp.height = Math.round((screenFactor - bottom) * ratio);
        } else {
            // Landscape sizes width instead, from the screen width minus the right inset; e.g.
            // 1920 px at ratio 0.4 gives 768 px.
            lp.width = Math.round((screenFactor - right) * ratio);
        }

        view.setLayoutParams(lp);
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Retrieves the id of the stop closest to mCurrentLocation.
     *
     * @return The id of the stop closest to the user location, the first stop if there is no location,
     * or -1 if there are no stops
     */
    protected int getNearestStopId() {
        int stopId = -1;

        // Linear scan with great-circle distance; ties keep the earlier stop since only strictly
        // smaller distances replace it.
        if (mCurrentLocation != null && mRouteStops != null && mRouteStops.size() > 0) {
            int stopCount = mRouteStops.size();

            // Lets hold it here
            double smallestDistance = Double.MAX_VALUE;
            double distance;

            // Loop through stops and check which is the closest, keeping that distance if found
            for(int i = 0; i < stopCount; i++) {
                distance = SphericalUtil.computeDistanceBetween(mCurrentLocation, mRouteStops.get(i).getPosition());
                if (distance < smallestDistance) {
                    smallestDistance = distance;
                    stopId = mRouteStops.get(i).getStopId();
                }
            }
        } else if (mRouteStops != null && mRouteStops.size() > 0) {
            // If we have a stop but no location, just pick the first one from the set
            stopId = mRouteStops.get(0).getStopId();
        }

        return stopId;
    }

    protected void refreshArrivalPredictions() {
        // Update the route arrival predictions
        Intent riderService = RiderServiceHelper.getRefreshRouteArrivalPredictionIntent(this, mSelectedRouteId);
        startService(riderService);
    }

    protected void refreshActiveRoutes() {
        Intent riderService = RiderServiceHelper.getRefreshActiveRouteIntent(this);
        startService(riderService);
    }

    protected void refreshVehicleStatus() {
        ArrayList<Integer> routeList = new ArrayList<Integer>();
        // Only the current route is refreshed, even when the route id is still -1.
        routeList.add(mSelectedRouteId); // only refresh the vehicles on our current route

        Intent riderService = RiderServiceHelper.getRefreshVehicleStatusIntent(this, routeList);
        startService(riderService);
    }

    protected TransitMapFragment findTransitMap() {
        return (TransitMapFragment) getSupportFragmentManager()
                .findFragmentByTag(TransitMapFragment.class.getSimpleName());
    }

    protected void restartLoader(int type) {
        getSupportLoaderManager().restartLoader(type, null, this);
    }

    protected void showAlertDialog(StopAlert alert) {
        // Skips showing while finishing; a fragment transaction then could fail or leak.
        if(!isFinishing()) {
            mCurrentDialog = activityHelper.getStopAlertDialog(alert, new Messenger(mStopAlertDialogHandler));
            mCurrentDialog.show(getSupportFragmentManager(), "stop_alert_prompt");
            // Runs the show transaction right away so the dialog is attached before the open flag
            // is set.
            getSupportFragmentManager().executePendingTransactions();
            mStopAlertDialogOpen = true;
        }
    }

    public void dismissDialog() {
        if (mCurrentDialog != null) {
            // Locks on the dialog instance; dismissal only happens while it is added and resumed,
            // otherwise the reference is kept.
            synchronized (mCurrentDialog) {
                if (mCurrentDialog.isAdded() && mCurrentDialog.isResumed()) {
                    mCurrentDialog.dismiss();
                    mCurrentDialog = null;
                }
            }
        }
    }

    protected void dismissStopAlertDialog(){
        dismissDialog();
        // The open flag is cleared even if the dialog could not be dismissed, so it will not be
        // reopened on resume.
        mStopAlertDialogOpen = false;
    }

    protected void updateViewMode(int viewMode) {
        TransitMapFragment mapFragment = findTransitMap();
        if (mapFragment != null) {
            mapFragment.setCurrentViewMode(viewMode);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Tag position of scroll
        mLastSeenScrollPos = firstVisibleItem;
    }
}
