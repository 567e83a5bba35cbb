/*
 * Runs the main map screen. It builds a map fragment, loads transit data from a content provider
 * through a chain of cursor loaders, and pushes stops, route lines, vehicles and stop details to
 * that fragment and to a bottom drawer. Loads run in a fixed order: agencies, then preferred
 * agencies, then stops, stop-to-route links, routes and preferred routes, and last the segments
 * and vehicles of the selected routes; each finished load fills a shared field that later steps
 * read. Content observers restart loaders when the provider changes, and single-thread executors
 * ask a service to refresh arrivals, active routes and vehicle positions. With no preferred
 * agency, a welcome dialog is shown and retried each second until a location and the agency list
 * are known.
 */
package com.ixnonia.android.rider.ui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.LocationManager;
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
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.ILocationUpdateListener;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.Rider;
import com.ixnonia.android.rider.clownfish.ClownfishPresenter;
import com.ixnonia.android.rider.feedback.FeedbackDialogPresenter;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.model.NavigationItem;
import com.ixnonia.android.rider.model.StopInfoAdapterItem;
import com.ixnonia.android.rider.model.TransitChooserAdapterItem;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.ondemand.OnDemandPresenter;
import com.ixnonia.android.rider.survey.SurveyPresenter;
import com.ixnonia.android.rider.ui.adapter.NavigationAdapter;
import com.ixnonia.android.rider.ui.adapter.TransitChooserAdapter;
import com.ixnonia.android.rider.ui.dialog.DialogHelper;
import com.ixnonia.android.rider.ui.dialog.RiderDialogFragment;
import com.ixnonia.android.rider.ui.view.MapView;
import com.ixnonia.android.rider.usage.UsageModel;
import com.ixnonia.android.rider.util.ActivityHelper;
import com.ixnonia.android.rider.util.AgencyUpdateCheckUtil;
import com.ixnonia.android.rider.util.AlertDialogUtil;
import com.ixnonia.android.rider.util.AnimationUtil;
import com.ixnonia.android.rider.util.DisplayUtil;
import com.ixnonia.android.rider.util.DistanceUnitHelper;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.rider.util.PreferredAgencyUtil;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.rider.util.SegmentBuilder;
import com.ixnonia.android.rider.util.TaskRunningContentObserver;
import com.ixnonia.android.rider.util.TravelerServiceHelper;
import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.model.ArrivalPrediction;
import com.ixnonia.android.transdata.model.Favorite;
import com.ixnonia.android.transdata.model.PreferredAgency;
import com.ixnonia.android.transdata.model.PreferredRoute;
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
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;

public class MapActivity extends SinglePaneActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		RiderServiceHelper.RiderServiceConnectionListener,
		TransitMapChangeListener {

	/**
	 * Loader ids only need to be distinct keys for the LoaderManager. restartLoader,
	 * onCreateLoader and onLoadFinished all switch on these values, so any new loader needs an id
	 * unused by the others.
	 */
	protected static final int ROUTE_LOADER = 100;

	protected static final int AGENCY_LOADER = 600;

	protected static final int FAVORITE_LOADER = 500;

	protected static final int ALERT_LOADER = 550;

	protected static final int STOP_LOADER = 400;

	protected static final int UNREAD_MESSAGE_COUNT_LOADER = 300;

	protected static final int ROUTE_STOP_LIST_LOADER = 410;

	protected static final int PREFERRED_ROUTE_LOADER = 1212;

	protected static final int ARRIVAL_PREDICTION_LOADER = 700;

	protected static final int PREFERRED_AGENCY_LOADER = 1313;

	protected static final int ACTIVE_ROUTE_LOADER = 800;

	protected static final int SELECTED_ROUTE_ROUTE_SEGMENTS_LOADER = 900;

	protected static final int SELECTED_ROUTE_SEGMENTS_LOADER = 925;

	protected static final int SELECTED_ROUTE_VEHICLE_LOADER = 950;

	public static final String TAG = MapActivity.class.getSimpleName();

	/**
	 * Visible map region reported by the fragment. It stays null until the first
	 * MAP_BOUNDS_CHANGED, and a null value makes every preferred agency count as visible.
	 */
	protected LatLngBounds mBounds = null;

	/**
	 * Sorted preferred agency slugs, set when the preferred agency loader finishes. Most loader
	 * selections filter on this list, so it must be set before those loaders restart.
	 */
	protected ArrayList<String> mSelectedAgencies = null;

	/**
	 * Every agency row from the agency loader, cleared and refilled on each load; the welcome flow
	 * and preferred agency matching read it.
	 */
	protected ArrayList<Agency> mAgencies = null;

	/**
	 * Routes keyed by route id. Rows with an id of zero or below are skipped when the map is
	 * filled.
	 */
	protected SparseArray<Route> mRoutes = null;

	/**
	 * Favorites keyed by their position 0..n-1 in the loaded cursor rather than by any id, which
	 * is why updateStopInfoList can read them with get(i).
	 */
	protected SparseArray<Favorite> mFavorites = null;

	/**
	 * Stops grouped by agency slug, then keyed by stop id; the outer map keeps the order in which
	 * agencies first appear in the cursor.
	 */
	protected LinkedHashMap<String, SparseArray<Stop>> mStops = null;

	/**
	 * Vehicles of the selected routes keyed by vehicle id; cleared when no routes are selected.
	 */
	protected SparseArray<Vehicle> mVehicles = null;

	/**
	 * Polylines last built from the selected routes' segments and sent to the map.
	 */
	protected List<PolylineOptions> mMappedSegments = null;

	/**
	 * Holds a color resource id, not a color value; it is resolved with getResources().getColor
	 * when it is sent to the map.
	 */
	protected int mMapStopColor = R.color.rider_blue;

	/**
	 * Preferred routes from the provider, not yet narrowed to preferred agencies; callers pass it
	 * through getFilteredSelectedRouteList before use.
	 */
	protected ArrayList<PreferredRoute> mSelectedRoutes = null;

	protected ArrayList<StopAlert> mStopAlerts = null;

	/**
	 * Route segments of the selected routes, grouped by route id in cursor order; their segment
	 * ids drive the segment loader.
	 */
	protected SparseArray<List<RouteSegment>> mSelectedRouteRouteSegments = null;

	/**
	 * Decoded segment geometry keyed by segment id, filled after the route segments above.
	 */
	protected SparseArray<Segment> mSelectedRouteSegments = null;

	protected ArrayList<MapVehicle> mMappedVehicles = new ArrayList<MapVehicle>();

	/**
	 * One builder instance is reused for every map redraw, so buildMapSegments resets it before
	 * adding anything.
	 */
	protected SegmentBuilder mSegmentBuilder = new SegmentBuilder();

	/**
	 * Stop id to the distinct route ids that serve it, filled by the route-stop loader and read
	 * for stop coloring, start position and drawer rows.
	 */
	protected LinkedHashMap<Integer, ArrayList<Integer>> mStopRouteList = null;

	/**
	 * Arrival predictions for the selected stop, keyed by position 0..n-1 like mFavorites.
	 */
	protected SparseArray<ArrivalPrediction> mArrivals = null;

	/**
	 * Route ids the service reports as operating; used to mark stop drawer rows as operating.
	 */
	protected ArrayList<Integer> mActiveRoutes = null;

	/**
	 * -1 means no stop is selected; several checks use "> -1" to test for a selection.
	 */
	protected int mSelectedStopId = -1;

	protected LatLng mCurrentPosition = null;

	/**
	 * -1 means no vehicle is selected; buildMapVehicleList marks the marker whose id matches.
	 */
	protected int mSelectedVehicleId = -1;

	/**
	 * Last dialog fragment shown, welcome or stop alert; onPause reads it to save the welcome
	 * list's scroll position.
	 */
	protected RiderDialogFragment mCurrentDialog = null;

	/**
	 * Created on the main thread in onResume; loader results, observers and the location callback
	 * post through it so their work runs on the UI thread.
	 */
	protected Handler mUiThreadHandle;

	/**
	 * Welcome dialog list position kept across pauses so the rebuilt dialog can scroll back; -1
	 * until recorded.
	 */
	protected int mRecommendedListScrollPos = -1;

	/**
	 * Counts welcome dialog retries; updateWelcomeDialog switches to its fallback message once
	 * this reaches 7 while agencies are not being awaited.
	 */
	protected int mWelcomeUpdatePollCount = 0;

	protected String mLoadingDialogText;

	/**
	 * Nearby agencies offered in the welcome dialog. Null means not computed yet, while an empty
	 * list means none were found, and the dialog text differs between the two.
	 */
	protected ArrayList<TransitChooserAdapterItem> mRecommendedAgencies = null;

	protected ArrayList<PreferredAgency> mPreferredAgencies = null;

	/**
	 * Loaded Agency objects matching the preferred slugs, in preferred order; filled by
	 * refreshPreferredAgencyItems.
	 */
	protected ArrayList<Agency> mPreferredAgencyItems = null;

	/**
	 * Both dialog handlers are recreated on each resume and handed to dialogs through a Messenger.
	 */
	protected StopAlertHandler mStopAlertDialogHandler;

	protected WelcomeDialogHandler mWelcomeDialogHandler;

	/**
	 * Each scheduler is single-threaded and paired with the future of its one repeating task; the
	 * stop methods cancel the future, shut the executor down and null it so the next start builds
	 * a fresh one.
	 */
	ScheduledExecutorService mVehicleRouteScheduler = null;

	ScheduledFuture mVehicleRouteUpdateTask = null;

	/**
	 * Executor for the one-second welcome retry; getServicePoll replaces it after it has been shut
	 * down.
	 */
	ScheduledExecutorService mServicePollScheduler = null;

	ScheduledFuture mServicePollTask = null;

	ScheduledFuture mArrivalTask = null;

	ScheduledFuture mActiveRouteTask = null;

	/**
	 * Whether the map status card shows its spinner; kept next to mCurrentMapStatus so both can be
	 * saved and restored.
	 */
	protected boolean mCurrentStatusSpinner = true;

	protected boolean mIsReEnter = false;

	protected int mUnreadMessageCount = 0;

	protected CardView mMapStatus;

	protected TextView mMapStatusText;

	/**
	 * Text currently shown or last chosen for the status card; cleared to an empty string when the
	 * card is hidden.
	 */
	protected String mCurrentMapStatus;

	protected boolean mStatusVisible = false;

	protected boolean mWelcomeDialogOpen = false;

	/**
	 * Observers are created in setupContentObservers on each resume and unregistered in
	 * tearDownContentObservers on pause.
	 */
	protected TaskRunningContentObserver mArrivalObserver = null;

	protected TaskRunningContentObserver mActiveRouteObserver = null;

	protected TaskRunningContentObserver mVehicleStatusObserver = null;

	protected TaskRunningContentObserver mFavoriteObserver = null;

	protected TaskRunningContentObserver mPreferredAgencyObserver = null;

	protected TaskRunningContentObserver mStopAlertObserver = null;

	/**
	 * Set once the map fragment reports MAP_VIEW_SET; setupMap needs it before marking the map UI
	 * ready.
	 */
	protected boolean mMapSet = false;

	protected boolean mIsNavigationOpen = false;

	protected FrameLayout mUserLocationToggle;

	protected FrameLayout mSnapToRouteToggle;
	protected LinearLayout mSearchBox;

	/**
	 * Runs on the welcome poll executor's thread, so it hops to the UI thread before touching
	 * loaders and views. Reloading agencies first lets a late agency list reach
	 * handleUserFirstLoad, which cancels this poll and may schedule the next attempt.
	 */
	protected final Runnable mRetryWelcomeDialog = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					restartLoader(AGENCY_LOADER);
					handleUserFirstLoad();
				}
			});
		}
	};

	/**
	 * Called by the bound service on a binder thread, so all work is posted to mUiThreadHandle. A
	 * null location keeps the previous position. The first fix, when mCurrentPosition was null,
	 * enables the location button. A welcome dialog that was waiting for GPS is run again now that
	 * a position exists.
	 */
	protected final ILocationUpdateListener mLocationUpdateCallback = new ILocationUpdateListener.Stub() {
		@Override
		public void locationUpdated(final UserLocation location) throws RemoteException {
			mUiThreadHandle.post(new Runnable() {
				@Override
				public void run() {
					boolean isFirstFix = false;
					if (mCurrentPosition == null) {
						isFirstFix = true;
					}
					if (location != null) {
						mCurrentPosition = location.getLatLng();
					}
					if (isFirstFix) {
						setUserToggleViewState();
					}
					if (mIsWaitingForGps) {
						Log.d(TAG, "LOCATION UPDATE");
						mIsWaitingForGps = false;
						handleUserFirstLoad();
					}
					if (mCurrentPosition != null) {
						updateUserPositionOnMap(mCurrentPosition);
					}
				}
			});
		}
	};

	protected boolean mStopAlertDialogOpen = false;

	protected boolean mApplicationDialogOpen = false;

	protected boolean mIsNavigating = false;

	@Inject
	DisplayUtil displayUtil;

	@Inject
	ActivityHelper activityHelper;

	@Inject
	AnimationUtil animationUtil;

	/**
	 * Mirrors the location preference; updateUseLocationPreference keeps it in sync and subscribes
	 * or unsubscribes when it changes.
	 */
	protected boolean mUseLocation = false;

	@Inject
	LocationPreference locationPreference;

	/**
	 * 3 is a mode refreshViewMode never picks, since it picks 0 or 1, so after onCreate or the
	 * reset in onPause the next refresh always pushes a mode to the map.
	 */
	protected int mCurrentViewMode = 3;

	protected long mActivityStartTime = 0;

	/**
	 * Stop shown in the bottom drawer, looked up from mStops by showStopInfo; its name labels the
	 * drawer rows.
	 */
	protected Stop mCurrentStop = null;

	/**
	 * Alert shown in the stop alert dialog, kept so onPostResume can show it again.
	 */
	protected StopAlert mPresentedStopAlert = null;

	/**
	 * Last zoom reported by the map, compared with the fragment's zoom limits to decide whether to
	 * ask the user to zoom in.
	 */
	protected float mCurrentMapZoom = TransitMapFragment.STARTING_ZOOM_LEVEL;

	@Inject
	AlertDialogUtil alertDialogUtil;

	@Inject
	FontUtil fontUtil;

	protected ScheduledExecutorService mArrivalScheduler = null;

	protected ScheduledExecutorService mActiveRouteScheduler = null;

	@Inject
	AgencyUpdateCheckUtil agencyUpdateCheckUtil;

	@Inject
	UsageModel usageModel;

	/**
	 * Opens the navigation drawer with a haptic tick.
	 */
	protected View.OnClickListener mMenuToggle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setHapticFeedbackEnabled(true);
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	};

	/**
	 * Guards register and unregister of mGPSStateChange so each happens at most once per resume
	 * and pause pair.
	 */
	boolean mIsGpsReceiverRegistered = false;

	/**
	 * Provider changes, such as GPS being turned on or off, only re-evaluate the location button
	 * state.
	 */
	protected BroadcastReceiver mGPSStateChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
				setUserToggleViewState();
			}
		}
	};

	@Inject
	PreferredAgencyUtil preferredAgencyUtil;

	/**
	 * Centers the map on the user; it is attached only when location is on and a fix exists.
	 */
	View.OnClickListener mLocationToggleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateMapSnapToUser();
		}
	};

	/**
	 * Used when the location button cannot center on the user. If the GPS provider is on, location
	 * must be off in the app's own preference, so the app settings screen opens; otherwise the
	 * system location settings open in a new task.
	 */
	View.OnClickListener mLocationToggleNoGPSClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent locationSettingsIntent;
			if (getActivityHelper().isGPSProviderEnabled()) {
				locationSettingsIntent = new Intent(getApplicationContext(),
						SettingsActivity.class);
				locationSettingsIntent.setAction(Intent.ACTION_VIEW);
				locationSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} else {
				locationSettingsIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				locationSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			}
			startActivity(locationSettingsIntent);
		}
	};

	protected DrawerLayout mDrawerLayout;

	protected ListView mDrawerList;

	protected ActionBarDrawerToggle mDrawerToggle;

	protected NavigationAdapter mDrawerListAdapter;
	/**
	 * Flags recording which parts of the map have been populated; setupMap clears the agency and
	 * stop flags when the visible agencies change so those are pushed again.
	 */
	protected boolean mMapStopsSet = false;
	protected boolean mMapAgencySet = false;
	protected boolean mMapRouteSet = false;
	protected boolean mMapUiSet = false;
	/**
	 * Set once the start position has been chosen, so later setupMap calls do not move the camera
	 * again.
	 */
	protected boolean mHasSetMapStartingLocation = false;
	/**
	 * Visible preferred agency slugs from the last setupMap, compared as an ordered list to detect
	 * a change.
	 */
	protected ArrayList<String> mLastSeenAgenciesInBound = new ArrayList<String>();
	/**
	 * Route id to "#"-prefixed route color for every selected route found in mRoutes.
	 */
	SparseArray<String> mPreferredRouteColors = new SparseArray<String>();
	protected boolean mPreferredAgencySet = false;
	/**
	 * Welcome flow flags: waiting for a GPS fix, whether the dialog's fallback state has been
	 * applied, and waiting for the agency list.
	 */
	protected boolean mIsWaitingForGps = false;
	protected boolean mWelcomeDialogSet = false;
	protected boolean mIsWaitingForAllAgencies = false;

	@Inject
	Provider<SurveyPresenter> surveyPresenter;

	@Inject
	Provider<MapView> mapViewProvider;

	@Inject
	Provider<ClownfishPresenter> clownfishPresenterProvider;

	@Inject
	Provider<OnDemandPresenter> onDemandModelPresenter;

	@Inject
	Provider<FeedbackDialogPresenter> feedbackDialogPresenter;

	/**
	 * Builds the map fragment with system bar insets as padding and an optional start position. A
	 * saved map position is used only if it was stored under fifteen minutes ago, while the
	 * "relevant" position written by setupMapStartPosition has no age limit. Both are stored as
	 * "lat:lng", so "47.6:-122.3" gives LatLng(47.6, -122.3).
	 */
	@Override
	protected Fragment onCreatePane() {
		int paddingLeft = 0;
		int paddingRight = 0;
		int paddingTop = 0;
		int paddingBottom = 0;
		// Insets come from the tint manager only on API 19 and up; earlier versions get no
		// padding.
		if (Build.VERSION.SDK_INT >= 19) {
			SystemBarTintManager.SystemBarConfig config = getSystemTintManager().getConfig();
			paddingRight = config.getPixelInsetRight();
			paddingTop = config.getPixelInsetTop(true);
			// In landscape, rotation 90 or 270, the bottom padding is zero; only portrait
			// orientations take the bottom inset.
			if (getRotation() != Surface.ROTATION_0 && getRotation() != Surface.ROTATION_180) {
				paddingBottom = 0;
			} else {
				paddingBottom = config.getPixelInsetBottom();
			}
		}
		Date currentDate = new Date();
		String perstistedLoc =
				PreferenceHelper.getStringPreference(getApplicationContext(),
						"persisted_map_position");
		long persistedTimeStamp =
				PreferenceHelper.getLongPreference(getApplicationContext(),
						"persisted_map_pos_timestamp", 0);
		// Example: saved 10 minutes ago, elapsed is 600000 ms, below the 900000 ms of
		// INTERVAL_FIFTEEN_MINUTES, so the position is reused. A missing timestamp defaults to 0,
		// which makes elapsed very large and the position ignored.
		long elapsed = (currentDate.getTime() - persistedTimeStamp);
		LatLng persistedMapPos = null;
		if (perstistedLoc != null && (elapsed < AlarmManager.INTERVAL_FIFTEEN_MINUTES)) {
			String[] splitStrings = TextUtils.split(perstistedLoc, ":");
			// A string without a colon splits into one part and is ignored.
			if (splitStrings.length > 1) {
				persistedMapPos = new LatLng(Double.valueOf(splitStrings[0]), Double.valueOf(splitStrings[1]));
				Log.d(TAG, "********* found presisted location");
			}
		}
		LatLng relevantLocation = null;

		String relevantLoc =
				PreferenceHelper.getStringPreference(getApplicationContext(),
						"relevant_map_position");
		if (relevantLoc != null) {
			String[] splitStrings = TextUtils.split(relevantLoc, ":");
			if (splitStrings.length > 1) {
				Log.d(TAG, "********* found relevant location");
				relevantLocation = new LatLng(Double.valueOf(splitStrings[0]), Double.valueOf(splitStrings[1]));
			}
		}

		// Formats the color int as eight hex digits with alpha first; %X prints a negative int as
		// unsigned, so an opaque color such as 0xFF112233 becomes "#FF112233".
		String userColor = String.format("#%08X", (getResources().getColor(R.color.rider_blue)));
		return MapHelper.newTransitMapInstance(mUseLocation, true, userColor, paddingTop,
				paddingLeft, paddingRight, paddingBottom, mCurrentViewMode, persistedMapPos,
				relevantLocation);
	}

	@Override
	protected int getInflatableLayoutIdentifier() {
		return 0;
	}

	/**
	 * The injected view becomes the content view in onCreate; getMapView reaches the bottom drawer
	 * through it.
	 */
	protected View getCustomView() {
		return mapViewProvider.get();
	}

	protected MapView getMapView() {
		return (MapView) getCustomView();
	}


	/**
	 * The action bar flag must be set before super.onCreate. The content view is the injected
	 * MapView, and every findViewById below depends on it being set first. A stop id from the
	 * launching intent is honored only on a fresh start, so a restored instance keeps its saved
	 * selection. initNavigation must run here because onPostCreate syncs the drawer toggle it
	 * creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setShowActionBar(false);
		super.onCreate(savedInstanceState);

		incrementAppLaunchCount();

		mUseLocation = locationPreference.isEnabled();
		setContentView(getCustomView());

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey(ArgumentKeys.MapActivity.STOP_ID)) {
					mSelectedStopId = extras.getInt(ArgumentKeys.MapActivity.STOP_ID);
				}
			}
		}

		mUserLocationToggle = (FrameLayout) findViewById(R.id.my_location_toggle);
		mSnapToRouteToggle = (FrameLayout) findViewById(R.id.route_toggle);
		mSearchBox = (LinearLayout) findViewById(R.id.all_search_box);
		mMapStatus = (CardView) findViewById(R.id.map_status);
		mMapStatusText = (TextView) findViewById(R.id.info_text);
		mSearchBox.findViewById(R.id.menu_toggle).setOnClickListener(mMenuToggle);

		initNavigation();
		feedbackDialogPresenter.get().showDialogIfNeeded();
		showLocationTrackingAlertIfNeeded();
	}

	/**
	 * Counts launches in preferences; on the very first launch, when the count is 0, it also
	 * records the current time before the count becomes 1.
	 */
	private void incrementAppLaunchCount() {
		int appLaunchCount = PreferenceHelper.getIntegerPreference(this,
				"app_launch_count", 0);
		if (appLaunchCount == 0) {
			// this is the initial app launch. Capture the time
			PreferenceHelper.updateLongPreference(this,
					"initial_launch_date", System.currentTimeMillis());
		}
		appLaunchCount++;
		PreferenceHelper.updateIntegerPreference(this,
				"app_launch_count", appLaunchCount);
	}

	/**
	 * The has_shown_location_alert flag is written only when the alert is shown, so the check
	 * repeats on every launch until the conditions hold.
	 */
	private void showLocationTrackingAlertIfNeeded() {
		Boolean hasShownAlert = PreferenceHelper.getBooleanPreference(this,
				"has_shown_location_alert", false);
		if (!hasShownAlert) {
			Boolean transitOptIn = PreferenceHelper.getBooleanPreference(this,
					"transit_opt_in", false);
			int appLaunchCount = PreferenceHelper.getIntegerPreference(this,
					"app_launch_count", 0);
			// Show the alert once to opt-in users, starting with the second app launch
			if (transitOptIn && appLaunchCount >= 2) {
				alertDialogUtil.show(R.string.location_tracking_dialog_title,
						R.string.location_tracking_dialog_message, android.R.string.ok, null, null);
				PreferenceHelper.updateBooleanPreference(this,
						"has_shown_location_alert", true);
			}
		}
	}

	/**
	 * Three states for the location button: location on with a fix centers on the user; location
	 * on but no fix shows a disabled no-fix icon; location off or GPS disabled shows a no-GPS icon
	 * that opens settings.
	 */
	protected void setUserToggleViewState() {
		if (mUseLocation && getActivityHelper().isGPSProviderEnabled()) {
			mUserLocationToggle.setVisibility(View.VISIBLE);
			if (mCurrentPosition == null) {
				((ImageView) mUserLocationToggle.findViewById(R.id.location_icon))
						.setImageResource(R.drawable.gps_no_fix);
				mUserLocationToggle.setEnabled(false);
				mUserLocationToggle.setOnClickListener(null);
			} else {
				((ImageView) mUserLocationToggle.findViewById(R.id.location_icon))
						.setImageResource(R.drawable.selectable_background_location);
				mUserLocationToggle.setEnabled(true);
				mUserLocationToggle.setOnClickListener(mLocationToggleClick);
			}
		} else {
			((ImageView) mUserLocationToggle.findViewById(R.id.location_icon))
					.setImageResource(R.drawable.no_gps);
			mUserLocationToggle.setEnabled(true);
			mUserLocationToggle.setOnClickListener(mLocationToggleNoGPSClick);
		}
	}

	protected boolean mIsSubscribedToLocationUpdates = false;

	/**
	 * The flag keeps the service from getting a second subscription. Nothing happens until the
	 * service is bound, and onServiceConnected reaches this method again once it is.
	 */
	protected void subscribeToLocationUpdates() {
		if (!mIsSubscribedToLocationUpdates && mServiceHelper != null && mServiceHelper.isBound()) {
			mIsSubscribedToLocationUpdates = true;
			mServiceHelper.subscribeToRiderLocationUpdates(mLocationUpdateCallback);
		}
	}

	/**
	 * Mirrors subscribeToLocationUpdates and clears the flag so a later subscribe can go through.
	 */
	protected void unSubscribeToLocationUpdates() {
		if (mIsSubscribedToLocationUpdates && mServiceHelper != null && mServiceHelper.isBound()) {
			mServiceHelper.unSubscribeToRiderLocationUpdates();
			mIsSubscribedToLocationUpdates = false;
		}
	}

	/**
	 * Called from onServiceConnected; location updates are subscribed only when the location
	 * preference is on.
	 */
	protected void setupServiceConnections() {
		if (mServiceHelper.isBound()) {
			if (mUseLocation) {
				subscribeToLocationUpdates();
			}
		}
	}

	/**
	 * Both presenters refresh only with a bound service. These setup methods run on resume, on
	 * service connection and after preferred agencies load, so whichever comes once the service is
	 * ready performs the refresh.
	 */
	protected void setupOnDemandConnections() {
		if (mServiceHelper.isBound()) {
			onDemandModelPresenter.get().refresh();
		}
	}

	protected void setupClownfishConnections() {
		if (mServiceHelper.isBound()) {
			clownfishPresenterProvider.get().refresh();
		}
	}

	private void setupSurvey() {
		surveyPresenter.get().refresh();
	}

	/**
	 * Maps each preferred agency slug to the loaded Agency whose name equals it, keeping preferred
	 * order; slugs with no loaded agency are left out. mPreferredAgencySet becomes true even if
	 * the result is empty. Both lists must be loaded, otherwise nothing changes.
	 */
	private void refreshPreferredAgencyItems() {
		if (mAgencies != null && mPreferredAgencies != null) {
			Log.d(TAG, "** Setup perferred Agency list");
			mPreferredAgencyItems = new ArrayList<Agency>();
			for (PreferredAgency pa : mPreferredAgencies) {
				for (Agency agency : mAgencies) {
					if (agency.getName().compareTo(pa.getAgencySlug()) == 0) {
						mPreferredAgencyItems.add(agency);
						break;
					}
				}

			}
			mPreferredAgencySet = true;
		}
	}

	/**
	 * Only selected routes belonging to current preferred agencies count. With some, the segment
	 * and vehicle loaders restart and the vehicle poll starts, and their results redraw the map
	 * later. With none, old segment and vehicle data is cleared and the map is redrawn at once
	 * without route lines or vehicles.
	 */
	private void loadRoutesAndVehicles() {
		List<PreferredRoute> preferredRouteList =
				getFilteredSelectedRouteList(mSelectedRoutes, mSelectedAgencies);
		if (preferredRouteList.size() > 0) {
			Log.d(TAG, "** Has preferred routes " + preferredRouteList.size());
			restartLoader(SELECTED_ROUTE_ROUTE_SEGMENTS_LOADER);
			restartLoader(SELECTED_ROUTE_VEHICLE_LOADER);
			startRouteVehicleScheduler();
		} else {
			Log.d(TAG, "** no preferred routes");
			if (mSelectedRouteSegments != null) {
				mSelectedRouteSegments.clear();
			}
			if (mSelectedRouteRouteSegments != null) {
				mSelectedRouteRouteSegments.clear();
			}
			if (mVehicles != null) {
				mVehicles.clear();
			}
			refreshRoutesAndStops();
			refreshVehicles();
			stopRouteVehicleScheduler();
		}
	}

	/**
	 * Called whenever map state or preferred data changes. It picks the start position once,
	 * re-sends agencies when the set of visible preferred agencies changes, and always raises the
	 * overlay views above the map again.
	 */
	protected void setupMap() {
		Log.d(TAG, "setup map");

		ArrayList<String> visibleAgencies = getVisiblePreferredAgencySlugs();

		if (mPreferredAgencySet && !mHasSetMapStartingLocation) {
			setupMapStartPosition(mCurrentPosition, mPreferredAgencyItems, mSelectedRoutes,
					mStopRouteList, mStops, mFavorites);
		}
		// ArrayList.equals compares element by element in order, so the same agencies in a
		// different order also count as a change.
		if (!mLastSeenAgenciesInBound.equals(visibleAgencies)) {
			Log.d(TAG, "** agency in bounds have changed");
			mLastSeenAgenciesInBound = visibleAgencies;
			mMapAgencySet = false;
			mMapStopsSet = false;
		}
		if (!mMapAgencySet && mPreferredAgencySet) {
			setupAgencies(mPreferredAgencyItems);
		}
		if (!mMapUiSet && mMapSet && mMapStopsSet) {
			mMapUiSet = true;
		} else {
			Log.d(TAG, "** ui not changed");
		}
		setScreenElementsAboveMap();
	}

	/**
	 * An agency is visible when its center lies inside mBounds, or always when no bounds are known
	 * yet. The result is empty until the preferred agency items are set.
	 */
	private ArrayList<String> getVisiblePreferredAgencySlugs() {
		ArrayList<String> visibleAgencies = new ArrayList<String>();
		if (mPreferredAgencySet) {
			for (Agency agency : mPreferredAgencyItems) {
				if (mBounds == null || mBounds.contains(agency.getCenterPosition())) {
					visibleAgencies.add(agency.getName());
				}
			}
		}
		return visibleAgencies;
	}

	/**
	 * Chooses the map status card text. A visible preferred agency with status 100 shows "Loading
	 * <name>..." with a spinner and wins. Otherwise, a zoom below the limit shows a tappable
	 * zoom-in hint. Otherwise the card is hidden and its stored text and spinner state are
	 * cleared.
	 */
	private void displayStatusDialogIfNeeded() {
		ArrayList<String> visibleAgencies = getVisiblePreferredAgencySlugs();
		ArrayList<Integer> preferredRoutes = getPreferredRouteIds(mSelectedRoutes);
		boolean isDetailNeeded = false;
		if (mPreferredAgencies != null) {
			for (PreferredAgency preferredAgency : mPreferredAgencies) {
				if ((preferredAgency.getStatus() == 100)
						&& visibleAgencies.contains(preferredAgency.getAgencySlug())) {
					Log.d(TAG, preferredAgency.getAgencyName() + " still loading");
					mMapStatus.setOnClickListener(null);
					mCurrentMapStatus = "Loading " + preferredAgency.getAgencyName() + "...";
					mCurrentStatusSpinner = true;
					isDetailNeeded = true;
					break;
				} else if ((preferredAgency.getStatus() != 100)
						&& visibleAgencies.contains(preferredAgency.getAgencySlug())) {
					Log.d(TAG, preferredAgency.getAgencyName() + " finished loading");
				}
			}
		}

		boolean isRoutesSelected = false;
		if (preferredRoutes != null && preferredRoutes.size() > 0) {
			isRoutesSelected = true;
		}

		float zoomLimit;
		if (isRoutesSelected) {
			zoomLimit = TransitMapFragment.SHOW_SELECTED_STOPS_ROUTES_AT_ZOOM_LEVEL;
		} else {
			zoomLimit = TransitMapFragment.SHOW_ALL_STOPS_AT_ZOOM_LEVEL;
		}

		// Example: with no routes selected and a zoom below SHOW_ALL_STOPS_AT_ZOOM_LEVEL, the card
		// shows the zoom-in hint, and tapping it calls updateMapZoom(true). A loading message
		// takes priority because isDetailNeeded is already true then.
		if (!isDetailNeeded && (mCurrentMapZoom < zoomLimit)) {
			mCurrentMapStatus = getString(R.string.map_status_zoom_in_to_see_stops);
			mMapStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					updateMapZoom(true);
				}
			});
			mCurrentStatusSpinner = false;
			isDetailNeeded = true;
		}

		if (isDetailNeeded) {
			showMapStatus(mCurrentMapStatus, mCurrentStatusSpinner);
		} else {
			hideMapStatus();
			mMapStatus.setOnClickListener(null);
			mCurrentMapStatus = "";
			mCurrentStatusSpinner = false;
		}
	}

	/**
	 * Mode 0 when filtered selected routes exist, 1 otherwise; the map is only told when the mode
	 * differs from the last one sent.
	 */
	private void refreshViewMode() {
		ArrayList<Integer> preferredRoutes = getPreferredRouteIds(mSelectedRoutes);
		int viewMode;
		if (preferredRoutes.size() > 0) {
			viewMode = 0;
		} else {
			viewMode = 1;
		}
		if (viewMode != mCurrentViewMode) {
			mCurrentViewMode = viewMode;
			updateViewMode(mCurrentViewMode);
		} else {
			Log.d(TAG, "** viewmode not changed");
		}
	}

	/**
	 * Rebuilds the route-to-color map from scratch, and routes not in mRoutes get no entry. When
	 * mSelectedRoutes is null the previous colors stay.
	 */
	private void refreshPreferredRouteColors() {
		ArrayList<Integer> preferredRoutes = getPreferredRouteIds(mSelectedRoutes);
		if (mSelectedRoutes != null) {
			Log.d(TAG, "** Update preferred colors");
			mPreferredRouteColors.clear();
			if (preferredRoutes.size() > 0) {
				for (Integer routeId : preferredRoutes) {
					Route curRoute = findRoute(routeId);
					if (curRoute != null) {
						mPreferredRouteColors.put(routeId, "#" + curRoute.getColor());
					}
				}
			}
		} else {
			Log.d(TAG, "** preferred colors already set");
		}
	}

	/**
	 * Sends route lines and all stops of the preferred agencies to the map. Stops get a default
	 * color, the disabled color when any selected route has a color and blue otherwise, plus for
	 * each stop the distinct colors of the selected routes serving it. mPreferredAgencies and
	 * mStopRouteList must already be loaded.
	 */
	private void refreshRoutesAndStops() {
		mMappedSegments = buildMapSegments(mSelectedRouteRouteSegments, mSelectedRouteSegments);
		refreshPreferredRouteColors();

		ArrayList<String> preferredAgencySlugs = new ArrayList<String>();
		for (PreferredAgency pa : mPreferredAgencies) {
			preferredAgencySlugs.add(pa.getAgencySlug());
		}

		LinkedList<Stop> stopInList = stopsInAgencies(mStops, preferredAgencySlugs);
		mMapStopColor =
				mPreferredRouteColors.size() > 0 ? R.color.disabled
						: R.color.rider_blue;

		SparseArray<ArrayList<String>> coloredStops = new SparseArray<ArrayList<String>>();
		// Example: stop 7 is served by routes 1, 2 and 3, where 1 and 3 are selected and both
		// colored "#AA0000" and 2 is not selected. coloredStops[7] becomes ["#AA0000"], since
		// route 2 has no color entry and route 3's identical color is not added twice.
		for (Stop stop : stopInList) {
			if (mStopRouteList.containsKey(stop.getStopId())) {
				ArrayList<Integer> routeList = mStopRouteList.get(stop.getStopId());
				for (Integer routeId : routeList) {
					if (mPreferredRouteColors.indexOfKey(routeId) > -1) {
						String color = mPreferredRouteColors.get(routeId);
						if (coloredStops.get(stop.getStopId(), null) == null) {
							ArrayList<String> colors = new ArrayList<String>();
							colors.add(color);
							coloredStops.put(stop.getStopId(), colors);
						} else {
							ArrayList<String> colors = coloredStops.get(stop.getStopId());
							if (!colors.contains(color)) {
								colors.add(color);
							}
						}
					}
				}
			}
		}
		// Marks routes and stops as sent, so setupMap can mark the map UI ready once the map is
		// set.
		sendRoutesAndStopsToMap(mMappedSegments, mMapStopColor, stopInList, coloredStops);
		mMapRouteSet = true;
		mMapStopsSet = true;
	}

	/**
	 * Rebuilds the marker list from mVehicles each time, so selection changes and newly loaded
	 * routes show up.
	 */
	private void refreshVehicles() {
		mMappedVehicles = buildMapVehicleList(mVehicles);
		updateMapVehicles(mMappedVehicles);
	}

	/**
	 * Collects stops of the listed agencies in list order, then in ascending stop id within each
	 * agency, which is SparseArray key order. Agencies without stops, null inputs and null entries
	 * are skipped.
	 */
	protected LinkedList<Stop> stopsInAgencies(LinkedHashMap<String, SparseArray<Stop>> stops,
			ArrayList<String> agencies) {
		LinkedList<Stop> stopsInBounds = new LinkedList<Stop>();

		if (stops != null && agencies != null) {
			for (String key : agencies) {
				if (stops.containsKey(key)) {
					SparseArray<Stop> stopList = stops.get(key);
					for (int i = 0, stopListSize = stopList.size(); i < stopListSize; i++) {
						int stopKey = stopList.keyAt(i);
						Stop stop = stopList.get(stopKey);
						if (stop != null) {
							stopsInBounds.add(stop);
						}
					}
				}
			}
		}

		return stopsInBounds;
	}

	/**
	 * Every input must be loaded; if any is missing the method returns early without setting
	 * mHasSetMapStartingLocation, so a later setupMap tries again.
	 */
	protected void setupMapStartPosition(LatLng currentPosition,
			ArrayList<Agency> selectedAgencies,
			ArrayList<PreferredRoute> selectedRoutes,
			LinkedHashMap<Integer, ArrayList<Integer>> stopRouteList,
			LinkedHashMap<String, SparseArray<Stop>> stops, SparseArray<Favorite> favorites) {
		if (selectedAgencies == null || selectedAgencies.isEmpty() || stops == null
				|| stops.isEmpty() || selectedRoutes == null || stopRouteList == null
				|| favorites == null) {
			return;
		}
		// A stop the intent asked for (the stop list's) comes first.
		Stop relevantStop = getStopInList(mSelectedStopId);
		// Otherwise stops are chosen in this order: favourite stops on selected routes, then any
		// stop on selected routes, then favourites, then any stop. Without location or a fix, the
		// first agency's centre is used instead.
		if (relevantStop == null && mUseLocation && currentPosition != null && !selectedAgencies.isEmpty()) {
			if (!selectedRoutes.isEmpty() && favorites.size() > 0) {
				relevantStop =
						getClosestFavoriteStopOnSelectedRoutes(currentPosition, selectedRoutes,
								stops, favorites);
				if (relevantStop == null) {
					relevantStop =
							getClosestStopOnSelectedRoutes(currentPosition, selectedRoutes,
									stopRouteList, stops);
				}
			} else if (!selectedRoutes.isEmpty() && favorites.size() == 0) {
				relevantStop =
						getClosestStopOnSelectedRoutes(currentPosition, selectedRoutes, stopRouteList,
								stops);
			} else if (selectedRoutes.isEmpty() && favorites.size() > 0) {
				relevantStop =
						getClosestFavoriteStop(currentPosition, stops, favorites);
			} else {
				relevantStop =
						getClosestStopForSelectedAgencies(currentPosition, stops);
			}
		}

		LatLng defaultPosition =
				relevantStop == null ?
						selectedAgencies.get(0).getCenterPosition() :
						relevantStop.getPosition();
		// mSelectedStopId must be set before showStopInfo, which looks the stop up by that id. The
		// chosen position is saved as "lat:lng" for the next onCreatePane.
		if (relevantStop != null) {
			mSelectedStopId = relevantStop.getStopId();
			animateTransitMapIntro(relevantStop, relevantStop.getPosition());
			showStopInfo();
		} else {
			updateMapSetCameraPos(defaultPosition, 14.0F);
		}
		mHasSetMapStartingLocation = true;
		PreferenceHelper.updateStringPreference(
				getApplicationContext(),
				"relevant_map_position",
				defaultPosition.latitude + ":" + defaultPosition.longitude);
	}

	/**
	 * Finds favorites whose route is selected, looks their stop ids up in every agency's stop
	 * array, and returns the nearest match, or null when none is loaded. A stop id present under
	 * two agencies adds both stops.
	 */
	private Stop getClosestFavoriteStopOnSelectedRoutes(LatLng currentPosition, ArrayList<PreferredRoute> selectedRoutes, LinkedHashMap<String, SparseArray<Stop>> stops, SparseArray<Favorite> favorites) {
		final int favoriteCount = favorites.size();
		final int selectedRouteCount = selectedRoutes.size();
		if (favoriteCount == 0 || selectedRouteCount == 0) {
			return null;
		}
		List<Integer> selectedRouteIds = new ArrayList<>();
		for (int i = 0; i < selectedRouteCount; i++) {
			PreferredRoute currentRoute = selectedRoutes.get(i);
			selectedRouteIds.add(currentRoute.getRouteId());
		}
		List<Integer> favoriteStopIdsOnSelectedRoutes = new ArrayList<>();
		for (int i = 0; i < favoriteCount; i++) {
			Favorite favoriteStop = favorites.valueAt(i);
			if (selectedRouteIds.contains(favoriteStop.getRouteId())) {
				favoriteStopIdsOnSelectedRoutes.add(favoriteStop.getStopId());
			}
		}
		List<Stop> favoriteStopsOnSelectedRoutes = new ArrayList<>();
		Set<String> agencySlugs = stops.keySet();
		for (String agencySlug : agencySlugs) {
			SparseArray<Stop> stopsForAgency = stops.get(agencySlug);
			for (Integer favoriteStopId : favoriteStopIdsOnSelectedRoutes) {
				Stop favoriteStop = stopsForAgency.get(favoriteStopId);
				if (favoriteStop != null) {
					favoriteStopsOnSelectedRoutes.add(favoriteStop);
				}
			}
		}
		return favoriteStopsOnSelectedRoutes.isEmpty() ? null : getClosestStop(currentPosition, favoriteStopsOnSelectedRoutes);
	}

	/**
	 * Works like the selected-routes variant but keeps every favorite regardless of its route.
	 */
	private Stop getClosestFavoriteStop(LatLng currentPosition, LinkedHashMap<String, SparseArray<Stop>> stops, SparseArray<Favorite> favorites) {
		final int favoriteCount = favorites.size();
		if (favoriteCount == 0) {
			return null;
		}
		List<Integer> favoriteStopIds = new ArrayList<>();
		for (int i = 0; i < favoriteCount; i++) {
			Favorite favoriteStop = favorites.valueAt(i);
			favoriteStopIds.add(favoriteStop.getStopId());
		}
		List<Stop> favoriteStops = new ArrayList<>();
		Set<String> agencySlugs = stops.keySet();
		for (String agencySlug : agencySlugs) {
			SparseArray<Stop> stopsForAgency = stops.get(agencySlug);
			for (Integer favoriteStopId : favoriteStopIds) {
				Stop favoriteStop = stopsForAgency.get(favoriteStopId);
				if (favoriteStop != null) {
					favoriteStops.add(favoriteStop);
				}
			}
		}
		return favoriteStops.isEmpty() ? null : getClosestStop(currentPosition, favoriteStops);
	}

	/**
	 * A stop qualifies when any route in its stopRouteList entry is selected, and the break stops
	 * after the first match so each stop id is added once. An empty result goes to getClosestStop,
	 * which returns null for it.
	 */
	private Stop getClosestStopOnSelectedRoutes(LatLng currentPosition, ArrayList<PreferredRoute> selectedRoutes, LinkedHashMap<Integer, ArrayList<Integer>> stopRouteList, LinkedHashMap<String, SparseArray<Stop>> stops) {
		final int selectedRouteCount = selectedRoutes.size();
		if (selectedRouteCount == 0 || stopRouteList.isEmpty()) {
			return null;
		}
		List<Integer> selectedRouteIds = new ArrayList<>();
		for (int i = 0; i < selectedRouteCount; i++) {
			PreferredRoute currentRoute = selectedRoutes.get(i);
			selectedRouteIds.add(currentRoute.getRouteId());
		}
		List<Integer> stopIdsOnSelectedRoutes = new ArrayList<>();
		Set<Integer> stopIds = stopRouteList.keySet();
		for (Integer stopId : stopIds) {
			List<Integer> routeIds = stopRouteList.get(stopId);
			int count = routeIds.size();
			for (int i = 0; i < count; i++) {
				int currentRouteId = routeIds.get(i);
				if (selectedRouteIds.contains(currentRouteId)) {
					stopIdsOnSelectedRoutes.add(stopId);
					break;
				}
			}
		}
		List<Stop> stopsOnSelectedRoutes = new ArrayList<>();
		Set<String> agencySlugs = stops.keySet();
		for (String agencySlug : agencySlugs) {
			SparseArray<Stop> stopsForAgency = stops.get(agencySlug);
			for (Integer stopId : stopIdsOnSelectedRoutes) {
				Stop currentStop = stopsForAgency.get(stopId);
				if (currentStop != null) {
					stopsOnSelectedRoutes.add(currentStop);
				}
			}
		}
		return getClosestStop(currentPosition, stopsOnSelectedRoutes);
	}

	/**
	 * Flattens all loaded stops across agencies and returns the nearest one.
	 */
	private Stop getClosestStopForSelectedAgencies(LatLng currentPosition, LinkedHashMap<String, SparseArray<Stop>> stops) {
		List<Stop> stopsForSelectedAgencies = new ArrayList<>();
		Set<String> agencySlugs = stops.keySet();
		for (String agencySlug : agencySlugs) {
			SparseArray<Stop> stopsForAgency = stops.get(agencySlug);
			int stopCount = stopsForAgency.size();
			for (int i = 0; i < stopCount; i++) {
				Stop stop = stopsForAgency.valueAt(i);
				stopsForSelectedAgencies.add(stop);
			}
		}
		return getClosestStop(currentPosition, stopsForSelectedAgencies);
	}

	/**
	 * The builder is shared, so it is reset first or earlier lines would be drawn again. Route
	 * segments are added with their Route, and skipped when the route is not loaded; then the
	 * decoded segment geometry is added before build turns everything into polylines.
	 */
	protected List<PolylineOptions> buildMapSegments(
			SparseArray<List<RouteSegment>> routeRouteSegments, SparseArray<Segment> segments) {

		mSegmentBuilder.reset();
		Log.d(TAG, "** Build map segment " + ((mRoutes != null) ? mRoutes.size() : "no routes")
				+ " " + routeRouteSegments + " " + segments);
		int routeRouteSegmentCount = (routeRouteSegments == null) ? 0 : routeRouteSegments.size();
		int segmentCount = (segments == null) ? 0 : segments.size();
		int i;
		for (i = 0; i < routeRouteSegmentCount; i++) {
			int routeId = routeRouteSegments.keyAt(i);
			Route route = findRoute(routeId);
			if (route != null) {
				List<RouteSegment> routeSegments =
						routeRouteSegments.get(routeId);
				for (RouteSegment routeSegment : routeSegments) {
					mSegmentBuilder.addRouteSegment(route, routeSegment);
				}
			}
		}
		for (i = 0; i < segmentCount; i++) {
			int segmentId = segments.keyAt(i);
			Segment segment = segments.get(segmentId);
			mSegmentBuilder.addSegment(segment);
		}

		return mSegmentBuilder.build();
	}

	/**
	 * A null or empty list leaves mMapAgencySet false so a later setupMap tries again.
	 */
	protected void setupAgencies(ArrayList<Agency> selectedAgencies) {
		if (selectedAgencies != null && selectedAgencies.size() > 0) {
			Log.d(TAG, "** map Agency data");
			updateMapAgencies(selectedAgencies);
			mMapAgencySet = true;
		}
	}

	/**
	 * A shut-down executor rejects new tasks, so a fresh one is made whenever the previous one was
	 * shut down, which happens in handleUserFirstLoad and onPause.
	 */
	protected ScheduledExecutorService getServicePoll() {

		if (mServicePollScheduler == null) {
			mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
		} else {
			if (mServicePollScheduler.isShutdown()) {
				mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
			}
		}
		return mServicePollScheduler;
	}

	private void updateUseLocationPreference() {
		updateUseLocationPreference(locationPreference.isEnabled());
	}

	/**
	 * Acts only on a change. Turning location on subscribes and shows the user marker; turning it
	 * off unsubscribes and forgets the last position so the button shows its no-GPS state.
	 */
	private void updateUseLocationPreference(boolean newUseLocationState) {
		if (newUseLocationState != mUseLocation) {
			mUseLocation = newUseLocationState;
			if (mUseLocation) {
				subscribeToLocationUpdates();
				updateIsUserShown(mUseLocation);
			} else {
				unSubscribeToLocationUpdates();
				mCurrentPosition = null;
			}
			setUserToggleViewState();
		}
	}

	/**
	 * Returns null only when no agency list is given; otherwise it returns a list, empty when
	 * findClosetAgencies returns null or nothing. showWelcomeDialog treats null as still searching
	 * and an empty list as none found.
	 */
	protected ArrayList<TransitChooserAdapterItem> findRecommendedAgencies(
			ArrayList<Agency> allAgencies, LatLng latlng) {
		ArrayList<TransitChooserAdapterItem> recommendedAgencies = null;
		if (allAgencies != null) {
			recommendedAgencies = new ArrayList<TransitChooserAdapterItem>();
			ArrayList<AgencyIdentifier> nearbyAgencies =
					activityHelper.findClosetAgencies(getApplicationContext(),
							allAgencies, latlng);

			if ((nearbyAgencies != null) && (nearbyAgencies.size() > 0)) {
				for (AgencyIdentifier agency : nearbyAgencies) {
					recommendedAgencies.add(new TransitChooserAdapterItem(agency
							.getAgencyName(), agency
							.getAgencyLocation(),
							false,
							agency.getAgencySlug()));
				}
			}
		}
		return recommendedAgencies;
	}

	/**
	 * Drives the first-run welcome flow and retries itself. It first cancels any pending retry.
	 * With location on and no recommendation yet, it computes recommendations if both a position
	 * and agencies exist, or records which one is missing. The dialog is shown or updated unless
	 * another app dialog is open. If a dialog blocks it or data is still missing, the retry
	 * runnable is scheduled every second, and each scheduling counts in mWelcomeUpdatePollCount.
	 */
	protected void handleUserFirstLoad() {
		// shutdownNow cancels a pending retry so at most one is queued; getServicePoll builds a
		// new executor if another retry is scheduled below.
		getServicePoll().shutdownNow();
		if (mRecommendedAgencies == null && mUseLocation) {
			if (mCurrentPosition != null
					&& mAgencies != null
					&& mAgencies.size() > 0) {
				mRecommendedAgencies = findRecommendedAgencies(mAgencies, mCurrentPosition);
				mIsWaitingForAllAgencies = false;
			} else if (mCurrentPosition == null) {
				mIsWaitingForGps = true;
			} else {
				mIsWaitingForAllAgencies = true;
			}
		}
		// Another app dialog takes precedence, so the welcome dialog is neither shown nor updated
		// while one is open.
		mApplicationDialogOpen = getActivityHelper().isDialogOpen();
		Log.d(TAG, "welcome dialog open " + mWelcomeDialogOpen + " " + mIsWaitingForAllAgencies
				+ " " + mIsWaitingForGps
				+ " " + (mRecommendedAgencies != null ? mRecommendedAgencies.size() : ""));

		if (!mApplicationDialogOpen) {
			if (mStatusVisible) {
				hideMapStatus();
			}
			if (!mWelcomeDialogOpen) {
				showWelcomeDialog(mRecommendedAgencies, mIsWaitingForGps);
			} else {
				updateWelcomeDialog(mRecommendedAgencies);
			}
		}
		// Example: with no GPS fix yet, mIsWaitingForGps is true, so each second the retry runs
		// and the counter grows. Once a fix arrives, the location callback clears the flag and
		// calls here again, and if agencies are loaded no further retry is scheduled.
		if (mApplicationDialogOpen || mIsWaitingForGps
				|| mIsWaitingForAllAgencies) {
			mWelcomeUpdatePollCount++;
			Log.d(TAG, "update poll ++");
			Log.d(TAG, "start service poll + "
					+ mWelcomeUpdatePollCount
					+ " " + mApplicationDialogOpen + " " + mIsWaitingForGps + " "
					+ mIsWaitingForAllAgencies);

			mServicePollTask =
					getServicePoll()
							.scheduleWithFixedDelay(mRetryWelcomeDialog, 1, 1,
									TimeUnit.SECONDS);
		}

	}

	/**
	 * Handlers and mUiThreadHandle are recreated before anything else because the content
	 * observers and loader callbacks post through them. Observers, location subscription,
	 * presenters and the preference and GPS listeners are set up here and undone in onPause.
	 */
	protected void onResume() {
		super.onResume();
		Date currentDate = new Date();
		mActivityStartTime = currentDate.getTime();

		mWelcomeDialogHandler = new WelcomeDialogHandler(new WeakReference<MapActivity>(this));
		mStopAlertDialogHandler = new StopAlertHandler(new WeakReference<MapActivity>(this));
		mUiThreadHandle = new Handler();

		setupContentObservers();
		updateUseLocationPreference();
		setUserToggleViewState();
		setupOnDemandConnections();
		setupClownfishConnections();
		setupSurvey();

		// The listener is removed in onPause, so a location preference changed in settings is
		// applied here on return through updateUseLocationPreference and, while visible, through
		// the listener.
		PreferenceHelper.setAllPreferenceListener(getApplicationContext(),
				mPreferenceChangeListener);

		if (!mIsGpsReceiverRegistered) {
			registerReceiver(mGPSStateChange,
					new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
			mIsGpsReceiverRegistered = true;
		}
		setScreenElementsAboveMap();
	}

	/**
	 * Runs after onResume has set up the handlers. It reopens the welcome or stop alert dialog
	 * when its flag says it was open and no other app dialog is showing, then restarts the agency,
	 * favorite and unread-count loaders; the agency loader starts the chain that reloads
	 * everything else.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();

		mApplicationDialogOpen = getActivityHelper().isDialogOpen();
		if (!mApplicationDialogOpen && mWelcomeDialogOpen) {
			showWelcomeDialog(mRecommendedAgencies, mIsWaitingForGps);
			handleUserFirstLoad();
		}
		if (!mApplicationDialogOpen && mStopAlertDialogOpen) {
			showAlertDialog(mPresentedStopAlert);
		}

		restartLoader(AGENCY_LOADER);
		restartLoader(FAVORITE_LOADER);
		restartLoader(UNREAD_MESSAGE_COUNT_LOADER);
	}

	/**
	 * Sorts the given list in place by distance from latLng and returns its first element, or null
	 * for a null or empty list. With a null latLng the list is left unsorted and its first element
	 * is returned.
	 */
	protected Stop getClosestStop(final LatLng latLng, List<Stop> stops) {

		Stop closestStation = null;
		if ((stops == null) || (stops.size() == 0)) {
			return closestStation;
		} else {
			if (latLng != null) {
				Collections.sort(stops, new Comparator<Stop>() {
					@Override
					public int compare(Stop stop, Stop stop2) {
						double fromStart =
								DistanceUnitHelper.getDistanceBetweenPoints(latLng, stop.getPosition());
						double fromEnd =
								DistanceUnitHelper.getDistanceBetweenPoints(latLng, stop2.getPosition());
						// Distances are compared as doubles, so even small differences order
						// the stops.
						return Double.compare(fromStart, fromEnd);
					}
				});
			}
		}

		if (stops != null && stops.size() > 0) {
			closestStation = stops.get(0);
		}

		return closestStation;
	}

	/**
	 * Undoes onResume: the GPS receiver, observers, the three polls, the preference listener and
	 * the location subscription. mCurrentViewMode and mMapUiSet are reset so the map is configured
	 * again on return. The welcome list scroll position is read before the dialog is dismissed,
	 * because dismissal removes that view.
	 */
	protected void onPause() {

		if (mIsGpsReceiverRegistered) {
			unregisterReceiver(mGPSStateChange);
			mIsGpsReceiverRegistered = false;
		}
		tearDownContentObservers();
		stopArrivalPredictionsScheduler();
		stopActiveRouteScheduler();
		stopRouteVehicleScheduler();
		updateCurrentPosition();
		updateCurrentZoom();

		PreferenceHelper.removeAllPreferenceListener(getApplicationContext(),
				mPreferenceChangeListener);
		unSubscribeToLocationUpdates();
		mCurrentViewMode = 3;
		mMapUiSet = false;

		super.onPause();
		if (mCurrentDialog != null) {

			if (mWelcomeDialogOpen) {
				if (mCurrentDialog.getDialog() != null
						&& mCurrentDialog.getDialog().getWindow() != null) {
					ListView systemsList =
							(ListView) mCurrentDialog.getDialog().getWindow()
									.findViewById(R.id.transit_systems);
					if (systemsList != null) {
						mRecommendedListScrollPos = systemsList.getFirstVisiblePosition();
					}
				}
			}
		}
		if (mWelcomeDialogOpen) {
			dismissWelcomeDialog();
		}
		if (mStopAlertDialogOpen) {
			dismissStopAlertDialog();
		}

		// The welcome retry executor is shut down and dropped so no retry runs while paused;
		// getServicePoll makes a new one when needed.
		if (mServicePollScheduler != null) {
			mServicePollScheduler.shutdown();
			if (mServicePollTask != null) {
				mServicePollTask.cancel(true);
			}
			mServicePollScheduler = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getSupportLoaderManager().destroyLoader(UNREAD_MESSAGE_COUNT_LOADER);
		getSupportLoaderManager().destroyLoader(STOP_LOADER);
		getSupportLoaderManager().destroyLoader(ROUTE_LOADER);
		getSupportLoaderManager().destroyLoader(ROUTE_STOP_LIST_LOADER);
		getSupportLoaderManager().destroyLoader(PREFERRED_ROUTE_LOADER);
		getSupportLoaderManager().destroyLoader(FAVORITE_LOADER);
		getSupportLoaderManager().destroyLoader(ALERT_LOADER);
		getSupportLoaderManager().destroyLoader(AGENCY_LOADER);
		getSupportLoaderManager().destroyLoader(ARRIVAL_PREDICTION_LOADER);
		getSupportLoaderManager().destroyLoader(ACTIVE_ROUTE_LOADER);
		getSupportLoaderManager().destroyLoader(SELECTED_ROUTE_ROUTE_SEGMENTS_LOADER);
		getSupportLoaderManager().destroyLoader(SELECTED_ROUTE_SEGMENTS_LOADER);
		getSupportLoaderManager().destroyLoader(SELECTED_ROUTE_VEHICLE_LOADER);
	}

	/**
	 * Each observer watches one provider URI and its descendants and restarts the matching loader
	 * on change. They post to mUiThreadHandle, so onResume must create it first.
	 * tearDownContentObservers unregisters the same six.
	 */
	protected void setupContentObservers() {
		mArrivalObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
			@Override
			public void run() {
				restartLoader(ARRIVAL_PREDICTION_LOADER);
			}
		});
		getContentResolver().registerContentObserver(TransDataContract.Arrival.CONTENT_URI, true,
				mArrivalObserver);

		mActiveRouteObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
			@Override
			public void run() {
				restartLoader(ACTIVE_ROUTE_LOADER);
			}
		});
		getContentResolver().registerContentObserver(TransDataContract.ActiveRoute.CONTENT_URI,
				true, mActiveRouteObserver);

		mFavoriteObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
			@Override
			public void run() {
				restartLoader(FAVORITE_LOADER);
			}
		});
		getContentResolver().registerContentObserver(TransDataContract.Favorite.CONTENT_URI,
				true, mFavoriteObserver);

		mStopAlertObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
			@Override
			public void run() {
				restartLoader(ALERT_LOADER);
			}
		});
		getContentResolver().registerContentObserver(TransDataContract.StopAlert.CONTENT_URI, true,
				mStopAlertObserver);

		mVehicleStatusObserver =
				new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
					@Override
					public void run() {
						restartLoader(SELECTED_ROUTE_VEHICLE_LOADER);
					}
				});
		getContentResolver().registerContentObserver(TransDataContract.Vehicle.CONTENT_URI, true,
				mVehicleStatusObserver);

		mPreferredAgencyObserver = new TaskRunningContentObserver(mUiThreadHandle,
				new Runnable() {
					@Override
					public void run() {
						restartLoader(PREFERRED_AGENCY_LOADER);
					}
				});
		getContentResolver().registerContentObserver(TransDataContract.PreferredAgency.CONTENT_URI, true,
				mPreferredAgencyObserver);
	}

	protected void tearDownContentObservers() {
		getContentResolver().unregisterContentObserver(mArrivalObserver);
		getContentResolver().unregisterContentObserver(mActiveRouteObserver);
		getContentResolver().unregisterContentObserver(mVehicleStatusObserver);
		getContentResolver().unregisterContentObserver(mStopAlertObserver);
		getContentResolver().unregisterContentObserver(mFavoriteObserver);
		getContentResolver().unregisterContentObserver(mPreferredAgencyObserver);
	}

	/**
	 * The drawer toggle needs configuration changes and the post-create sync to keep its indicator
	 * in step with the drawer.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	/**
	 * Like the other map helpers below, finds the map fragment by its class-name tag and does
	 * nothing when it is not attached yet.
	 */
	protected void updateUserPositionOnMap(LatLng currentPosition) {
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			map.updatedCurrentLocation(currentPosition);
		}
	}

	/**
	 * Restarting builds a new loader through onCreateLoader, so its selection reflects the fields
	 * as they are at this moment.
	 */
	protected void restartLoader(int id) {
		getSupportLoaderManager().restartLoader(id, null, this);
	}

	/**
	 * Builds the welcome dialog fragment and ends by calling updateWelcomeDialog to fill the list.
	 * The message reads "searching" when nothing is known and no fallback was applied, a count of
	 * nearby systems when there are recommendations, and otherwise a prompt to pick a system.
	 */
	protected void showWelcomeDialog(ArrayList<TransitChooserAdapterItem> recommendedAgencies,
			boolean showGpsLost) {
		if (!this.isFinishing()) {
			if (mStatusVisible) {
				hideMapStatus();
			}
			StringBuilder welcomeMessage = null;
			welcomeMessage = new StringBuilder();
			if (recommendedAgencies == null && !mWelcomeDialogSet) {
				welcomeMessage.append(getString(R.string.welcome_dialog_searching));
			} else if ((recommendedAgencies != null)
					&& (recommendedAgencies.size() > 0)) {
				welcomeMessage
						.append(getResources().getQuantityString(
								R.plurals.transit_systems,
								recommendedAgencies.size(),
								recommendedAgencies.size()));
			} else {
				// mIsWaitingForAllAgencies picks between the missing-location prompt, shown with
				// location on, and the no-nearby-system prompt.
				welcomeMessage.append(mIsWaitingForAllAgencies ? ((mUseLocation ? "Can't determine location. " : "") + "Please select your preferred transit system")
						: "Can't find any nearby transit system. Please select your preferred transit system");
			}
			mCurrentDialog = new RiderDialogFragment();
			// A known recommendation list, even an empty one, clears the fallback flag before the
			// dialog is built with it.
			if (recommendedAgencies != null) {
				mWelcomeDialogSet = false;
			}
			mCurrentDialog.setDialog(DialogHelper.getWelcomeDialog(this, fontUtil, welcomeMessage.toString(),
					recommendedAgencies,
					showGpsLost, mWelcomeDialogSet, mRecommendedListScrollPos, new Messenger(
							mWelcomeDialogHandler)));
			// commitAllowingStateLoss does not throw when the activity state has already been
			// saved.
			getSupportFragmentManager().beginTransaction()
					.add(mCurrentDialog, "welcome_prompt")
					.commitAllowingStateLoss();
			mWelcomeDialogOpen = true;
			updateWelcomeDialog(recommendedAgencies);
		}
	}

	/**
	 * Shows the alert editor for a stop; executePendingTransactions attaches the fragment now
	 * rather than later. Answers arrive on mStopAlertDialogHandler.
	 */
	public void showAlertDialog(StopAlert stopAlert) {
		if (!this.isFinishing()) {
			mPresentedStopAlert = stopAlert;
			mCurrentDialog = activityHelper.getStopAlertDialog(stopAlert,
					new Messenger(mStopAlertDialogHandler));
			mCurrentDialog.show(this.getSupportFragmentManager(), "stop_alert_prompt");
			getSupportFragmentManager().executePendingTransactions();
			mStopAlertDialogOpen = true;
		}
	}

	/**
	 * Updates the open welcome dialog in place. With recommendations it fills the list, shows a
	 * select-all button for three or more and enables OK. Otherwise, after seven retries while
	 * agencies are not awaited, or at once when location is off, it switches to the pick-a-system
	 * message and hides the list, progress and OK.
	 */
	protected void updateWelcomeDialog(ArrayList<TransitChooserAdapterItem> recommendedAgencies) {
		if (mCurrentDialog == null || mCurrentDialog.getDialog() == null) {
			// showWelcomeDialog adds the fragment through a transaction, so pending transactions
			// are run here if it has no dialog yet.
			getSupportFragmentManager().executePendingTransactions();
		}
		if (mCurrentDialog != null && mCurrentDialog.getDialog() != null) {
			AlertDialog dialog = (AlertDialog) mCurrentDialog.getDialog();
			String message = null;
			if ((recommendedAgencies != null) && (mRecommendedAgencies.size() > 0)) {
				int agencyCount = recommendedAgencies.size();
				if (agencyCount == 0) {
					message = getString(R.string.welcome_dialog_no_agencies);
				} else {
					message =
							getResources().getQuantityString(R.plurals.transit_systems,
									recommendedAgencies.size(), recommendedAgencies.size());
				}
				ListView transitListView = (ListView) dialog.findViewById(R.id.transit_systems);
				TransitChooserAdapter chooserAdapter = null;
				if (transitListView != null) {
					chooserAdapter = (TransitChooserAdapter) transitListView.getAdapter();
					transitListView.setVisibility(View.VISIBLE);
				}
				if (chooserAdapter != null) {
					chooserAdapter.clear();
					for (TransitChooserAdapterItem agency : recommendedAgencies) {
						chooserAdapter.addItem(agency);
					}
				}

				TextView text = (TextView) dialog.findViewById(android.R.id.text1);
				if (text != null) {
					text.setText(message);
				}
				View divider = dialog.findViewById(R.id.list_divider);
				if (divider != null) {
					divider.setVisibility(View.VISIBLE);
				}
				View selectingTextView = dialog.findViewById(android.R.id.text2);
				if (selectingTextView != null) {
					selectingTextView.setVisibility(View.GONE);
				}
				View progressBar = dialog.findViewById(R.id.progressBar);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				if (agencyCount > 0) {
					// Example: two recommendations show only the list and an enabled OK; three or
					// more also show the select-all button and its divider.
					if (agencyCount >= 3) {
						View selectAllButton = dialog.findViewById(R.id.select_all_transit);
						if (selectAllButton != null) {
							selectAllButton.setVisibility(View.VISIBLE);
						}
						View selectAllDivider =
								dialog.findViewById(R.id.select_all_transit_divider);
						if (selectAllDivider != null) {
							selectAllDivider.setVisibility(View.VISIBLE);
						}
					}
					Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if (okButton != null) {
						okButton.setEnabled(true);
					}
				} else {
					if (transitListView != null) {
						transitListView.setVisibility(View.GONE);
					}
				}
				View waitingForLocationColumn = dialog
						.findViewById(R.id.waiting_for_location_column);
				if (waitingForLocationColumn != null) {
					waitingForLocationColumn.setVisibility(View.GONE);
				}
			} else if ((!mIsWaitingForAllAgencies && (mWelcomeUpdatePollCount >= 7))
					|| (!mUseLocation)) {
				// Reaching the fallback ends the GPS wait and sets mWelcomeDialogSet, which
				// showWelcomeDialog passes to the dialog builder and checks before using the
				// searching message.
				mIsWaitingForGps = false;
				mWelcomeDialogSet = true;
				message = mIsWaitingForAllAgencies ? ((mUseLocation ? "Can't determine location. " : "") + "Please select your preferred transit system")
						: "Can't find any nearby transit system. Please select your preferred transit system";

				View systemView = dialog.findViewById(R.id.transit_systems);
				if (systemView != null) {
					systemView.setVisibility(View.GONE);
				}
				View selectingTextView = dialog.findViewById(android.R.id.text2);
				if (selectingTextView != null) {
					selectingTextView.setVisibility(View.GONE);
				}
				View progressBar = dialog.findViewById(R.id.progressBar);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				View waitingForLocationColumn = dialog
						.findViewById(R.id.waiting_for_location_column);
				if (waitingForLocationColumn != null) {
					waitingForLocationColumn.setVisibility(View.GONE);
				}
				View divider = dialog.findViewById(R.id.list_divider);
				if (divider != null) {
					divider.setVisibility(View.GONE);
				}
				View dividerAll = dialog.findViewById(R.id.select_all_transit_divider);
				if (dividerAll != null) {
					dividerAll.setVisibility(View.GONE);
				}
				View selectAllTransitButton = dialog.findViewById(R.id.select_all_transit);
				if (selectAllTransitButton != null) {
					selectAllTransitButton.setVisibility(View.GONE);
				}
				TextView text = (TextView) dialog.findViewById(android.R.id.text1);
				if (text != null) {
					text.setText(message);
				}
				Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (okButton != null) {
					okButton.setVisibility(View.GONE);
				}

				Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				if (negativeButton != null) {
					negativeButton.setText(getString(android.R.string.ok));
				}
			}
		}
	}

	/**
	 * Removes the dialog fragment by its tag, so it works even when mCurrentDialog refers to
	 * another dialog; the open flag is cleared even if nothing was removed.
	 */
	public void dismissWelcomeDialog() {
		RiderDialogFragment fragment =
				(RiderDialogFragment) getSupportFragmentManager().findFragmentByTag("welcome_prompt");
		if (fragment != null && !this.isFinishing()) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		mWelcomeDialogOpen = false;
	}

	/**
	 * Found by tag like the welcome dialog; the open flag is cleared whether or not a fragment was
	 * removed.
	 */
	protected void dismissStopAlertDialog() {
		RiderDialogFragment alertFragment =
				(RiderDialogFragment) getSupportFragmentManager().findFragmentByTag(
						"stop_alert_prompt");
		if (alertFragment != null
				&& !this.isFinishing()) {
			getSupportFragmentManager().beginTransaction().remove(alertFragment)
					.commitAllowingStateLoss();
		}
		mStopAlertDialogOpen = false;
	}

	/**
	 * Service binding completes asynchronously, so subscriptions and presenter refreshes skipped
	 * earlier for an unbound service are done here.
	 */
	@Override
	public void onServiceConnected() {
		setupServiceConnections();
		setupOnDemandConnections();
		setupClownfishConnections();

	}


	/**
	 * Reuses the executor but replaces its task, so selecting another stop restarts the 10-second
	 * cycle with an immediate first run. The task runs off the UI thread and only starts a
	 * service, and it skips the request when no stop is selected.
	 */
	protected void startArrivalPredictionsScheduler() {
		if (mArrivalScheduler == null) {
			mArrivalScheduler = Executors.newSingleThreadScheduledExecutor();
		}
		if (mArrivalTask != null) {
			mArrivalTask.cancel(false);
		}
		mArrivalTask = mArrivalScheduler.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				if (mSelectedStopId > -1) {
					refreshArrivalPredictions();
				}
			}
		}, 0, 10, TimeUnit.SECONDS);
	}

	protected boolean mIsActiveRouteScheduled = false;

	/**
	 * Starts a 3-minute cycle only when no executor exists, so repeated calls while it runs do
	 * nothing; the first run is immediate.
	 */
	protected void startActiveRouteScheduler() {

		mIsActiveRouteScheduled = true;
		if (mActiveRouteScheduler == null) {
			mActiveRouteScheduler = Executors.newSingleThreadScheduledExecutor();
			mActiveRouteTask = mActiveRouteScheduler.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					refreshActiveRoutes();
				}
			}, 0, 3, TimeUnit.MINUTES);
		}
	}

	/**
	 * 5-second vehicle refresh while selected routes exist, with at most one executor at a time;
	 * the first run is immediate.
	 */
	protected void startRouteVehicleScheduler() {
		if (mVehicleRouteScheduler == null) {
			mVehicleRouteScheduler = Executors.newSingleThreadScheduledExecutor();
			mVehicleRouteUpdateTask = mVehicleRouteScheduler.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					refreshVehicleStatus();
				}
			}, 0, 5, TimeUnit.SECONDS);

		}
	}

	/**
	 * The executor check also covers the task, since both are set together in
	 * startRouteVehicleScheduler.
	 */
	protected void stopRouteVehicleScheduler() {
		if (mVehicleRouteScheduler != null) {
			mVehicleRouteUpdateTask.cancel(true);
			mVehicleRouteScheduler.shutdown();
			mVehicleRouteScheduler = null;
		}
	}

	/**
	 * shutdownNow also interrupts a run in progress, unlike the plain shutdown used for the
	 * vehicle poll.
	 */
	protected void stopArrivalPredictionsScheduler() {
		if (mArrivalScheduler != null) {
			mArrivalTask.cancel(true);
			mArrivalScheduler.shutdownNow();
			mArrivalScheduler = null;
		}
	}

	protected void stopActiveRouteScheduler() {
		if (mActiveRouteScheduler != null) {
			mIsActiveRouteScheduled = false;
			mActiveRouteTask.cancel(true);
			mActiveRouteScheduler.shutdownNow();
			mActiveRouteScheduler = null;
		}
	}

	@Override
	public void onTransitMapChange(int changeType, Bundle data) {
		// The change types come from the map fragment: ROUTES_OFF_SCREEN and ROUTES_ON_SCREEN
		// show and hide the route toggle, and MAP_VIEW_SET means the map is ready.
		switch (changeType) {
		case TransitMapChangeListener.STOP_SELECTED:
			if (data != null) {
				if (data.containsKey("stop_id")) {
					// A negative id from the map clears the selection and hides the drawer.
					int newStopId = data.getInt("stop_id");
					TravelerServiceHelper.logTravelerStopClickEvent(getApplicationContext(),
							mSelectedStopId);
					mSelectedStopId = newStopId;
					if (mSelectedStopId > -1) {
						showStopInfo();
					} else {
						hideStopInfo();
					}
				}
			}
			break;
		// MAP_VIEW_SET is the first point where data that loaded before the map was ready can be
		// pushed to it.
		case TransitMapChangeListener.MAP_VIEW_SET:
			Log.d(TAG, "map set");
			mMapSet = true;
			setupMap();
			displayStatusDialogIfNeeded();
			break;
		// New bounds may change which agencies are visible, so agencies, the status card and
		// vehicles are all refreshed.
		case TransitMapChangeListener.MAP_BOUNDS_CHANGED:
			if (data != null) {
				if (data.containsKey("bundle_bounds")) {
					Log.d(TAG, "got bounds");
					mBounds =
							(LatLngBounds) data
									.getParcelable("bundle_bounds");
					setupMap();
					displayStatusDialogIfNeeded();
					refreshVehicles();
				}
			}
			break;
		// Vehicles are rebuilt on every zoom change, even when the bundle carries no level.
		case TransitMapChangeListener.MAP_ZOOM_CHANGE:
			if (data != null) {
				if (data.containsKey("bundle_zoom_lvl")) {
					mCurrentMapZoom = data.getFloat("bundle_zoom_lvl");
					displayStatusDialogIfNeeded();
				}
			}
			refreshVehicles();
			break;
		case TransitMapChangeListener.SELECTION_CLEARED:
			if (mSelectedStopId > -1) {
				mSelectedStopId = -1;
				hideStopInfo();
			}
			mSelectedVehicleId = -1;
			break;
		case TransitMapChangeListener.VEHICLE_SELECTED:
			if (data != null) {
				if (data.containsKey("vehicle_id")) {
					mSelectedVehicleId = data.getInt("vehicle_id");
				}
			}
			break;
		// A tapped route opens its detail screen through a route content URI; the name extra is
		// added only when the route is loaded.
		case TransitMapChangeListener.ROUTE_SELECTED:
			if (data != null) {
				if (data.containsKey("bundle_route_id")) {
					int selectedRouteId = data.getInt("bundle_route_id");
					Route route = findRoute(selectedRouteId);
					TravelerServiceHelper.logTravelerRouteClickEvent(getApplicationContext(),
							selectedRouteId, 0);
					Intent routeAction =
							new Intent(Intent.ACTION_VIEW,
									TransDataContract.Route.buildRouteUri(String.valueOf(selectedRouteId)));
					if (route != null) {
						routeAction.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_NAME,
								route.getDisplayName());
					}
					routeAction.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID,
							selectedRouteId);
					routeAction.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(routeAction);
				}
			}
			break;
		// The route toggle only changes when filtered selected routes exist; otherwise it keeps
		// its current visibility.
		case TransitMapChangeListener.ROUTES_OFF_SCREEN:
			if (mSelectedRoutes != null
					&& getFilteredSelectedRouteList(mSelectedRoutes, mSelectedAgencies).size() > 0) {
				mSnapToRouteToggle.setVisibility(View.VISIBLE);
			}
			break;
		case TransitMapChangeListener.ROUTES_ON_SCREEN:
			if (mSelectedRoutes != null
					&& getFilteredSelectedRouteList(mSelectedRoutes, mSelectedAgencies)
					.size() > 0) {
				mSnapToRouteToggle.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Searches agencies in map order and returns the first stop with that id, or null when stops
	 * are not loaded or the id, including -1, is absent.
	 */
	protected Stop getStopInList(int stopId) {
		Stop foundStop = null;
		if (mStops != null && mStops.size() > 0) {
			Set<Map.Entry<String, SparseArray<Stop>>> agencyStopListEntrySet = mStops.entrySet();

			for (Map.Entry<String, SparseArray<Stop>> agencyStopListEntry : agencyStopListEntrySet) {
				if (agencyStopListEntry.getValue().indexOfKey(stopId) > -1) {
					foundStop = agencyStopListEntry.getValue().get(stopId);
					break;
				}
			}
		}
		return foundStop;
	}

	/**
	 * Creates the agency bucket on demand and inserts only new stop ids, so a duplicate keeps the
	 * first row; returns true only for an insert. Does nothing when mStops is null.
	 */
	protected boolean addToStopList(Stop insertStop) {
		boolean modify = false;
		String agency = insertStop.getAgencySlug();
		if (mStops != null) {
			if (!mStops.containsKey(agency)) {
				mStops.put(agency, new SparseArray<Stop>());
			}
			if (mStops.get(agency).indexOfKey(insertStop.getStopId()) <= -1) {
				mStops.get(agency).put(insertStop.getStopId(), insertStop);
				modify = true;
			}
		}
		return modify;
	}

	/**
	 * Needs stops loaded; if the selected id is not found, the drawer is left as it was. Otherwise
	 * arrivals are loaded now and polled every 10 seconds, and the drawer gets the stop and its
	 * route rows.
	 */
	protected void showStopInfo() {

		mCurrentStop = getStopInList(mSelectedStopId);

		if (mCurrentStop != null) {
			restartLoader(ARRIVAL_PREDICTION_LOADER);
			startArrivalPredictionsScheduler();
			getMapView().getBottomDrawer().setStopInfo(mCurrentStop, mCurrentPosition,
					mUseLocation);
			updateStopInfoList();
			updateSelectedStopId(mSelectedStopId);
			setScreenElementsAboveMap();
		}
		setScreenElementsAboveMap();
	}

	/**
	 * Also stops the arrival and active-route polls, which only serve the stop drawer.
	 */
	public void hideStopInfo() {
		getMapView().getBottomDrawer().hide(true);
		stopArrivalPredictionsScheduler();
		stopActiveRouteScheduler();
		getMapView().getBottomDrawer().clearStops();
	}

	/**
	 * The drawer at 32dp sits above the search box and status card at 16dp each, and all three sit
	 * over the map.
	 */
	protected void setScreenElementsAboveMap() {
		getMapView().getBottomDrawer().bringToFront();
		mSearchBox.bringToFront();
		mMapStatus.bringToFront();
		int mapAndSearchBoxElevation = displayUtil.pixelsFromDp(16);
		ViewCompat.setElevation(mSearchBox, mapAndSearchBoxElevation);
		ViewCompat.setElevation(mMapStatus, mapAndSearchBoxElevation);
		ViewCompat.setElevation(getMapView().getBottomDrawer(), displayUtil.pixelsFromDp(32));
		getCustomView().invalidate();
	}

	/**
	 * Null or empty text is ignored, leaving the card as it was. The fade-in runs only if the card
	 * is hidden or fully transparent, so repeated calls just update the text and spinner.
	 */
	protected void showMapStatus(String statusText, boolean useSpinner) {
		if (statusText != null && statusText.length() > 0) {
			if (mMapStatusText != null) {
				mMapStatusText.setText(statusText);
			}
			mCurrentStatusSpinner = useSpinner;
			View waitingSpinner =
					findViewById(R.id.waiting_spinner);
			if (waitingSpinner != null) {
				waitingSpinner.setVisibility(useSpinner ? View.VISIBLE : View.GONE);
			}

			if ((mMapStatus.getAlpha() <= 0) || (mMapStatus.getVisibility() == View.INVISIBLE)
					|| (mMapStatus.getVisibility() == View.GONE)) {
				animationUtil.alphaViewInAnimation(mMapStatus,
						getResources().getInteger(android.R.integer.config_shortAnimTime));
			}
			mStatusVisible = true;
		}
	}

	/**
	 * Fades out only when the card is visible, but always records it as hidden.
	 */
	protected void hideMapStatus() {
		if (mMapStatus.getAlpha() > 0) {
			animationUtil.alphaViewOutAnimation(mMapStatus,
					getResources().getInteger(android.R.integer.config_shortAnimTime));
		}
		mStatusVisible = false;
	}

	/**
	 * Builds the drawer menu from three parallel resource arrays matched by index; an icon missing
	 * from the typed array gives -1. The typed array is recycled after use, as the framework
	 * requires.
	 */
	protected void initNavigation() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.navigation_list);
		((TextView) findViewById(R.id.rider_label))
				.setTypeface(fontUtil.getIxnoNiaFontFace());

		mDrawerListAdapter = new NavigationAdapter(this,
				R.layout.navigation_item, R.layout.navigation_header);
		// Below API 14 the scrim is turned off, and up to API 15 the adapter's fonts are set
		// explicitly.
		if (Build.VERSION.SDK_INT < 14) {
			mDrawerLayout.setScrimColor(0);
		}
		if (Build.VERSION.SDK_INT <= 15) {
			mDrawerListAdapter.setHeaderTypeFace(fontUtil.getCondensedBoldFontFace());
			mDrawerListAdapter.setItemTypeFace(fontUtil.getLightFontFace());
			mDrawerListAdapter.setInfoBoxTypeFace(fontUtil.getLightFontFace());
		}
		if (mUnreadMessageCount > 0) {
			mDrawerListAdapter.setUnreadMessageCount(mUnreadMessageCount);
		}

		String[] defaultMenuItems = getResources().getStringArray(
				R.array.default_menu);
		String[] defaultMenuUri = getResources().getStringArray(R.array.default_menu_uri);
		TypedArray defaultMenuIcons = getResources().obtainTypedArray(R.array.default_menu_icons);
		int menuItemCount = defaultMenuItems.length;
		for (int i = 0; i < menuItemCount; i++) {
			int iconResId = defaultMenuIcons.getResourceId(i, -1);
			NavigationItem menuItem = new NavigationItem(iconResId,
					defaultMenuItems[i], Uri.parse(defaultMenuUri[i]), Intent.ACTION_VIEW);
			mDrawerListAdapter.addItem(menuItem);

		}
		defaultMenuIcons.recycle();


		mDrawerList.setAdapter(mDrawerListAdapter);

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				view.setHapticFeedbackEnabled(true);
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				NavigationItem navigationSelection = (NavigationItem) parent.getAdapter().getItem(position);
				// mIsNavigating blocks a second tap from starting another activity; navigateAway
				// clears it after starting the first.
				if (!mIsNavigating) {
					mIsNavigating = true;
					navigateAway(navigationSelection.getNavigationAction(), navigationSelection.getNavigationUri());
				}
			}
		});

		mDrawerToggle = new ActionBarDrawerToggle(this,
				mDrawerLayout,
				R.string.accessibility_navigation_open,
				R.string.accessibility_navigation_closed) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				mIsNavigationOpen = false;
				((ViewGroup) findViewById(R.id.body)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				mIsNavigationOpen = true;
				((ViewGroup) findViewById(R.id.body)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}

			// Shifts the body along with the drawer by 8 times getDpiScaleFactor() times
			// slideOffset; with a factor of 2.0 and the drawer half open at 0.5 it moves 8 pixels.
			// setTranslationX exists only from API 14.
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				mDrawerLayout.bringChildToFront(drawerView);
				mDrawerLayout.requestLayout();
				if (Build.VERSION.SDK_INT >= 14) {
					findViewById(R.id.body).setTranslationX((float) (8.0 * getDpiScaleFactor()) * slideOffset);
				}
			}

		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Closes the drawer before leaving; REORDER_TO_FRONT brings an existing instance of the target
	 * activity forward instead of stacking a new one.
	 */
	public void navigateAway(String navigationAction, Uri navigationUri) {
		Intent closingNavigationIntent = new Intent(navigationAction, navigationUri);
		closingNavigationIntent
				.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(Gravity.START);
		}
		startActivity(closingNavigationIntent);
		mIsNavigating = false;
	}

	/**
	 * Saves selection, dialog flags, welcome progress, map view state and status text so
	 * initFromBundle can restore them.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(BundleKeys.MapActivity.LAST_SEEN_REENTER_FLAG, mIsReEnter);
		outState.putStringArrayList(BundleKeys.MapActivity.LAST_SEEN_PREFERRED_AGENCIES,
				mSelectedAgencies);
		outState.putBoolean(BundleKeys.MapActivity.LAST_SEEN_MAP_STATUS_VISIBLE, mStatusVisible);
		outState.putBoolean(BundleKeys.MapActivity.LAST_SEEN_STOP_ALERT_DIALOG_OPEN,
				mStopAlertDialogOpen);
		outState.putBoolean(BundleKeys.MapActivity.LAST_SEEN_WELCOME_DIALOG_OPEN,
				mWelcomeDialogOpen);
		outState.putInt(BundleKeys.MapActivity.LAST_SEEN_SELECTED_STOP_ID, mSelectedStopId);
		outState.putParcelable(BundleKeys.MapActivity.LAST_SEEN_LOCATION, mCurrentPosition);
		outState.putIntegerArrayList(BundleKeys.MapActivity.LAST_SEEN_ACTIVE_ROUTE, mActiveRoutes);
		outState.putParcelableArrayList(BundleKeys.MapActivity.LAST_SEEN_STOP_ALERT, mStopAlerts);
		outState.putInt(BundleKeys.MapActivity.LAST_SEEN_WELCOME_POLL_COUNT,
				mWelcomeUpdatePollCount);
		outState.putParcelableArrayList(BundleKeys.MapActivity.LAST_SEEN_RECOMMENDED_AGENCIES,
				mRecommendedAgencies);
		outState.putInt(BundleKeys.MapActivity.LAST_SEEN_RECOMMENDED_AGENCIES_SCROLL_POS,
				mRecommendedListScrollPos);
		outState.putBoolean(BundleKeys.MapActivity.LAST_SEEN_APPLICATION_DIALOG_OPEN,
				mApplicationDialogOpen);
		outState.putInt(BundleKeys.MapActivity.LAST_SEEN_SELECTED_VEHICLE_ID, mSelectedVehicleId);
		outState.putParcelable(BundleKeys.MapActivity.LAST_SEEN_SELECTED_STOP, mCurrentStop);
		outState.putParcelable(BundleKeys.MapActivity.LAST_SEEN_DIRTY_STOP_ALERT,
				mPresentedStopAlert);
		outState.putFloat(BundleKeys.MapActivity.LAST_SEEN_CURRENT_MAP_ZOOM,
				mCurrentMapZoom);
		outState.putString(BundleKeys.MapActivity.LAST_SEEN_LOADING_MESSAGE,
				mLoadingDialogText);
		outState.putBoolean(BundleKeys.MapActivity.LAST_SEEN_NAVIGATION_OPEN,
				mIsNavigationOpen);
		outState.putStringArrayList(BundleKeys.MapActivity.LAST_SEEN_AGENCIES_IN_BOUNDS,
				mLastSeenAgenciesInBound);
		outState.putParcelable(BundleKeys.MapActivity.LAST_SEEN_BOUNDS,
				mBounds);
		outState.putBoolean(BundleKeys.MapActivity.LAST_SEEN_MAP_LOAD_POS,
				mHasSetMapStartingLocation);
		outState.putBoolean(BundleKeys.MapActivity.LAST_SEEN_WELCOME_SET,
				mWelcomeDialogSet);
		outState.putString(BundleKeys.MapActivity.LAST_SEEN_MAP_STATUS,
				mCurrentMapStatus);
		outState.putBoolean(BundleKeys.MapActivity.LAST_SEEN_MAP_STATUS_SPINNER,
				mCurrentStatusSpinner);


	}

	/**
	 * Back closes the navigation drawer first, then the stop drawer, and only then leaves the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (mIsNavigationOpen) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
			mIsNavigationOpen = false;
		} else if (getMapView() != null
				&& getMapView().getBottomDrawer().isShown()) {
			hideStopInfo();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Each value is read only when its key is present, so a missing key leaves the field at its
	 * default. Called from onRestoreInstanceState, which runs after onStart and before onResume.
	 */
	protected void initFromBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_REENTER_FLAG)) {
				mIsReEnter =
						savedInstanceState.getBoolean(BundleKeys.MapActivity.LAST_SEEN_REENTER_FLAG);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_UNREAD_MESSAGE_COUNT)) {
				mUnreadMessageCount =
						savedInstanceState
								.getInt(BundleKeys.MapActivity.LAST_SEEN_UNREAD_MESSAGE_COUNT);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_PREFERRED_AGENCIES)) {
				mSelectedAgencies =
						savedInstanceState
								.getStringArrayList(BundleKeys.MapActivity.LAST_SEEN_PREFERRED_AGENCIES);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_SELECTED_STOP_ID)) {
				mSelectedStopId =
						savedInstanceState.getInt(BundleKeys.MapActivity.LAST_SEEN_SELECTED_STOP_ID);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_LOCATION)) {
				mCurrentPosition =
						(LatLng) savedInstanceState.getParcelable(BundleKeys.MapActivity.LAST_SEEN_LOCATION);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_WELCOME_POLL_COUNT)) {
				mWelcomeUpdatePollCount =
						savedInstanceState
								.getInt(BundleKeys.MapActivity.LAST_SEEN_WELCOME_POLL_COUNT);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_RECOMMENDED_AGENCIES)) {
				mRecommendedAgencies =
						savedInstanceState
								.getParcelableArrayList(BundleKeys.MapActivity.LAST_SEEN_RECOMMENDED_AGENCIES);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_ACTIVE_ROUTE)) {
				mActiveRoutes =
						savedInstanceState
								.getIntegerArrayList(BundleKeys.MapActivity.LAST_SEEN_ACTIVE_ROUTE);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_SELECTED_ROUTE_VEHICLES)) {
				mMappedVehicles =
						savedInstanceState
								.getParcelableArrayList(BundleKeys.MapActivity.LAST_SEEN_SELECTED_ROUTE_VEHICLES);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_RECOMMENDED_AGENCIES_SCROLL_POS)) {
				mRecommendedListScrollPos =
						savedInstanceState
								.getInt(BundleKeys.MapActivity.LAST_SEEN_RECOMMENDED_AGENCIES_SCROLL_POS);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_APPLICATION_DIALOG_OPEN)) {
				mApplicationDialogOpen =
						savedInstanceState
								.getBoolean(BundleKeys.MapActivity.LAST_SEEN_APPLICATION_DIALOG_OPEN);
			}
			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_MAP_STATUS_VISIBLE)) {
				mStatusVisible =
						savedInstanceState
								.getBoolean(BundleKeys.MapActivity.LAST_SEEN_MAP_STATUS_VISIBLE);
			}
			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_WELCOME_DIALOG_OPEN)) {
				mWelcomeDialogOpen =
						savedInstanceState
								.getBoolean(BundleKeys.MapActivity.LAST_SEEN_WELCOME_DIALOG_OPEN);
			}
			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_STOP_ALERT_DIALOG_OPEN)) {
				mStopAlertDialogOpen =
						savedInstanceState
								.getBoolean(BundleKeys.MapActivity.LAST_SEEN_STOP_ALERT_DIALOG_OPEN);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_SELECTED_VEHICLE_ID)) {
				mSelectedVehicleId =
						savedInstanceState
								.getInt(BundleKeys.MapActivity.LAST_SEEN_SELECTED_VEHICLE_ID);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_STOP_ALERT)) {
				mStopAlerts =
						savedInstanceState.getParcelableArrayList(BundleKeys.MapActivity.LAST_SEEN_STOP_ALERT);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_SELECTED_STOP)) {
				mCurrentStop =
						(Stop) savedInstanceState
								.getParcelable(BundleKeys.MapActivity.LAST_SEEN_SELECTED_STOP);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_DIRTY_STOP_ALERT)) {
				mPresentedStopAlert =
						(StopAlert) savedInstanceState
								.getParcelable(BundleKeys.MapActivity.LAST_SEEN_DIRTY_STOP_ALERT);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_CURRENT_MAP_ZOOM)) {
				mCurrentMapZoom =
						savedInstanceState.getFloat(BundleKeys.MapActivity.LAST_SEEN_CURRENT_MAP_ZOOM);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_LOADING_MESSAGE)) {
				mLoadingDialogText =
						savedInstanceState.getString(BundleKeys.MapActivity.LAST_SEEN_LOADING_MESSAGE);
			}

			if (savedInstanceState.containsKey(BundleKeys.MapActivity.LAST_SEEN_NAVIGATION_OPEN)) {
				mIsNavigationOpen =
						savedInstanceState.getBoolean(BundleKeys.MapActivity.LAST_SEEN_NAVIGATION_OPEN);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_AGENCIES_IN_BOUNDS)) {
				mLastSeenAgenciesInBound =
						savedInstanceState
								.getStringArrayList(BundleKeys.MapActivity.LAST_SEEN_AGENCIES_IN_BOUNDS);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_BOUNDS)) {
				mBounds =
						savedInstanceState
								.getParcelable(BundleKeys.MapActivity.LAST_SEEN_BOUNDS);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_MAP_LOAD_POS)) {
				mHasSetMapStartingLocation =
						savedInstanceState
								.getBoolean(BundleKeys.MapActivity.LAST_SEEN_MAP_LOAD_POS);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_WELCOME_SET)) {
				mWelcomeDialogSet =
						savedInstanceState
								.getBoolean(BundleKeys.MapActivity.LAST_SEEN_WELCOME_SET);
			}

			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_MAP_STATUS)) {
				mCurrentMapStatus =
						savedInstanceState
								.getString(BundleKeys.MapActivity.LAST_SEEN_MAP_STATUS);
			}
			if (savedInstanceState
					.containsKey(BundleKeys.MapActivity.LAST_SEEN_MAP_STATUS_SPINNER)) {
				mCurrentStatusSpinner =
						savedInstanceState
								.getBoolean(BundleKeys.MapActivity.LAST_SEEN_MAP_STATUS_SPINNER);
			}


		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		initFromBundle(savedInstanceState);
	}

	@Override
	protected boolean isUiColored() {
		return false;
	}

	/**
	 * Builds one CursorLoader per id. Each case picks a URI, projection, sort order and, for most,
	 * a filter built from mSelectedAgencies, the selected routes or the selected stop.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Uri uri = null;
		String sortOrder = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		CursorLoader loader = null;

		switch (id) {
		case UNREAD_MESSAGE_COUNT_LOADER:

			((Rider) getApplication()).startProfiling("UnreadMessageCountLoader");
			uri = TransDataContract.Announcement.buildUnreadAnnouncementCountUri();
			if (mSelectedAgencies != null) {
				// Agency filters are built as an IN list with each slug escaped by
				// DatabaseUtils.sqlEscapeString, so slugs "a" and "b'c" give agency_name IN
				// ('a','b''c').
				StringBuilder agencyMatch = new StringBuilder("agency_name IN (");
				Iterator<String> agencyIter = mSelectedAgencies.iterator();
				while (agencyIter.hasNext()) {
					agencyMatch.append(DatabaseUtils.sqlEscapeString(String.valueOf(agencyIter.next())));
					if (agencyIter.hasNext()) {
						agencyMatch.append(',');
					}
				}
				agencyMatch.append(')');
				selection = agencyMatch.toString();
			}
			break;
		case STOP_LOADER:

			((Rider) getApplication()).startProfiling("StopLoader");
			uri = TransDataContract.Stop.CONTENT_URI;
			sortOrder = "stop.name";
			projection = TransDataContract.Stop.StopProjections.PROJECTION_LIST;
			selection = "";
			if (mSelectedAgencies != null && mSelectedAgencies.size() > 0) {
				StringBuilder agencyMatch = new StringBuilder("stop.agency_name IN (");
				Iterator<String> agencyIter = mSelectedAgencies.iterator();
				while (agencyIter.hasNext()) {
					agencyMatch.append(DatabaseUtils.sqlEscapeString(String.valueOf(agencyIter.next())));
					if (agencyIter.hasNext()) {
						agencyMatch.append(',');
					}
				}
				agencyMatch.append(')');
				selection = agencyMatch.toString();
			}
			break;
		case ROUTE_STOP_LIST_LOADER:

			((Rider) getApplication()).startProfiling("RouteStopListLoader");
			uri = TransDataContract.RouteStop.buildRoutesFromStopIdUri(String.valueOf(0));
			projection = TransDataContract.RouteStop.RouteStopProjections.PROJECTION_LIST;

			if (mSelectedAgencies != null && mSelectedAgencies.size() > 0) {
				StringBuilder agencyMatch = new StringBuilder("agency_name IN (");
				Iterator<String> agencyIter = mSelectedAgencies.iterator();
				while (agencyIter.hasNext()) {
					agencyMatch.append(DatabaseUtils.sqlEscapeString(String.valueOf(agencyIter.next())));
					if (agencyIter.hasNext()) {
						agencyMatch.append(',');
					}
				}
				agencyMatch.append(')');
				selection = agencyMatch.toString();
			}
			break;
		case ROUTE_LOADER:

			((Rider) getApplication()).startProfiling("RouteLoader");
			uri = TransDataContract.Route.CONTENT_URI;
			sortOrder = "route.long_name COLLATE LOCALIZED ASC";
			projection = TransDataContract.Route.RouteProjections.PROJECTION_LIST;
			if (mSelectedAgencies != null && mSelectedAgencies.size() > 0) {
				StringBuilder agencyMatch = new StringBuilder("agency_name IN (");
				Iterator<String> agencyIter = mSelectedAgencies.iterator();
				while (agencyIter.hasNext()) {
					agencyMatch.append(DatabaseUtils.sqlEscapeString(String.valueOf(agencyIter.next())));
					if (agencyIter.hasNext()) {
						agencyMatch.append(',');
					}
				}
				agencyMatch.append(')');
				selection = agencyMatch.toString();
			}
			break;
		case FAVORITE_LOADER:

			((Rider) getApplication()).startProfiling("FavoriteLoader");
			uri = TransDataContract.Favorite.CONTENT_URI;
			sortOrder = "favorite.ordering COLLATE LOCALIZED ASC";
			projection = TransDataContract.Favorite.FavoriteProjections.PROJECTION_LIST;
			if (mSelectedAgencies != null) {
				StringBuilder agencyMatch = new StringBuilder("agency_name IN (");
				Iterator<String> agencyIter = mSelectedAgencies.iterator();
				while (agencyIter.hasNext()) {
					agencyMatch.append(DatabaseUtils.sqlEscapeString(String.valueOf(agencyIter.next())));
					if (agencyIter.hasNext()) {
						agencyMatch.append(',');
					}
				}
				agencyMatch.append(')');
				selection = agencyMatch.toString();
			}

			break;

		case PREFERRED_ROUTE_LOADER:

			((Rider) getApplication()).startProfiling("PreferredRouteLoader");
			uri = TransDataContract.PreferredRoute.CONTENT_URI;
			sortOrder = "preferred_route.name COLLATE LOCALIZED ASC";
			projection = TransDataContract.PreferredRoute.PreferredRouteProjections.PROJECTION_LIST;
			if (mSelectedAgencies != null && mSelectedAgencies.size() > 0) {
				StringBuilder agencyMatch = new StringBuilder("agency_name IN (");
				Iterator<String> agencyIter = mSelectedAgencies.iterator();
				while (agencyIter.hasNext()) {
					agencyMatch.append(DatabaseUtils.sqlEscapeString(String.valueOf(agencyIter.next())));
					if (agencyIter.hasNext()) {
						agencyMatch.append(',');
					}
				}
				agencyMatch.append(')');
				selection = agencyMatch.toString();
			}
			break;
		case PREFERRED_AGENCY_LOADER:

			((Rider) getApplication()).startProfiling("preferredAgencyLoader");
			uri = TransDataContract.PreferredAgency.CONTENT_URI;
			sortOrder = "preferred_agency.agency_name COLLATE LOCALIZED ASC";
			projection = TransDataContract.PreferredAgency.PreferredAgencyProjections.PROJECTION_LIST;
			break;
		case AGENCY_LOADER:

			((Rider) getApplication()).startProfiling("AgencyLoader");
			uri = TransDataContract.Agency.CONTENT_URI;
			sortOrder = "agency.long_name COLLATE LOCALIZED ASC";
			projection = TransDataContract.Agency.AgencyProjections.PROJECTION_LIST;
			break;
		case ALERT_LOADER:

			((Rider) getApplication()).startProfiling("AlertLoader");
			uri = TransDataContract.StopAlert.CONTENT_URI;
			sortOrder = "stop_alert.agency_name COLLATE LOCALIZED ASC";
			projection = TransDataContract.StopAlert.StopAlertProjections.PROJECTION_LIST;
			if (mSelectedAgencies != null && mSelectedAgencies.size() > 0) {
				StringBuilder agencyMatch = new StringBuilder("agency_name IN (");
				Iterator<String> agencyIter = mSelectedAgencies.iterator();
				while (agencyIter.hasNext()) {
					agencyMatch.append(DatabaseUtils.sqlEscapeString(String.valueOf(agencyIter.next())));
					if (agencyIter.hasNext()) {
						agencyMatch.append(',');
					}
				}
				agencyMatch.append(')');
				selection = agencyMatch.toString();
			}
			break;
		case ARRIVAL_PREDICTION_LOADER:

			((Rider) getApplication()).startProfiling("ArrivalPredictionLoader");
			uri = TransDataContract.Arrival.CONTENT_URI;
			sortOrder = "arrival._id COLLATE LOCALIZED ASC";
			projection = TransDataContract.Arrival.ArrivalProjections.PROJECTION_LIST;
			// Without a selected stop no filter is applied to arrivals.
			if (mSelectedStopId > -1) {
				selection = "stop_id= ?";
				selectionArgs = new String[] {String.valueOf(mSelectedStopId)};
			}
			break;
		case ACTIVE_ROUTE_LOADER:

			((Rider) getApplication()).startProfiling("ActiveRouteLoader");
			uri = TransDataContract.ActiveRoute.CONTENT_URI;
			sortOrder = "active_routes._id COLLATE LOCALIZED ASC";
			projection = TransDataContract.ActiveRoute.ActiveRouteProjections.PROJECTION_LIST;
			break;
		case SELECTED_ROUTE_ROUTE_SEGMENTS_LOADER:

			((Rider) getApplication()).startProfiling("selectedRoute_RouteSegmentLoader");
			uri = TransDataContract.RouteSegment.CONTENT_URI;
			sortOrder = "route_segment._id COLLATE LOCALIZED ASC";
			projection = TransDataContract.RouteSegment.RouteSegmentProjections.DISTINCT_PROJECTION_LIST;
			// Selected routes are first narrowed to preferred agencies; route ids are integers and
			// are appended directly, and an empty result leaves the selection null.
			List<PreferredRoute> preferredRoutes = getFilteredSelectedRouteList(mSelectedRoutes, mSelectedAgencies);
			if (!preferredRoutes.isEmpty()) {
				StringBuilder selectionBuilder = new StringBuilder("route_id IN (");
				Iterator<PreferredRoute> routes = preferredRoutes.iterator();
				while (routes.hasNext()) {
					selectionBuilder.append(routes.next().getRouteId());

					if (routes.hasNext()) {
						selectionBuilder.append(',');
					}
				}
				selectionBuilder.append(')');

				selection = selectionBuilder.toString();
			}
			break;
		case SELECTED_ROUTE_SEGMENTS_LOADER:

			((Rider) getApplication()).startProfiling("selectedRouteSegmentLoader");
			uri = TransDataContract.Segment.CONTENT_URI;
			sortOrder = "segment.segment_id COLLATE LOCALIZED ASC";
			projection = TransDataContract.Segment.SegmentProjections.PROJECTION_LIST;
			// Segment ids are collected into a set so a segment shared by several routes is
			// requested once; the set's iteration order does not matter for an IN list.
			if (mSelectedRouteRouteSegments != null && mSelectedRouteRouteSegments.size() > 0) {
				Set<Integer> segmentIds = new HashSet<Integer>();
				int segmentCount = mSelectedRouteRouteSegments.size();
				for (int i = 0; i < segmentCount; i++) {
					for (RouteSegment routeSegment : mSelectedRouteRouteSegments.valueAt(i)) {
						segmentIds.add(routeSegment.getSegmentId());
					}
				}
				StringBuilder selectionBuilder = new StringBuilder("segment_id IN (");
				Iterator<Integer> segments = segmentIds.iterator();
				while (segments.hasNext()) {
					selectionBuilder.append(segments.next().toString());

					if (segments.hasNext()) {
						selectionBuilder.append(',');
					}
				}
				selectionBuilder.append(')');
				selection = selectionBuilder.toString();
			}
			break;
		case SELECTED_ROUTE_VEHICLE_LOADER:

			((Rider) getApplication()).startProfiling("selectedRouteVehicleLoader");
			uri = TransDataContract.Vehicle.CONTENT_URI;
			sortOrder = "vehicle._id COLLATE LOCALIZED ASC";
			projection = TransDataContract.Vehicle.VehicleProjections.PROJECTION_LIST;
			List<PreferredRoute> selectedRoutes = getFilteredSelectedRouteList(mSelectedRoutes, mSelectedAgencies);
			if (!selectedRoutes.isEmpty()) {
				StringBuilder selectionBuilder = new StringBuilder("route_id IN (");
				Iterator<PreferredRoute> routes = selectedRoutes.iterator();
				while (routes.hasNext()) {
					selectionBuilder.append(routes.next().getRouteId());

					if (routes.hasNext()) {
						selectionBuilder.append(',');
					}
				}
				selectionBuilder.append(')');
				selection = selectionBuilder.toString();
			}
			break;
		}
		// Fields a case leaves null are passed as null, which a content query treats as all
		// columns, no filter or the default order.
		loader = new CursorLoader(getApplicationContext(), uri, projection, selection, selectionArgs, sortOrder);

		return loader;
	}

	/**
	 * Each case copies its rows into model objects and often restarts the next loader, giving the
	 * chain AGENCY, PREFERRED_AGENCY, STOP, ROUTE_STOP_LIST, ROUTE, PREFERRED_ROUTE, and from
	 * there the selected-route segment and vehicle loaders. Null or closed cursors are ignored,
	 * and UI work is posted to mUiThreadHandle.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		int mLoaderId = loader.getId();

		if ((cursor != null) && (!cursor.isClosed())) {
			switch (mLoaderId) {
			case UNREAD_MESSAGE_COUNT_LOADER:

				((Rider) getApplication()).endProfiling("UnreadMessageCountLoader");
				// Each row overwrites the count, so only the last row's value is kept.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						mUnreadMessageCount = cursor.getInt(cursor.getColumnIndex("count"));
					} while (cursor.moveToNext());
				}
				mUiThreadHandle.post(new Runnable() {
					@Override
					public void run() {
						if (mDrawerListAdapter != null) {
							mDrawerListAdapter.setUnreadMessageCount(mUnreadMessageCount);
						}

					}
				});
				break;
			case ROUTE_LOADER:

				((Rider) getApplication()).endProfiling("RouteLoader");
				if (mRoutes == null) {
					mRoutes = new SparseArray<Route>();
				} else {
					mRoutes.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						Route route = new Route(cursor);
						// Rows with a route id of 0 or below are skipped.
						if (route.getRouteId() > 0) {
							mRoutes.append(route.getRouteId(), route);
						}
					} while (cursor.moveToNext());
				}
				restartLoader(PREFERRED_ROUTE_LOADER);
				break;
			case AGENCY_LOADER:

				((Rider) getApplication()).endProfiling("AgencyLoader");
				if (mAgencies == null) {
					mAgencies = new ArrayList<Agency>();
				} else {
					mAgencies.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {

						Agency newAgency = new Agency(cursor);
						mAgencies.add(newAgency);
					} while (cursor.moveToNext());
					// If the welcome dialog is waiting on agencies, their arrival runs the welcome
					// flow again with the new list.
					if (mWelcomeDialogOpen) {
						mIsWaitingForAllAgencies = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handleUserFirstLoad();
							}
						});

					}
				}
				// Preferred agencies reload after every agency load so they are matched against
				// the fresh agency list.
				restartLoader(PREFERRED_AGENCY_LOADER);
				break;
			case ALERT_LOADER:

				((Rider) getApplication()).endProfiling("AlertLoader");
				if (mStopAlerts == null) {
					mStopAlerts = new ArrayList<StopAlert>();
				} else {
					mStopAlerts.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						mStopAlerts.add(new StopAlert(cursor));
					} while (cursor.moveToNext());

				}
				mUiThreadHandle.post(new Runnable() {
					@Override
					public void run() {
						updateStopInfoList();
					}
				});
				break;
			case FAVORITE_LOADER:

				((Rider) getApplication()).endProfiling("FavoriteLoader");
				if (mFavorites == null) {
					mFavorites = new SparseArray<Favorite>();
				} else {
					mFavorites.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						// Keys are positions 0..n-1 because each append uses the current size.
						mFavorites.append(mFavorites.size(), new Favorite(cursor));
					} while (cursor.moveToNext());
				} else {
					if (mFavorites != null) {
						mFavorites.clear();
					}
				}
				mUiThreadHandle.post(new Runnable() {
					@Override
					public void run() {
						updateStopInfoList();
					}
				});
				break;
			case PREFERRED_AGENCY_LOADER:

				((Rider) getApplication()).endProfiling("preferredAgencyLoader");
				if (mPreferredAgencies == null) {
					mPreferredAgencies = new ArrayList<PreferredAgency>();
				} else {
					mPreferredAgencies.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						PreferredAgency preferredAgency = new PreferredAgency(cursor);
						mPreferredAgencies.add(preferredAgency);

					} while (cursor.moveToNext());
				}
				// No preferred agency means first run, so the welcome flow starts instead of the
				// map.
				if (mPreferredAgencies.isEmpty()) {
					handleUserFirstLoad();
				} else {
					Log.d(TAG, "set preferred");
					ArrayList<String> preferredAgencySlugs = new ArrayList<String>();
					for (PreferredAgency preferredAgency : mPreferredAgencies) {
						preferredAgencySlugs.add(preferredAgency.getAgencySlug());
					}
					// Sorting keeps mSelectedAgencies and the crash-report key stable whatever
					// order the provider returns.
					Collections.sort(preferredAgencySlugs);
					Crashlytics.setString("transit_system", TextUtils.join(",", preferredAgencySlugs));
					// mSelectedAgencies must be set before the restarts below, since their
					// selections filter on it; STOP_LOADER then continues the chain toward routes.
					mSelectedAgencies = preferredAgencySlugs;
					refreshPreferredAgencyItems();
					startActiveRouteScheduler();
					restartLoader(ALERT_LOADER);
					restartLoader(UNREAD_MESSAGE_COUNT_LOADER);
					restartLoader(STOP_LOADER);
					// setupMap and the status card run on the UI thread after the preferred items
					// have been matched.
					mUiThreadHandle.post(new Runnable() {
						@Override
						public void run() {
							setupMap();
							displayStatusDialogIfNeeded();
						}
					});
					setupOnDemandConnections();
					setupClownfishConnections();
					agencyUpdateCheckUtil.checkForAgencyUpdates(mPreferredAgencies);
				}
				break;
			case STOP_LOADER:

				((Rider) getApplication()).endProfiling("StopLoader");
				if (mStops == null) {
					mStops = new LinkedHashMap<String, SparseArray<Stop>>();
				} else {
					mStops.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						Stop newStop = new Stop(cursor);
						addToStopList(newStop);
					} while (cursor.moveToNext());
				}
				// Continues the chain: stop-to-route links next, then routes.
				restartLoader(ROUTE_STOP_LIST_LOADER);
				break;
			case ROUTE_STOP_LIST_LOADER:

				((Rider) getApplication()).endProfiling("RouteStopListLoader");
				if (mStopRouteList == null) {
					mStopRouteList = new LinkedHashMap<Integer, ArrayList<Integer>>();
				} else {
					mStopRouteList.clear();
				}
				// Example: rows (5,10), (5,12), (5,10) give stop 5 the route list [10, 12]; the
				// duplicate pair is dropped.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						int stopId = cursor.getInt(cursor.getColumnIndex("stop_id"));
						int routeId = cursor.getInt(cursor.getColumnIndex("route_id"));
						if (mStopRouteList.containsKey(stopId)) {
							ArrayList<Integer> routeList = mStopRouteList.get(stopId);
							if (!routeList.contains(routeId)) {
								routeList.add(routeId);
							}
							mStopRouteList.put(stopId, routeList);
						} else {
							ArrayList<Integer> routeList = new ArrayList<Integer>();
							routeList.add(routeId);
							mStopRouteList.put(stopId, routeList);
						}
					} while (cursor.moveToNext());
				}
				// Routes come next, and their load restarts the preferred route loader.
				restartLoader(ROUTE_LOADER);
				break;
			case ARRIVAL_PREDICTION_LOADER:

				((Rider) getApplication()).endProfiling("ArrivalPredictionLoader");
				if (mArrivals == null) {
					mArrivals = new SparseArray<ArrivalPrediction>();
				} else {
					mArrivals.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						ArrivalPrediction prediction = new ArrivalPrediction(cursor);
						// Predictions with an id of 0 or below are dropped, and the rest are keyed
						// 0..n-1.
						if (prediction.getPredictionId() > 0) {
							mArrivals.append(mArrivals.size(), prediction);
						}
					} while (cursor.moveToNext());
				}
				mUiThreadHandle.post(new Runnable() {
					@Override
					public void run() {
						updateStopInfoList();
					}
				});
				break;
			case ACTIVE_ROUTE_LOADER:

				((Rider) getApplication()).endProfiling("ActiveRouteLoader");
				// The list is replaced only when the cursor has rows, so an empty result keeps the
				// previous active routes.
				if (cursor.getCount() > 0) {
					if (mActiveRoutes == null) {
						mActiveRoutes = new ArrayList<Integer>();
					} else {
						mActiveRoutes.clear();
					}
					cursor.moveToFirst();
					do {
						int id = cursor.getInt(cursor.getColumnIndex("route_id"));
						if (id > 0) {
							mActiveRoutes.add(id);
						}
					} while (cursor.moveToNext());
				}
				mUiThreadHandle.post(new Runnable() {
					@Override
					public void run() {
						updateStopInfoList();
					}
				});
				break;
			case SELECTED_ROUTE_ROUTE_SEGMENTS_LOADER:

				((Rider) getApplication()).endProfiling("selectedRoute_RouteSegmentLoader");
				if (mSelectedRouteRouteSegments == null) {
					mSelectedRouteRouteSegments = new SparseArray<List<RouteSegment>>();
				} else {
					mSelectedRouteRouteSegments.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						RouteSegment routeSegment = new RouteSegment(cursor);
						// Groups segments by route id, keeping each route's cursor order.
						List<RouteSegment> segmentList =
								mSelectedRouteRouteSegments.get(routeSegment.getRouteId());
						if (segmentList == null) {
							segmentList = new LinkedList<RouteSegment>();
							mSelectedRouteRouteSegments.append(routeSegment.getRouteId(),
									segmentList);
						}
						segmentList.add(routeSegment);

					} while (cursor.moveToNext());
				}
				// The segment loader reads segment ids from the route segments just stored, so it
				// must start only after this.
				restartLoader(SELECTED_ROUTE_SEGMENTS_LOADER);
				break;
			case SELECTED_ROUTE_SEGMENTS_LOADER:

				((Rider) getApplication()).endProfiling("selectedRouteSegmentLoader");
				if (mSelectedRouteSegments == null) {
					mSelectedRouteSegments = new SparseArray<Segment>();
				} else {
					mSelectedRouteSegments.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						Segment newSegment = new Segment(cursor);
						// Points are decoded once here from the encoded polyline format so the
						// builder receives coordinates.
						List<LatLng> decodedPoints = PolyUtil.decode(newSegment.getEncodedPoints());
						newSegment.setDecodedPoints(decodedPoints);
						mSelectedRouteSegments.put(newSegment.getSegmentId(), newSegment);
					} while (cursor.moveToNext());
				}
				// Route lines are drawn only once geometry is available.
				mUiThreadHandle.post(new Runnable() {
					@Override
					public void run() {
						refreshRoutesAndStops();
					}
				});
				break;
			case SELECTED_ROUTE_VEHICLE_LOADER:

				((Rider) getApplication()).endProfiling("selectedRouteVehicleLoader");
				if (mVehicles == null) {
					mVehicles = new SparseArray<Vehicle>();
				} else {
					mVehicles.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						Vehicle newVehicle = new Vehicle(cursor);
						// Keyed by vehicle id, so a repeated id keeps the last row.
						mVehicles.put(newVehicle.getVehicleId(), newVehicle);
					} while (cursor.moveToNext());
				}
				mUiThreadHandle.post(new Runnable() {
					@Override
					public void run() {
						refreshVehicles();
					}
				});
				break;
			case PREFERRED_ROUTE_LOADER:

				((Rider) getApplication()).endProfiling("PreferredRouteLoader");
				if (mSelectedRoutes == null) {
					mSelectedRoutes = new ArrayList<PreferredRoute>();
				} else {
					mSelectedRoutes.clear();
				}
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						PreferredRoute newRoute = new PreferredRoute(cursor);
						mSelectedRoutes.add(newRoute);
					} while (cursor.moveToNext());
				}
				// After preferred routes load, the map is set up, the view mode and stop rows are
				// refreshed, and route lines and vehicles are loaded or cleared.
				mUiThreadHandle.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "Loading preferred route");
						setupMap();
						refreshViewMode();
						updateStopInfoList();
						loadRoutesAndVehicles();
					}
				});
				break;
			}
		}
	}

	/**
	 * Returns null both when routes are not loaded and when the id is unknown.
	 */
	public Route findRoute(int routeId) {
		return (mRoutes != null ? mRoutes.get(routeId, null) : null);
	}

	protected void updateMapVehicles(ArrayList<MapVehicle> mappedVehicles) {
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			map.setVehicles(mappedVehicles);
		}
	}

	protected void updateMapZoom(boolean moveCameraIn) {
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			if (moveCameraIn) {
				map.incrementZoom();
			} else {
				map.decrementZoom();
			}
		}
	}

	protected TransitMapFragment findTransitMap() {
		return (TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
				TransitMapFragment.class.getSimpleName());
	}

	/**
	 * Vehicles whose route is not loaded are left out, since color, name and type come from the
	 * route; the result is empty when there are no routes or vehicles.
	 */
	protected ArrayList<MapVehicle> buildMapVehicleList(SparseArray<Vehicle> vehicleList) {
		ArrayList<MapVehicle> mappedVehicles = new ArrayList<MapVehicle>();
		if (mRoutes != null && mRoutes.size() > 0
				&& vehicleList != null && vehicleList.size() > 0) {
			for (int i = 0, listSize = vehicleList.size(); i < listSize; i++) {
				int key = vehicleList.keyAt(i);
				Vehicle vehicle = vehicleList.get(key);
				Route route = findRoute(vehicle.getRouteId());
				if (route != null) {
					MapVehicle mappedVehicle =
							new MapVehicle(vehicle, ("#" + route.getColor()),
									route.getLongName(),
									(vehicle.getVehicleId() == mSelectedVehicleId));
					mappedVehicle.setType(route.getType());
					mappedVehicle.setRouteId(vehicle.getRouteId());
					mappedVehicles.add(mappedVehicle);
				}
			}
		}
		return mappedVehicles;
	}

	/**
	 * Rebuilds the bottom drawer rows for the selected stop, one row per serving route found in
	 * mRoutes. Each row gets alert and favorite flags from the loaded lists, the agency long name,
	 * whether the route is operating, and up to three upcoming arrivals. Nothing happens until
	 * stop-route links and routes are loaded and the selected stop has links.
	 */
	protected void updateStopInfoList() {
		if (mStopRouteList != null && mStopRouteList.size() > 0
				&& mStopRouteList.containsKey(mSelectedStopId)) {
			if (mRoutes != null && mRoutes.size() > 0) {
				// The drawer is cleared before rebuilding so routes that no longer apply
				// disappear.
				getMapView().getBottomDrawer().clearStops();
				ArrayList<Integer> routeList = mStopRouteList.get(mSelectedStopId);
				ArrayList<StopInfoAdapterItem> stopInfoList = new ArrayList<StopInfoAdapterItem>();
				if (routeList != null) {
					for (Integer route : routeList) {
						boolean hasRoute = false;
						boolean isFavorite = false;
						boolean hasAnnouncement = false;
						boolean hasAlert = false;
						boolean isOperating = false;
						String routeName = null;
						String routeLongName = null;
						String color = null;
						String agency = null;
						String agencySlug = null;
						String stopName = "";
						ArrayList<String> arrivalTimes = null;
						long minutesDiff = -1;
						if (mCurrentStop != null) {
							stopName = mCurrentStop.getName();
						}
						Route curRoute = findRoute(route);

						if (mStopAlerts != null && mStopAlerts.size() > 0) {
							for (StopAlert alert : mStopAlerts) {
								if (alert.getRouteId() == route
										&& alert.getStopId() == mSelectedStopId) {
									hasAlert = true;
									break;
								}
							}
						}

						if (mFavorites != null && mFavorites.size() > 0) {
							for (int i = 0, favoriteListSize = mFavorites.size(); i < favoriteListSize; i++) {
								// mFavorites keys are positions, so get(i) reads the i-th
								// favorite.
								Favorite favorite = mFavorites.get(i);
								if (favorite.getRouteId() == route
										&& favorite.getStopId() == mSelectedStopId) {
									isFavorite = true;
									break;
								}
							}
						}

						if (curRoute != null) {
							hasRoute = true;
							color = curRoute.getColor();
							routeName = curRoute.getShortName();
							routeLongName = curRoute.getLongName();
							if (mPreferredAgencyItems != null
									&& mPreferredAgencyItems.size() > 0) {
								for (int j = 0, listSize = mPreferredAgencyItems.size(); j < listSize; j++) {
									if (mPreferredAgencyItems.get(j).getName()
											.compareTo(curRoute.getAgencyName()) == 0) {
										agency = mPreferredAgencyItems.get(j).getLongName();
										agencySlug = mPreferredAgencyItems.get(j).getName();
										break;
									}
								}
							}
						}
						// When no active routes are known, every row stays not operating.
						if ((mActiveRoutes != null && mActiveRoutes.size() > 0)) {
							if (mActiveRoutes.contains(route)) {
								isOperating = true;
							} else {
								isOperating = false;
							}
						}
						if (mArrivals != null) {
							arrivalTimes = new ArrayList<String>();
							ArrayList<Long> arrivals = new ArrayList<Long>();
							Date currentTime = new Date();
							for (int i = 0, arrivalSize = mArrivals.size(); i < arrivalSize; i++) {
								if (mArrivals.get(i).getStopId() == mSelectedStopId
										&& mArrivals.get(i).getRouteId() == route) {
									// Timestamps are seconds and are compared with now in
									// milliseconds; integer division truncates toward zero.
									// Example: 90 s ahead gives 1, 30 s ahead or 30 s past gives
									// 0, 70 s past gives -1, and 130 s past gives -2, which the
									// check below drops.
									minutesDiff =
											(((mArrivals.get(i).getTimestamp() * 1000) - currentTime
													.getTime()) / 60000);
									if (minutesDiff >= -1) {
										arrivals.add(minutesDiff);
									}
								}
							}
							int maxArrivals = arrivals.size();
							if (maxArrivals > 0) {
								Collections.sort(arrivals);

								maxArrivals =
										(maxArrivals >= 3) ? 3
												: maxArrivals;
								for (int o = 0; o < maxArrivals; o++) {
									// -1 shows the arriving label and 0 the under-a-minute label;
									// other values are zero-padded minutes, so 5 becomes "05"
									// followed by the minute label.
									String time =
											(arrivals.get(o) == -1 ?
													getString(R.string.arrival_prediction_arriving) :
													(arrivals.get(o) == 0 ?
															getString(R.string.arrival_prediction_less_than_a_min) :
															(String.format("%02d", arrivals.get(o)) + " " + getString(R.string.arrival_predictions_min_label))));
									arrivalTimes.add(time);
								}
							}
						}

						if (hasRoute) {
							StopInfoAdapterItem stopInfoItem =
									new StopInfoAdapterItem(mSelectedStopId,
											route, color,
											routeName, routeLongName, stopName, agency, agencySlug, arrivalTimes, isFavorite, hasAlert,
											hasAnnouncement, isOperating);
							stopInfoList.add(stopInfoItem);
						}
					}
				}

				// Three stable sorts run in turn: by route number, then active first, then
				// favorites first. Since each sort keeps the earlier order for ties, the result is
				// favorites first, active routes first within each group, and numeric order inside
				// that.
				if (stopInfoList.size() > 0) {
					Collections.sort(stopInfoList, new Comparator<StopInfoAdapterItem>() {
						@Override
						public int compare(StopInfoAdapterItem lhs,
								StopInfoAdapterItem rhs) {
							if ((lhs.getRouteShortName() == null)
									|| (rhs.getRouteShortName() == null)) {
								return lhs.getRouteLongName().compareTo(rhs.getRouteLongName());
							} else {
								// Digits are taken from short names so "2" sorts before "10" and
								// "10A" compares as 10. If either name has no digits, plain string
								// order is used.
								String lhsNumCompare =
										lhs.getRouteShortName().replaceAll("[^0-9]", "");
								String rhsNumCompare =
										rhs.getRouteShortName().replaceAll("[^0-9]", "");
								if (lhsNumCompare.matches("\\d+") && rhsNumCompare.matches("\\d+")) {
									return Integer.parseInt(lhsNumCompare) - Integer.parseInt(rhsNumCompare);
								} else {
									return lhs.getRouteShortName().compareTo(rhs.getRouteShortName());
								}
							}
						}
					});
					Collections.sort(stopInfoList, new Comparator<StopInfoAdapterItem>() {
						@Override
						public int compare(StopInfoAdapterItem lhs,
								StopInfoAdapterItem rhs) {
							if ((lhs.isActive() && rhs.isActive())
									|| (!lhs.isActive() && !rhs.isActive())) {
								return 0;
							} else {
								if (lhs.isActive()) {
									return -1;
								} else {
									return 1;
								}
							}
						}
					});
					Collections.sort(stopInfoList, new Comparator<StopInfoAdapterItem>() {
						@Override
						public int compare(StopInfoAdapterItem lhs,
								StopInfoAdapterItem rhs) {
							if ((lhs.isFavorite() && rhs.isFavorite())
									|| (!lhs.isFavorite() && !rhs.isFavorite())) {
								return 0;
							} else {
								if (lhs.isFavorite()) {
									return -1;
								} else {
									return 1;
								}
							}
						}
					});

					// The drawer only gets a list when at least one row exists; clearStops above
					// already emptied it.
					getMapView().getBottomDrawer().showStops(stopInfoList);
				}
				if (getMapView().getBottomDrawer() != null) {
					getMapView().getBottomDrawer().invalidate();
				}
			}
		}
	}

	/**
	 * Sets the stop color and stop data before the route lines, and marks the selected stop again
	 * after the stop data is replaced. A null stop list is sent as empty.
	 */
	protected void sendRoutesAndStopsToMap(List<PolylineOptions> mappedSegments, int stopColor,
			List<Stop> stops,
			SparseArray<ArrayList<String>> coloredStops) {
		if (stops == null) {
			stops = new LinkedList<Stop>();
		}

		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			map.setStopColor(getResources().getColor(stopColor));
			Log.d(TAG, "stop count " + stops.size());
			Log.d(TAG, "colored stop count " + coloredStops.size());

			map.setStopData(stops);
			if (mSelectedStopId > -1) {
				updateSelectedStopId(mSelectedStopId);
			}
			map.setRoutesAndStops(mappedSegments, coloredStops);
		}
	}

	protected void updateIsUserShown(boolean isShown) {
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			map.setIsUserPositionShown(isShown);
		}
	}

	protected void updateMapSnapToUser() {
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			map.centerMapOnUserPosition();
		}
	}

	protected void updateMapSetCameraPos(LatLng pos, float zoomLevel) {
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			map.centerMapOnPosition(pos, zoomLevel);
		}
	}

	public void updateSelectedStopId(int stopId) {
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			map.setSelectedStopId(stopId);
		}
	}

	protected void animateTransitMapIntro(Stop relevantStop, LatLng pos) {
		TransitMapFragment map = (TransitMapFragment) getSupportFragmentManager().findFragmentByTag(TransitMapFragment.class.getSimpleName());
		if (map != null) {
			map.animateTransitMapIntro(pos, relevantStop);
		}
	}

	protected void updateViewMode(int viewMode) {
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			map.setCurrentViewMode(viewMode);
		}
	}

	protected void updateMapAgencies(ArrayList<Agency> agencies) {
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			map.setAgencies(agencies);
		}
	}

	/**
	 * Returns null when the map is not attached.
	 */
	protected LatLng updateCurrentPosition() {
		LatLng position = null;
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			position = map.getCurrentPosition();
		}
		return position;
	}

	/**
	 * Returns -1 when the map is not attached.
	 */
	protected float updateCurrentZoom() {
		float zoom = -1;
		TransitMapFragment map =
				(TransitMapFragment) getSupportFragmentManager().findFragmentByTag(
						TransitMapFragment.class.getSimpleName());
		if (map != null) {
			zoom = map.getCurrentZoom();
		}
		return zoom;
	}

	/**
	 * Each load copies rows into model objects, so no cursor is held and there is nothing to
	 * release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		loader.getId();
	}

	/**
	 * The refresh methods only start a service with an intent; new data comes back through the
	 * content observers, which restart the matching loader.
	 */
	protected void refreshArrivalPredictions() {
		Intent refreshPredictions =
				RiderServiceHelper.getRefreshStopArrivalPredictionIntent(this, mSelectedStopId);
		startService(refreshPredictions);
	}

	protected void refreshActiveRoutes() {
		Intent activeRouteUpdate = RiderServiceHelper.getRefreshActiveRouteIntent(this);
		startService(activeRouteUpdate);
	}

	/**
	 * Requests positions only for selected routes of the current preferred agencies.
	 */
	protected void refreshVehicleStatus() {
		Intent vehicleStatusUpdate = RiderServiceHelper.getRefreshVehicleStatusIntent(this,
				getPreferredRouteIds(mSelectedRoutes));
		startService(vehicleStatusUpdate);
	}

	protected ArrayList<Integer> getPreferredRouteIds(List<PreferredRoute> preferredRouteList) {
		ArrayList<Integer> routeIds = new ArrayList<Integer>();
		if (preferredRouteList != null) {
			List<PreferredRoute> filteredRouteList =
					getFilteredSelectedRouteList(preferredRouteList, mSelectedAgencies);
			for (PreferredRoute preferredRoute : filteredRouteList) {
				routeIds.add(preferredRoute.getRouteId());
			}
		}
		return routeIds;
	}

	/**
	 * Keeps routes whose agency slug is in agencies, and a null agency list counts as empty, so
	 * nothing passes. Example: routes from "a" and "b" with agencies ["a"] keep only the "a"
	 * route.
	 */
	protected List<PreferredRoute> getFilteredSelectedRouteList(List<PreferredRoute> selectedRouteList, List<String> agencies) {
		ArrayList<PreferredRoute> filteredRouteList = new ArrayList<>();
		if (agencies == null) {
			agencies = new ArrayList<>();
		}

		if (selectedRouteList != null) {
			for (PreferredRoute preferredRoute : selectedRouteList) {
				if (agencies.contains(preferredRoute.getAgencySlug())) {
					filteredRouteList.add(preferredRoute);
				}
			}
		}
		return filteredRouteList;
	}

	public ArrayList<StopAlert> getStopAlerts() {
		return mStopAlerts;
	}

	public int getSelectedStopId() {
		return mSelectedStopId;
	}

	/**
	 * Static with a weak reference so pending messages do not keep the activity alive; a message
	 * arriving after the activity is collected is dropped.
	 */
	private static class StopAlertHandler extends Handler {
		private final WeakReference<MapActivity> mActivityReference;

		private StopAlertHandler(WeakReference<MapActivity> mActivity) {
			mActivityReference = mActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			final MapActivity activityReference = mActivityReference.get();
			if (activityReference != null) {
				activityReference.dismissStopAlertDialog();
				Bundle response;
				switch (msg.what) {
				// STOP_ALERT_POSITIVE saves an alert: a positive row id updates an existing alert, and
				// anything else inserts a new one. STOP_ALERT_CLEAR deletes it. The dialog is always
				// dismissed first.
				case DialogHelper.STOP_ALERT_POSITIVE:
					response = (Bundle) msg.obj;
					if (response != null) {
						StopAlert alert =
								(StopAlert) response.getParcelable("stop_alert_bundle");
						if (alert != null) {
							if (alert.getRowId() > 0) {
								activityReference.activityHelper.updateStopAlert(alert);
							} else {
								activityReference.activityHelper.addStopAlert(alert);
							}
						}
					}
					break;
				case DialogHelper.STOP_ALERT_CLEAR:
					response = (Bundle) msg.obj;
					if (response != null) {
						StopAlert alert =
								(StopAlert) response.getParcelable("stop_alert_bundle");
						if (alert != null) {
							activityReference.activityHelper.deleteStopAlert(alert);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * isNavigating lives on the handler, and onResume creates a new handler each time, so the
	 * one-shot navigation guard resets with every resume.
	 */
	private static class WelcomeDialogHandler extends Handler {


		protected boolean isNavigating = false;
		private final WeakReference<MapActivity> mActivityReference;

		private WelcomeDialogHandler(WeakReference<MapActivity> mActivity) {
			mActivityReference = mActivity;
		}

		@Override
		public void handleMessage(final Message msg) {
			final MapActivity activityReference = mActivityReference.get();
			if (activityReference != null) {
				activityReference.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activityReference.dismissWelcomeDialog();
					}
				});
				Bundle response;
				switch (msg.what) {
				// WELCOME_DIALOG_GO_TO_TRANSIT opens the transit system chooser; the handler-level
				// flag allows this only once. WELCOME_DIALOG_GO_TO_MAP saves the chosen systems and
				// shows a loading status.
				case DialogHelper.WELCOME_DIALOG_GO_TO_TRANSIT:
					if (!isNavigating) {
						isNavigating = true;
						activityReference.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activityReference.navigateAway(
									Intent.ACTION_VIEW,
									Uri.parse("ixnonia://com.ixnonia.android.rider/transit_system_chooser"));
							}
						});
					}

					break;
				case DialogHelper.WELCOME_DIALOG_GO_TO_MAP:
					response = (Bundle) msg.obj;
					if (response != null) {
						// For the chosen systems it builds PreferredAgency records and a slug
						// list, sends the records to the service and reports the slugs to usage
						// tracking. The preferred agency observer restarts its loader when the
						// provider changes.
						ArrayList<TransitChooserAdapterItem> preferredItems =
								response.getParcelableArrayList("preferred_agency");
						if ((preferredItems != null) && (preferredItems.size() > 0)) {
							ArrayList<PreferredAgency> preferredAgencies = new ArrayList<PreferredAgency>();
							ArrayList<String> preferredAgencySlugs = new ArrayList<String>();
							for (TransitChooserAdapterItem preferredItem : preferredItems) {
								preferredAgencySlugs.add(preferredItem.getAgencySlug());
								PreferredAgency preferredAgency =
										new PreferredAgency(preferredItem.getAgencySlug(),
												preferredItem.getAgencyName());
								preferredAgencies.add(preferredAgency);
							}
							activityReference.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									activityReference.showMapStatus(
											activityReference.getString(R.string.loading_dialog_title), true);
								}
							});

							activityReference.startService(RiderServiceHelper
									.updatePreferredAgencyIntent(
											activityReference.getApplicationContext(),
											preferredAgencies));
							activityReference.usageModel.postSelectedAgencies(preferredAgencySlugs);

						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Registered for every preference change in onResume; it re-reads the location preference, and
	 * updateUseLocationPreference ignores unchanged values.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(
						SharedPreferences sharedPreferences, String key) {

					updateUseLocationPreference(locationPreference.isEnabled());
				}
			};

}
