/*
 * Shows the ordered stops of one route as a list, and marks each stop with its distance from the
 * current position, the vehicle at that stop and up to three upcoming arrival times. The route id
 * and color come from the hosting activity's intent extras on first creation, or from saved state
 * after recreation. Four cursor loaders over the transit content provider fill shared fields, and
 * each finished load posts updateLayout to the UI handler, which rebuilds the adapter rows from
 * those fields. While resumed, a scheduled task asks the rider service to refresh active routes.
 * When the active-route load shows this route as active, vehicle and arrival refresh tasks and
 * their content observers are started, and they are stopped again when the route turns inactive or
 * the fragment pauses.
 */
package com.ixnonia.android.rider.ui.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.RouteStopListAdapterItem;
import com.ixnonia.android.rider.ui.adapter.RouteStopListAdapter;
import com.ixnonia.android.rider.util.DistanceUnitHelper;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.rider.util.TaskRunningContentObserver;
import com.ixnonia.android.transdata.model.ArrivalPrediction;
import com.ixnonia.android.transdata.model.Stop;
import com.ixnonia.android.transdata.model.Vehicle;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class RouteStopListFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

	/**
	 * Loader ids run 100 to 103. They are also the switch keys in onCreateLoader and
	 * onLoadFinished, so each must stay distinct.
	 */
	protected final static int STOP_LOADER = 100;
	protected final static int ACTIVE_ROUTE_LOADER = STOP_LOADER + 1;
	protected final static int VEHICLE_STATUS = ACTIVE_ROUTE_LOADER + 1;
	protected final static int ARRIVAL_LOADER = VEHICLE_STATUS + 1;

	protected ArrayList<String> mSelectedAgency = null;
	/**
	 * Keyed by row position in the stop cursor (0, 1, 2, …), which follows the route's "ordering"
	 * column. updateLayout reads it with get(i) for i below size(), so it relies on the keys being
	 * exactly 0..n-1.
	 */
	protected SparseArray<Stop> mStops = null;
	/**
	 * -1 means no route is known. onCreate starts the stop loader only for ids above -1.
	 */
	protected int mRouteId = -1;
	protected String mRouteColor = null;
	/**
	 * Defaults to active, but updateLayout shows the service-status banner only after
	 * mHasCheckedActiveStatus is set by the first active-route result.
	 */
	protected boolean mIsRouteActive = true;
	protected ArrayList<Vehicle> mVehicles = null;
	protected ArrayList<ArrivalPrediction> mArrivalPredictions = null;
	protected LatLng mCurrentPosition = null;
	/**
	 * Updated on every scroll and saved with the instance state. updateLayout restores it once and
	 * then resets it to -1.
	 */
	protected int mLastSeenScrollPos = -1;
	private boolean mScrollRestored = false;
	protected boolean mHasCheckedStopFeed = false;
	protected boolean mHasCheckedActiveStatus = false;

	protected RouteStopListAdapter mListAdapter;
	protected StopObserver mStopObserver = null;
	/**
	 * Each future belongs to the scheduler of the same name. It is cancelled before that scheduler
	 * is shut down.
	 */
	protected ScheduledFuture mActiveRouteTask = null;
	protected ScheduledFuture mArrivalPredictionTask = null;
	protected ScheduledFuture mVehicleRouteTask = null;
	protected TaskRunningContentObserver mActiveRouteObserver = null;
	protected TaskRunningContentObserver mVehicleStatusObserver = null;
	protected TaskRunningContentObserver mArrivalObserver = null;

	/**
	 * Set while vehicle and arrival tracking is running. It stops repeated active-route results
	 * from registering observers or starting schedulers a second time.
	 */
	protected boolean routeTrackingSet = false;
	@Inject FontUtil fontUtil;

	/**
	 * Created in onResume on the thread that runs it. Load results and observer callbacks are
	 * posted through this handler so that layout work runs there.
	 */
	Handler mUiThreadHandle;
	public static final String TAG = RouteStopListFragment.class
			.getSimpleName();

	/**
	 * Cached list rows. A null value makes the next updateLayout rebuild them from mStops and
	 * mCurrentPosition. It is cleared when a new stop list loads and when the position moves far
	 * enough.
	 */
	protected ArrayList<RouteStopListAdapterItem> mListItems;
	@Inject LocationPreference locationPreference;
	protected AdapterView.OnItemClickListener mListClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
		}
	};
	/**
	 * Each scheduler is single-threaded and null while stopped. The start methods create one only
	 * when the field is null.
	 */
	ScheduledExecutorService mActiveRouteScheduler = null;
	ScheduledExecutorService mArrivalPredictionScheduler = null;
	ScheduledExecutorService mVehicleRouteScheduler = null;

	/**
	 * With saved state, only restores the fields and does not start the stop loader. Without it,
	 * reads the route from the intent and starts the stop loader.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BundleKeys.RouteStopListFragment.LAST_SEEN_SCROLL_POS)) {
				mLastSeenScrollPos = savedInstanceState
						.getInt(BundleKeys.RouteStopListFragment.LAST_SEEN_SCROLL_POS);
			}

			if (savedInstanceState.containsKey(BundleKeys.RouteStopListFragment.LAST_SEEN_STOPS)) {
				mStops = savedInstanceState
						.getSparseParcelableArray(BundleKeys.RouteStopListFragment.LAST_SEEN_STOPS);
			}

			if (savedInstanceState.containsKey(BundleKeys.RouteStopListFragment.LAST_SEEN_CURRENT_POSITION)) {
				mCurrentPosition = (LatLng) savedInstanceState
						.getParcelable(BundleKeys.RouteStopListFragment.LAST_SEEN_CURRENT_POSITION);
			}

			if (savedInstanceState.containsKey(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_ID)) {
				mRouteId = savedInstanceState.getInt(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_ID);
			}

			if (savedInstanceState.containsKey(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_COLOR)) {
				mRouteColor = savedInstanceState
						.getString(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_COLOR);
			}

			if (savedInstanceState.containsKey(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_ACTIVE)) {
				mIsRouteActive = savedInstanceState
						.getBoolean(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_ACTIVE);
			}

			if (savedInstanceState.containsKey(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_VEHICLES)) {
				mVehicles = savedInstanceState
						.getParcelableArrayList(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_VEHICLES);
			}

			if (savedInstanceState.containsKey(BundleKeys.RouteStopListFragment.LAST_SEEN_AGENCIES)) {
				mSelectedAgency = savedInstanceState
						.getStringArrayList(BundleKeys.RouteStopListFragment.LAST_SEEN_AGENCIES);
			}

			if (savedInstanceState.containsKey(BundleKeys.RouteStopListFragment.LAST_SEEN_STOP_ARRIVALS)) {
				mArrivalPredictions = savedInstanceState
						.getParcelableArrayList(BundleKeys.RouteStopListFragment.LAST_SEEN_STOP_ARRIVALS);
			}

		} else {

			// On a fresh start the route comes from the activity's intent extras, not from
			// fragment arguments.
			Intent intent = getActivity().getIntent();
			if (intent != null && intent.getExtras() != null) {
				Bundle args = intent.getExtras();
				if (args.containsKey(ArgumentKeys.RouteStopFragment.ROUTE_ID)) {
					mRouteId = args
							.getInt(ArgumentKeys.RouteStopFragment.ROUTE_ID);
				}

				if (args.containsKey(ArgumentKeys.RouteStopFragment.ROUTE_COLOR)) {
					mRouteColor = args
							.getString(ArgumentKeys.RouteStopFragment.ROUTE_COLOR);
				}

			}
			// The stop query uses mRouteId as its where argument, so it is started only when a
			// real route id is present.
			if (mRouteId > -1) {
				getActivity().getSupportLoaderManager().initLoader(STOP_LOADER,
						null, this);
			}

		}
	}

	/**
	 * Scroll position, route id, active flag and color are always written. Stops, agencies and
	 * position are written only when non-null. Vehicles and arrivals are written even when null.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BundleKeys.RouteStopListFragment.LAST_SEEN_SCROLL_POS, mLastSeenScrollPos);
		if (mStops != null) {
			outState.putSparseParcelableArray(BundleKeys.RouteStopListFragment.LAST_SEEN_STOPS, mStops);
		}
		if (mSelectedAgency != null) {
			outState.putStringArrayList(BundleKeys.RouteStopListFragment.LAST_SEEN_AGENCIES, mSelectedAgency);
		}
		if (mCurrentPosition != null) {
			outState.putParcelable(BundleKeys.RouteStopListFragment.LAST_SEEN_CURRENT_POSITION, mCurrentPosition);
		}
		outState.putInt(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_ID, mRouteId);
		outState.putBoolean(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_ACTIVE, mIsRouteActive);
		outState.putString(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_COLOR, mRouteColor);
		outState.putParcelableArrayList(BundleKeys.RouteStopListFragment.LAST_SEEN_ROUTE_VEHICLES, mVehicles);
		outState.putParcelableArrayList(BundleKeys.RouteStopListFragment.LAST_SEEN_STOP_ARRIVALS,
				mArrivalPredictions);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_route_stop_list, container, false);

		// The adapter is given mRouteColor, so the color must already be set, which onCreate does
		// before the view is created.
		mListAdapter = new RouteStopListAdapter(getActivity(),
				R.layout.route_stop_info_item, R.layout.singleline_adapter_header,
				R.layout.loading_list_item, mRouteColor);

		// Set font for older devices
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			mListAdapter.setHeaderTypeFace(fontUtil.getCondensedBoldFontFace());
			mListAdapter.setItemNameTypeFace(fontUtil.getRegularFontFace());
			mListAdapter.setItemDistanceTypeFace(fontUtil
					.getCondensedBoldFontFace());
			mListAdapter.setItemDateUnitTypeFace(fontUtil.getCondensedFontFace());
			mListAdapter.setItemLoadingTypeFace(fontUtil.getLightFontFace());
		}

		if (root != null) {

			// Puts the empty view into its loading state, with text and spinner, until
			// updateLayout replaces it.
			setLoadingMessage((LinearLayout) root
					.findViewById(android.R.id.empty));
			ListView stopList = (ListView) root.findViewById(R.id.stop_list);
			stopList.setEmptyView(root.findViewById(android.R.id.empty));
			stopList.setOnItemClickListener(mListClick);
			// Routes scroll events to onScroll, which records the first visible row.
			stopList.setOnScrollListener(this);

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

				((TextView) root.findViewById(R.id.empty_text))
						.setTypeface(fontUtil.getLightFontFace());

				((TextView) root.findViewById(R.id.service_status))
						.setTypeface(fontUtil.getCondensedBoldFontFace());
			}

			// Set adapter
			stopList.setAdapter(mListAdapter);

			// Make sure fragment is wrapped!
			root.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return root;
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public ArrayList<String> getPreferredAgencies() {
		return mSelectedAgency;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The switch has no cases, so messages sent to this handler do nothing. It is used only
		// for post() and for observer dispatch.
		mUiThreadHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					default:;
				}

			}
		};

		// The first active-route refresh runs at once, because the initial delay is zero.
		startActiveRouteScheduler();

		// Track changes in the stop list
		mStopObserver = new StopObserver(mUiThreadHandle);
		// notifyForDescendants is true, so a change to any URI under the route-stop content URI
		// reaches StopObserver.
		getActivity().getContentResolver().registerContentObserver(
				TransDataContract.RouteStop.CONTENT_URI, true, mStopObserver);


		mActiveRouteObserver = new TaskRunningContentObserver(
				mUiThreadHandle, new Runnable() {
			@Override
			public void run() {
				restartLoader(ACTIVE_ROUTE_LOADER);
			}
		});
		getActivity().getContentResolver().registerContentObserver(
				TransDataContract.ActiveRoute.CONTENT_URI, true, mActiveRouteObserver);


		// Queries the active-route state immediately instead of waiting for a provider change. Its
		// result decides whether tracking starts.
		restartLoader(ACTIVE_ROUTE_LOADER);



	}

	/**
	 * Called from the posted active-route runnable each time the route is found active. Only the
	 * first call after a teardown does any work: it starts vehicle refreshes every 60 seconds and
	 * arrival refreshes every 10 seconds, registers both observers, and loads current data right
	 * away.
	 */
	protected void setupActiveRouteTracking() {
		if (!routeTrackingSet) {
			routeTrackingSet = true;

			startRouteVehicleScheduler();
			startArrivalPredictionsForStop();


			mVehicleStatusObserver = new TaskRunningContentObserver(
					mUiThreadHandle, new Runnable() {
				@Override
				public void run() {
					restartLoader(VEHICLE_STATUS);
				}
			});
			mArrivalObserver = new TaskRunningContentObserver(
					mUiThreadHandle, new Runnable() {
				@Override
				public void run() {
					restartLoader(ARRIVAL_LOADER);
				}
			});

			getActivity().getContentResolver().registerContentObserver(
					TransDataContract.Vehicle.CONTENT_URI, true, mVehicleStatusObserver);
			getActivity().getContentResolver().registerContentObserver(
					TransDataContract.Arrival.CONTENT_URI, true, mArrivalObserver);

			restartLoader(VEHICLE_STATUS);
			restartLoader(ARRIVAL_LOADER);
		}
	}

	/**
	 * Clears the flag first so that a later active result can set tracking up again. Each future
	 * is cancelled with interruption before its executor shuts down, and the scheduler fields are
	 * nulled so the start methods will create new ones. The null and getActivity checks let this
	 * run when nothing was set up or after detach.
	 */
	protected void tearDownActiveRouteTracking() {
		routeTrackingSet = false;

		if (mVehicleRouteScheduler != null) {
			mVehicleRouteTask.cancel(true);
			mVehicleRouteScheduler.shutdown();
			mVehicleRouteScheduler = null;
		}

		if (getActivity() != null) {
			if (mVehicleStatusObserver != null)
				getActivity().getContentResolver().unregisterContentObserver(
					mVehicleStatusObserver);
			if (mArrivalObserver != null)
				getActivity().getContentResolver().unregisterContentObserver(
					mArrivalObserver);
		}

		if (mArrivalPredictionScheduler != null) {
			mArrivalPredictionTask.cancel(true);
			mArrivalPredictionScheduler.shutdown();
			mArrivalPredictionScheduler = null;
		}
	}

	/**
	 * Undoes what onResume and setupActiveRouteTracking started. onResume creates fresh schedulers
	 * and observers, so each resume is matched by this pause.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (mActiveRouteScheduler != null) {
			mActiveRouteTask.cancel(true);
			mActiveRouteScheduler.shutdown();
			mActiveRouteScheduler = null;
		}

		tearDownActiveRouteTracking();

		getActivity().getContentResolver().unregisterContentObserver(
				mStopObserver);
		getActivity().getContentResolver().unregisterContentObserver(
				mActiveRouteObserver);

	}

	public void onDestroy() {
		super.onDestroy();

		// The loaders were created through the activity's LoaderManager and are destroyed there.
		getActivity().getSupportLoaderManager().destroyLoader(STOP_LOADER);
		getActivity().getSupportLoaderManager().destroyLoader(ACTIVE_ROUTE_LOADER);
		getActivity().getSupportLoaderManager().destroyLoader(VEHICLE_STATUS);
		getActivity().getSupportLoaderManager().destroyLoader(ARRIVAL_LOADER);

	}

	/**
	 * Reloads the stop list whenever route-stop data changes, putting the empty view back into its
	 * loading state first.
	 */
	class StopObserver extends ContentObserver {
		public StopObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			onChange(selfChange, null);
			updateStop();
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			updateStop();
		}

		protected void updateStop() {

			// Looks up the empty view in the activity's view hierarchy, not in the fragment's
			// root.
			setLoadingMessage((LinearLayout) getActivity().findViewById(
					android.R.id.empty));
			restartLoader(STOP_LOADER);

		}

	}

	// Layout
	protected void updateLayout() {
		// Rebuilds the visible list from the shared fields. It is called on the UI handler after
		// loads and directly from setCurrentPosition, and does nothing once the fragment is
		// detached.
		if (getActivity() != null) {

			// Waits for at least one active-route result, so the default active value never
			// decides the banner on its own.
			if (mHasCheckedActiveStatus) {
				// Service status
				getActivity().findViewById(R.id.service_status).setVisibility(
						(mIsRouteActive ? View.GONE : View.VISIBLE));
				getActivity().findViewById(R.id.service_status_divider)
						.setVisibility(
								(mIsRouteActive ? View.GONE : View.VISIBLE));

			}

			if (mStops != null && mStops.size() > 0) {
				ListView stopList = (ListView) getActivity().findViewById(
						R.id.stop_list);
				// Rows are built only when the cache is null. The vehicle and arrival passes below
				// then update the cached rows in place on every call.
				if (mListItems == null) {
					mListItems = new ArrayList<RouteStopListAdapterItem>();

					int stopSize = mStops.size();
					for (int i = 0; i < stopSize; i++) {
						Stop stop = mStops.get(i);
						// -1 marks an unknown distance when no position is known.
						float rawDistance = -1.0f;
						String displayDistance = null;
						String displayDistanceLabel = null;
						if (mCurrentPosition != null) {

							// Get distance
							Pair<Float, ArrayList<String>> distanceInfo;
							// Returns the raw distance first, then a list whose element 0 is the
							// display value and element 1 its unit label.
							distanceInfo = DistanceUnitHelper.getDistanceAndLabel(getActivity(), mCurrentPosition, stop.getPosition());
							rawDistance = distanceInfo.first;
							displayDistance = distanceInfo.second.get(0);
							displayDistanceLabel = distanceInfo.second.get(1);
						} else {
							rawDistance = (locationPreference.isEnabled() ? -1.0f
									: -1.0f);
						}

						// Each row starts with vehicle id 0 (no vehicle) and no arrivals. The
						// passes below fill these in.
						RouteStopListAdapterItem item = new RouteStopListAdapterItem(
								stop.getStopId(), rawDistance, displayDistance,
								displayDistanceLabel, stop.getName(), 0, null);

						mListItems.add(item);
					}
				}

				// For each vehicle, a row receives that vehicle's id when its current or last
				// known stop matches the row. A row still holding that id elsewhere is reset to 0.
				// Example: vehicle 7 moves from stop 12 to stop 13, so row 12 goes from 7 to 0 and
				// row 13 becomes 7. When two vehicles share a stop, the later one in mVehicles
				// wins.
				if (mListItems != null && mListItems.size() > 0
						&& mVehicles != null && mVehicles.size() > 0) {
					for (Vehicle vehicle : mVehicles) {
						for (RouteStopListAdapterItem item : mListItems) {
							if (item.getStopId() == vehicle.getCurrentStopId()
									|| item.getStopId() == vehicle
									.getLastKnownStopId()) {
								item.setVehicleIdAtStop(vehicle.getVehicleId());
							} else {
								if (item.getVehicleIdAtStop() == vehicle
										.getVehicleId()) {
									item.setVehicleIdAtStop(0);
								}
							}
						}
					}

				} else if (mListItems != null) {
					// Without vehicle data, every row's vehicle marker is reset to 0.
					for (RouteStopListAdapterItem item : mListItems) {
						item.setVehicleIdAtStop(0);
					}
				}

				// Update next arrival times
				if (mListItems != null && mListItems.size() > 0
						&& mArrivalPredictions != null
						&& mArrivalPredictions.size() > 0) {
					Date now = new Date();

					for (RouteStopListAdapterItem item : mListItems) {
						ArrayList<Long> arrivalTimes = new ArrayList<Long>();
						for (ArrivalPrediction prediction : mArrivalPredictions) {
							if (item.getStopId() == prediction.getStopId()) {
								// The timestamp is in seconds and is scaled to milliseconds.
								// Integer division truncates toward zero. Example: 150 s ahead
								// gives 2, 30 s ahead or 30 s past gives 0, 90 s past gives -1,
								// and 130 s past gives -2, which is dropped below.
								long arrivalTime = (prediction.getTimestamp() * 1000 - now
										.getTime()) / (60 * 1000);

								// Display -1, 0, or positive
								if (arrivalTime >= -1) {
									arrivalTimes.add(arrivalTime);
								}
							}
						}

						// Times are sorted ascending and at most the first three are shown: -1
						// becomes the "arrived" text, 0 the "less than a minute" text, and any
						// other value "N" plus the minute label.
						if (arrivalTimes.size() > 0) {
							int predictionCount = arrivalTimes.size();
							Collections.sort(arrivalTimes);
							predictionCount = predictionCount >= 3 ? 3
									: predictionCount;
							ArrayList<String> predictionDisplays = new ArrayList<String>();
							for (int i = 0; i < predictionCount; i++) {
								long predictionValue = arrivalTimes.get(i);
								String predictionRow;
								if (predictionValue == -1) {
									predictionRow = getString(R.string.arrival_prediction_arrived);
								} else if (predictionValue == 0) {
									predictionRow = getString(R.string.arrival_prediction_less_than_a_min);
								} else {
									predictionRow = String.format("%d",
											arrivalTimes.get(i))
											+ " "
											+ getString(R.string.arrival_predictions_min_label);
								}

								predictionDisplays.add(predictionRow);

							}

							item.setNextArrivals(predictionDisplays);
						} else {
							// Clears any earlier arrival texts on this row when it has no
							// prediction of -1 or later.
							item.setNextArrivals(null);
						}
					}

				} else if (mListItems != null) {
					for (RouteStopListAdapterItem item : mListItems) {
						item.setNextArrivals(null);
					}
				}

				// The adapter is refilled from scratch on each call, in cached row order.
				mListAdapter.clear();
				for (RouteStopListAdapterItem item : mListItems) {
					mListAdapter.addItem(item);
				}

				mListAdapter.notifyDataSetChanged();
				// Restores the saved scroll once. mScrollRestored is set after the first populated
				// layout even when no position was saved, so later updates never move the list.
				if (!mScrollRestored && mLastSeenScrollPos >= 0) {
					stopList.setSelection(mLastSeenScrollPos);
					mLastSeenScrollPos = -1;
				}
				mScrollRestored = true;

			} else if (mHasCheckedStopFeed && mStops == null) {

				((TextView) getActivity().findViewById(R.id.empty_text))
						.setText(getString(R.string.stop_list_no_results));

				// Only reached once the stop feed has been checked and no stops are held. It
				// replaces the loading spinner with the no-results text.
				getActivity().findViewById(R.id.progressBar).setVisibility(
						View.GONE);

			}

		}
	}

	/**
	 * All four queries filter on route_id = mRouteId and differ only in URI, projection and sort.
	 * The stop query uses the route-stop join URI with qualified columns and sorts by "ordering"
	 * to keep the route's stop sequence.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Uri uri = null;
		String sort = null;
		String[] projection = null;
		String where = null;
		String[] whereArgs = null;
		switch (id) {
			case STOP_LOADER:

				uri = TransDataContract.RouteStop.buildRouteStopStopsUri();
				sort = "ordering";
				projection = new String[] { "stop.stop_id", "stop._id",
						"description", "code", "location_type", "name",
						"parent_station_id", "url", "position_lat",
						"position_lng" };

				where = "route_id = ?";
				whereArgs = new String[] { String.valueOf(mRouteId) };

				break;
			case ACTIVE_ROUTE_LOADER:
				uri = TransDataContract.ActiveRoute.CONTENT_URI;
				sort = "active_routes._id COLLATE LOCALIZED ASC";
				projection = TransDataContract.ActiveRoute.ActiveRouteProjections.PROJECTION_LIST;

				where = "route_id = ?";
				whereArgs = new String[] { String.valueOf(mRouteId) };

				break;
			case VEHICLE_STATUS:

				uri = TransDataContract.Vehicle.CONTENT_URI;
				sort = "vehicle._id COLLATE LOCALIZED ASC";
				projection = TransDataContract.Vehicle.VehicleProjections.PROJECTION_LIST;

				where = "route_id = ?";
				whereArgs = new String[] { String.valueOf(mRouteId) };

				break;
			case ARRIVAL_LOADER:

				uri = TransDataContract.Arrival.CONTENT_URI;
				sort = "arrival._id COLLATE LOCALIZED ASC";
				projection = TransDataContract.Arrival.ArrivalProjections.PROJECTION_LIST;

				where = "route_id = ?";
				whereArgs = new String[] { String.valueOf(mRouteId) };

				break;

		}
		CursorLoader loader = null;
		// Returns null when the fragment is detached.
		if (getActivity() != null) {
			loader = new CursorLoader(getActivity().getApplicationContext(),
					uri, projection, where, whereArgs, sort);
		}
		return loader;
	}

	/**
	 * Null or closed cursors are ignored. Each branch copies the rows into model objects through
	 * their cursor constructors and then posts updateLayout to the UI handler.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
		final int mLoaderId = cursorLoader.getId();
		if (data != null && !data.isClosed()) {
			switch (mLoaderId) {
				case STOP_LOADER:
					// An empty result keeps the previous stops and cached rows. A non-empty one
					// replaces both. Example: three rows give keys 0, 1 and 2.
					if (data.getCount() > 0) {

						mListItems = null;
						mStops = new SparseArray<Stop>();
						data.moveToFirst();
						do {
							Stop stop = new Stop(data);
							mStops.put(mStops.size(), stop);
						} while (data.moveToNext());
					}
					if (getActivity() != null) {
						mUiThreadHandle.post(new Runnable() {
							@Override
							public void run() {
								updateLayout();
							}
						});

					}
					break;
				case ACTIVE_ROUTE_LOADER:
					Log.d(TAG, "Got active route result");
					mHasCheckedActiveStatus = true;
					boolean routeFound = false;
					// The route counts as active if any row's route_id equals mRouteId. No rows,
					// or no match, marks it inactive.
					if (data.getCount() > 0) {
						data.moveToFirst();
						do {
							if (data.getInt(data
									.getColumnIndex("route_id")) == mRouteId) {
								mIsRouteActive = true;
								routeFound = true;
								Log.d(TAG, "route active result");
								break;
							}
						} while (data.moveToNext());
					}

					if (!routeFound) {
						mIsRouteActive = false;
					}

					// Update route to active or inactive
					if (mUiThreadHandle != null && getActivity() != null) {
						// Setup or teardown and the layout update run together on the handler.
						// Repeated active results are absorbed by the routeTrackingSet guard.
						mUiThreadHandle.post(new Runnable() {
							@Override
							public void run() {
								if (mIsRouteActive) {
									setupActiveRouteTracking();
								} else {
									tearDownActiveRouteTracking();
								}
								updateLayout();
							}
						});
					}
					break;
				case VEHICLE_STATUS:
					if (data.getCount() > 0) {
						// The list is reused and cleared before refilling, so vehicles missing
						// from the new result drop out. An empty result leaves it empty but
						// non-null, which updateLayout treats the same as having no vehicles.
						if (mVehicles == null) {
							mVehicles = new ArrayList<Vehicle>();
						} else {
							mVehicles.clear();
						}

						data.moveToFirst();
						do {
							mVehicles.add(new Vehicle(data));

						} while (data.moveToNext());

					} else {
						if (mVehicles != null) {
							mVehicles.clear();
						}

					}
					if (mUiThreadHandle != null) {
						mUiThreadHandle.post(new Runnable() {
							@Override
							public void run() {
								updateLayout();
							}
						});
					}
					break;
				case ARRIVAL_LOADER:
					if (data.getCount() > 0) {
						// An empty result sets the field to null, which makes updateLayout clear
						// the existing arrival texts.
						mArrivalPredictions = new ArrayList<ArrivalPrediction>();
						data.moveToFirst();
						do {
							mArrivalPredictions
									.add(new ArrivalPrediction(data));
						} while (data.moveToNext());
					} else {
						mArrivalPredictions = null;
					}

					if (mUiThreadHandle != null) {
						mUiThreadHandle.post(new Runnable() {
							@Override
							public void run() {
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
		// The fields keep their last loaded values when a loader is reset.
		final int mLoaderId = cursorLoader.getId();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Not used
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// This value is saved in onSaveInstanceState and restored once by updateLayout.
		mLastSeenScrollPos = firstVisibleItem;
	}

	/**
	 * Fixed delay means each gap of three minutes is counted from the end of one run. The task
	 * runs on the executor's own thread, not the UI thread.
	 */
	protected void startActiveRouteScheduler() {
		if (mActiveRouteScheduler == null) {
			mActiveRouteScheduler = Executors
					.newSingleThreadScheduledExecutor();
			mActiveRouteTask = mActiveRouteScheduler.scheduleWithFixedDelay(
					new Runnable() {
						@Override
						public void run() {
							refreshActiveRoutes();
						}
					}, 0, 3, TimeUnit.MINUTES);

		}
	}

	protected void startRouteVehicleScheduler() {
		if (mVehicleRouteScheduler == null) {
			mVehicleRouteScheduler = Executors
					.newSingleThreadScheduledExecutor();
			// Refreshes vehicle positions every 60 seconds, starting immediately.
			mVehicleRouteTask = mVehicleRouteScheduler.scheduleWithFixedDelay(
					new Runnable() {
						@Override
						public void run() {
							refreshVehicleStatus();
						}
					}, 0, 60, TimeUnit.SECONDS);

		}
	}

	protected void startArrivalPredictionsForStop() {
		if (mArrivalPredictionScheduler == null) {
			mArrivalPredictionScheduler = Executors
					.newSingleThreadScheduledExecutor();
			// Refreshes arrival predictions every 10 seconds, starting immediately.
			mArrivalPredictionTask = mArrivalPredictionScheduler
					.scheduleWithFixedDelay(new Runnable() {
						@Override
						public void run() {
							refreshArrivalPredictions();
						}
					}, 0, 10, TimeUnit.SECONDS);

		}
	}

	/**
	 * Runs on the scheduler thread and asks the rider service to refresh only this route. Changes
	 * under the vehicle URI then reach mVehicleStatusObserver, which reloads VEHICLE_STATUS.
	 */
	protected void refreshVehicleStatus() {
		ArrayList<Integer> routeList = new ArrayList<Integer>();
		routeList.add(mRouteId);

		Intent riderService = RiderServiceHelper.getRefreshVehicleStatusIntent(
				getActivity(), routeList);

		getActivity().startService(riderService);

	}

	/**
	 * Runs on the scheduler thread. Changes under the arrival URI reach mArrivalObserver, which
	 * reloads ARRIVAL_LOADER.
	 */
	protected void refreshArrivalPredictions() {
		Intent riderService = RiderServiceHelper
				.getRefreshRouteArrivalPredictionIntent(getActivity(), mRouteId);

		getActivity().startService(riderService);
	}

	/**
	 * Refreshes active routes for all routes, not only this one. The active-route loader then
	 * filters by mRouteId.
	 */
	protected void refreshActiveRoutes() {
		Intent riderService = RiderServiceHelper
				.getRefreshActiveRouteIntent(getActivity());
		getActivity().startService(riderService);
	}

	public LatLng getCurrentPosition() {
		return mCurrentPosition;
	}

	/**
	 * The first position is always accepted. After that, a move counts only when distanceBetween
	 * reports more than 66 meters. Example: 40 m is ignored, while 70 m replaces the position,
	 * clears the cached rows and rebuilds the layout with new distances.
	 */
	public void setCurrentPosition(LatLng mCurrentPosition) {
		float[] distance = new float[2];
		if (this.mCurrentPosition != null) {
			Location.distanceBetween(this.mCurrentPosition.latitude,
					this.mCurrentPosition.longitude, mCurrentPosition.latitude,
					mCurrentPosition.longitude, distance);
		}

		if (this.mCurrentPosition == null || distance[0] > 66.0f) {
			this.mCurrentPosition = mCurrentPosition;
			mListItems = null;
			updateLayout();
		}
	}

	/**
	 * Restarting, unlike initLoader, builds a new query with the current mRouteId. It does nothing
	 * while the fragment is detached.
	 */
	protected void restartLoader(int type) {
		if (getActivity() != null) {
			getActivity().getSupportLoaderManager().restartLoader(type, null,
					this);
		}
	}

	/**
	 * Expects a view group that contains both the empty_text view and the progressBar view.
	 */
	protected void setLoadingMessage(ViewGroup emptyView) {
		TextView emptyDisplay = (TextView) emptyView
				.findViewById(R.id.empty_text);
		emptyDisplay.setText(getString(R.string.stop_list_loading_results));

		emptyView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

}
