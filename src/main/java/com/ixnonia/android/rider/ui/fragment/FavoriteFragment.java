/*
 * Shows the user's saved route-and-stop favorites, each with up to three upcoming arrival times,
 * and lets rows be selected and deleted from a contextual action bar. Data arrives through a chain
 * of cursor loaders: the favorite query, optionally filtered by preferred agencies, finishes and
 * restarts the route, stop, arrival and active-route loaders, whose selections are built from the
 * favorites' ids. Each result is stored in a field, and updateLayout builds the list adapter once
 * routes, stops, favorites and the active-route check are all present. While resumed, two
 * single-thread schedulers ask the rider service for fresh arrivals every 10 seconds and active
 * routes every 3 minutes, and content observers restart the matching loaders when the provider
 * changes. All of this is started in onResume and torn down in onPause, and most fields survive
 * recreation through the saved-instance bundle.
 */
package com.ixnonia.android.rider.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.FavoriteAdapterItem;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;
import com.ixnonia.android.rider.ui.adapter.FavoriteAdapter;
import com.ixnonia.android.rider.util.ActivityHelper;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.rider.util.TaskRunningContentObserver;
import com.ixnonia.android.rider.util.ToastUtil;
import com.ixnonia.android.transdata.model.ArrivalPrediction;
import com.ixnonia.android.transdata.model.Favorite;
import com.ixnonia.android.transdata.model.Route;
import com.ixnonia.android.transdata.model.Stop;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class FavoriteFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ActionMode.Callback, AbsListView.OnScrollListener {

    public static final String TAG = FavoriteFragment.class.getSimpleName();

    /* UI Mode Keys */
    protected static final int VIEW_MODE = 0;
    protected static final int EDIT_MODE = VIEW_MODE + 1;

    /**
     * Toggled by the edit button; EDIT_MODE opens the contextual action bar and
     * onDestroyActionMode puts it back to VIEW_MODE.
     */
    protected int uiMode = VIEW_MODE;

    /**
     * Loader ids passed to the support LoaderManager; onCreateLoader and onLoadFinished switch on
     * them.
     */
    protected static final int FAVORITE_LOADER = 100;
    protected static final int ROUTES_LOADER = FAVORITE_LOADER + 1;
    protected static final int STOP_LOADER = ROUTES_LOADER + 1;
    protected static final int ARRIVAL_LOADER = STOP_LOADER + 1;
    protected static final int ACTIVE_ROUTE_LOADER = ARRIVAL_LOADER + 1;

    protected ArrayList<Favorite> mFavorites = null;
    /**
     * Keyed by insertion index, 0 to size-1, so updateLayout can walk them with get(j) as though
     * they were lists.
     */
    protected SparseArray<Stop> mStops = null;
    protected SparseArray<Route> mRoutes = null;
    protected SparseArray<ArrivalPrediction> mArrivals = null;
    /**
     * Route ids from the active-route query; updateLayout uses them to flag each favorite whose
     * route is active.
     */
    protected ArrayList<Integer> mActiveRoutes = null;

    protected ArrayList<String> mPreferredAgencies = null;

    /**
     * Must be true before updateLayout builds the list, so the adapter is never built without the
     * active-route flags.
     */
    protected boolean mHasCheckedActiveRoutes = false;

    /**
     * Favorite ids picked in the contextual action bar; kept across recreation and used to restore
     * each row's selected state.
     */
    protected ArrayList<Integer> mSelectedFavoriteIds = new ArrayList<Integer>();

    protected boolean mContextualActionbarOpen = false;

    /** Handle to the contextual action mode */
    protected ActionMode mContextMenu;

    @Inject ToastUtil toastUtil;
    @Inject FontUtil fontUtil;
    @Inject
    ActivityHelper activityHelper;
    /**
     * Created in onResume and used to post loader follow-ups onto the UI thread, and to drive the
     * content observers.
     */
    Handler mUiThreadHandle;

    protected AdapterView.OnItemClickListener mListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
            // Only rows whose view type is 1 are treated as FavoriteAdapterItem; taps on rows of
            // any other type do nothing.
            int itemModelType = mListAdapter.getItemViewType(position);
            if (itemModelType == 1) {
                FavoriteAdapterItem item = (FavoriteAdapterItem) mListAdapter.getItem(position);
                // While the action bar is open a tap toggles selection instead of opening the
                // route screen.
                if (mContextualActionbarOpen) {
                    selectFavorite(item.getFavoriteId());
                    toggleListRow(item);
                } else if (item != null) {
                    final Intent routeAction = new Intent(Intent.ACTION_VIEW, TransDataContract.Route.buildRouteUri(String.valueOf(item.getRouteId())));
                    // A short name of "10" and a long name of "Main St" give "10 : Main St"; an
                    // empty short name leaves only the long name.
                    String displayName = (item.getRouteShortName().length() > 0 ? item.getRouteShortName() + " : " : "") + item.getRouteLongName();
                    routeAction.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_NAME, displayName);
                    routeAction.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID, item.getRouteId());
                    routeAction.putExtra(ArgumentKeys.RouteDetailActivity.STOP_ID, item.getStopId());
                    // The two addFlags calls OR their bits into the intent, so all the listed
                    // flags end up set together.
                    routeAction.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED //
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    routeAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP //
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    ((LegacyBaseActivity) getActivity()).startActivity(routeAction);
                }
            }
        }
    };

    protected FavoriteAdapter mListAdapter = null;
    /**
     * First visible list position; -1 means no position is waiting to be restored.
     */
    protected int mScrollHeight = -1;
    /**
     * Set once the favorite query has returned; updateLayout uses it to tell "no favorites" apart
     * from "still loading".
     */
    protected boolean mHasCheckedFavorites = false;
    /**
     * Ensures an empty arrival query triggers at most one service refresh per fragment instance;
     * this flag is not saved.
     */
    protected boolean mHasCheckedArrivals = false;

    /**
     * Non-null only while the active-route refresh is running; stopActiveRouteScheduler clears it.
     */
    protected ScheduledExecutorService mActiveRouteScheduler = null;
    protected ScheduledFuture mActiveRouteTask = null;
    /**
     * Registered in onResume and unregistered in onPause, so provider changes restart loaders only
     * while the fragment is resumed.
     */
    protected TaskRunningContentObserver mArrivalObserver = null;
    protected TaskRunningContentObserver mActiveRouteObserver = null;

    protected TextView mEditButtonAction = null;
    protected MenuItem mEditButtonMenu = null;

    /**
     * Once true, updateLayout skips rebuilding the adapter; arrival results, active-route changes
     * and deletions reset it so the list is rebuilt.
     */
    protected boolean mIsFavoriteListLoaded = false;

    ScheduledExecutorService mScheduler = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the last loaded data and UI state so the list can be drawn before the loaders
        // report again; each key is read only when present, so missing entries keep the field
        // defaults.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_FAVORITES)) {
                mFavorites = savedInstanceState.getParcelableArrayList(BundleKeys.FavoriteFragment.LAST_SEEN_FAVORITES);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_STOPS)) {
                mStops = savedInstanceState.getSparseParcelableArray(BundleKeys.FavoriteFragment.LAST_SEEN_STOPS);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_ROUTES)) {
                mRoutes = savedInstanceState.getSparseParcelableArray(BundleKeys.FavoriteFragment.LAST_SEEN_ROUTES);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_SCROLL_POS)) {
                mScrollHeight = savedInstanceState.getInt(BundleKeys.FavoriteFragment.LAST_SEEN_SCROLL_POS);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_UI_MODE)) {
                uiMode = savedInstanceState.getInt(BundleKeys.FavoriteFragment.LAST_SEEN_UI_MODE);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_CHECKED_FAVORITES)) {
                mHasCheckedFavorites = savedInstanceState.getBoolean(BundleKeys.FavoriteFragment.LAST_SEEN_CHECKED_FAVORITES);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_ARRIVAL_PREDICTIONS)) {
                mArrivals = savedInstanceState.getSparseParcelableArray(BundleKeys.FavoriteFragment.LAST_SEEN_ARRIVAL_PREDICTIONS);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_ACTIVE_FAVORITES)) {
                mActiveRoutes = savedInstanceState.getIntegerArrayList(BundleKeys.FavoriteFragment.LAST_SEEN_ACTIVE_FAVORITES);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_SELECTED_IDS)) {
                // Replaces the default empty list; onSaveInstanceState always writes this key, so
                // after a restore it is the saved list.
                mSelectedFavoriteIds = savedInstanceState.getIntegerArrayList(BundleKeys.FavoriteFragment.LAST_SEEN_SELECTED_IDS);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_CONTEXTUAL_ACTIONBAR_OPEN)) {
                mContextualActionbarOpen = savedInstanceState.getBoolean(BundleKeys.FavoriteFragment.LAST_SEEN_CONTEXTUAL_ACTIONBAR_OPEN);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_ACTIVE_ROUTES_LOADED)) {
                mHasCheckedActiveRoutes = savedInstanceState.getBoolean(BundleKeys.FavoriteFragment.LAST_SEEN_ACTIVE_ROUTES_LOADED);
            }

            if (savedInstanceState.containsKey(BundleKeys.FavoriteFragment.LAST_SEEN_PREFERRED_AGENCIES)) {
                mPreferredAgencies = savedInstanceState.getStringArrayList(BundleKeys.FavoriteFragment.LAST_SEEN_PREFERRED_AGENCIES);
            }
        }

        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_favorites, container, false);

        if (root != null) {
            ViewGroup mEmptyView = (LinearLayout) root.findViewById(android.R.id.empty);
            // Shows the loading text and spinner until updateLayout replaces them with a result or
            // a "no results" message.
            setLoadingMessage(mEmptyView);
            final ListView favoriteList = (ListView) root.findViewById(R.id.favorite_list);
            // Selection is tracked in mSelectedFavoriteIds and the items' own flags, not by the
            // ListView's choice mode.
            favoriteList.setChoiceMode(ListView.CHOICE_MODE_NONE);
            favoriteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    final FavoriteAdapterItem item = (FavoriteAdapterItem) adapterView.getAdapter().getItem(position);

                    // A long press opens the action bar if it is closed, then toggles the pressed
                    // row like a tap in selection mode.
                    if (!mContextualActionbarOpen) {
                        openContextMenu();
                    }

                    selectFavorite(item.getFavoriteId());
                    toggleListRow(item);

                    return true;
                }
            });

            // The ListView shows the empty view while it has no adapter or the adapter is empty.
            favoriteList.setEmptyView(root.findViewById(android.R.id.empty));
            favoriteList.setOnItemClickListener(mListClick);
            favoriteList.setOnScrollListener(this);

            // Sets the custom light typeface only on API level 15 and lower.
            if (Build.VERSION.SDK_INT <= 15 /* Android 4.0.3 */) {
                ((TextView) root.findViewById(R.id.empty_text)).setTypeface(fontUtil.getLightFontFace());
            }

            root.setLayoutParams(new ViewGroup.LayoutParams( //
                    ViewGroup.LayoutParams.MATCH_PARENT, //
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch has no cases, so messages sent here fall through to the base Handler; the
        // handler is used for posting Runnables.
        mUiThreadHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                }
            }
        };

        mScheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run starts at once and later runs follow 10 seconds after each one finishes;
        // it asks for arrivals only when there is at least one favorite.
        mScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (mFavorites != null && mFavorites.size() > 0) {
                    refreshArrivalPredictions();
                }
            }
        }, 0, 10, TimeUnit.SECONDS);

        // Starts the 3-minute active-route refresh unless it is already running.
        startActiveRouteScheduler();

        // When arrival rows change, the empty view returns to its loading state and the arrival
        // loader is queried again.
        mArrivalObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    final ViewGroup emptyView = (LinearLayout) getActivity().findViewById(android.R.id.empty);
                    if (emptyView != null) {
                        setLoadingMessage(emptyView);
                    }
                    restartLoader(ARRIVAL_LOADER);
                }
            }
        });

        // true also reports changes on URIs below the arrival content URI.
        getActivity().getContentResolver().registerContentObserver(TransDataContract.Arrival.CONTENT_URI, true, mArrivalObserver);

        mActiveRouteObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {
            @Override
            public void run() {
                // Both flags are reset so updateLayout waits for the new active-route result and
                // then rebuilds the list.
                mIsFavoriteListLoaded = false;
                mHasCheckedActiveRoutes = false;
                restartLoader(ACTIVE_ROUTE_LOADER);
            }
        });

        getActivity().getContentResolver().registerContentObserver(TransDataContract.ActiveRoute.CONTENT_URI, true, mActiveRouteObserver);

        // Draws from any data restored in onCreate or left over from before the pause.
        updateLayout();

        // Reopens the action bar if it was open before recreation.
        if (mContextualActionbarOpen) {
            ((LegacyBaseActivity) getActivity()).startSupportActionMode(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The edit item in this menu is wired up in onPrepareOptionsMenu.
        inflater.inflate(R.menu.favorite_menu, menu);
    }

    /**
     * Asks the rider service to refresh active routes; the result reaches this fragment through
     * mActiveRouteObserver.
     */
    protected void refreshActiveRoutes() {
        Intent riderService = RiderServiceHelper.getRefreshActiveRouteIntent(getActivity().getApplicationContext());
        getActivity().getApplicationContext().startService(riderService);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The edit item uses a TextView as its action view, so clicks are handled on that view
        // rather than through onOptionsItemSelected.
        mEditButtonMenu = menu.findItem(R.id.edit);

        if (mEditButtonMenu != null) {
            mEditButtonAction = (TextView) MenuItemCompat.getActionView(mEditButtonMenu);

            if (Build.VERSION.SDK_INT <= 15 /* Android 4.0.3 */) {
                mEditButtonAction.setTypeface(fontUtil.getLightFontFace());
            }

            mEditButtonAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Flips between the two modes: entering edit opens the action bar and leaving
                    // it closes the bar.
                    uiMode = uiMode == VIEW_MODE ? EDIT_MODE : VIEW_MODE;
                    if (uiMode == EDIT_MODE) {
                        openContextMenu();
                    } else {
                        closeContextMenu();
                    }

                    updateMenuState();
                }
            });

            // Hides the edit item until there is at least one favorite.
            updateMenuState();
        }
    }

    /**
     * The edit item is shown only with a non-empty favorite list and hidden otherwise; it does
     * nothing before the menu has been prepared.
     */
    protected void updateMenuState() {
        if (mFavorites != null && mFavorites.size() > 0 && mEditButtonMenu != null) {
            mEditButtonMenu.setVisible(true);
        } else if (mEditButtonMenu != null) {
            mEditButtonMenu.setVisible(false);
        }
    }

    /**
     * Does nothing until every piece of data has arrived; callers can run it after each loader
     * result, and only the first complete call builds the list.
     */
    protected void updateLayout() {
        updateMenuState();

        // Builds the adapter only when it is not yet built, routes, favorites and stops are all
        // non-empty, the active-route query has returned, and the fragment is attached.
        if (!mIsFavoriteListLoaded && mRoutes != null && mRoutes.size() > 0 && mFavorites != null && mFavorites.size() > 0 //
                && mStops != null && mStops.size() > 0 && mHasCheckedActiveRoutes
                && getActivity() != null) {
            mListAdapter = new FavoriteAdapter(getActivity().getApplicationContext(), R.layout.favorite_item, R.layout.singleline_adapter_header, R.layout.loading_list_item, ((LegacyBaseActivity) getActivity()).getDpiScaleFactor());

            if (Build.VERSION.SDK_INT <= 15 /* Android 4.0.3 */) {
                mListAdapter.setHeaderTypeFace(fontUtil.getCondensedBoldFontFace());
                mListAdapter.setItemCondensedBoldTypeFace(fontUtil.getCondensedBoldFontFace());
                mListAdapter.setItemRegularBoldTypeFace(fontUtil.getRegularBoldFontFace());
                mListAdapter.setItemRegularTypeFace(fontUtil.getRegularFontFace());
                mListAdapter.setLoadingTypeFace(fontUtil.getLightFontFace());
            }

            final ListView favoriteList = (ListView) getActivity().findViewById(R.id.favorite_list);

            // Arrivals may still be missing, in which case rows are built with no prediction text.
            int favoriteSize = mFavorites.size();
            int routeSize = mRoutes.size();
            int stopSize = mStops.size();
            int predictionSize = 0;
            if (mArrivals != null) {
                predictionSize = mArrivals.size();
            }

            // Each favorite is joined to its route, stop and arrivals by linear search; the first
            // matching route and stop win.
            for (int i = 0; i < favoriteSize; i++) {
                Favorite favorite = mFavorites.get(i);
                String longName = null;
                String shortName = null;
                String stopName = null;
                String routeColor = null;
                String prediction = null;
                int routeId = -1;
                int stopId = -1;

                // With no matching route, the names stay null, routeId stays -1 and the colour
                // falls back to black below.
                for (int j = 0; j < routeSize; j++) {
                    if (mRoutes.get(j).getRouteId() == favorite.getRouteId()) {
                        longName = mRoutes.get(j).getLongName();
                        shortName = mRoutes.get(j).getShortName();
                        routeColor = mRoutes.get(j).getColor();
                        routeId = mRoutes.get(j).getRouteId();
                        break;
                    }
                }

                for (int j = 0; j < stopSize; j++) {
                    if (mStops.get(j).getStopId() == favorite.getStopId()) {
                        stopName = mStops.get(j).getName();
                        stopId = mStops.get(j).getStopId();
                        break;
                    }
                }

                // Arrivals are matched on both stop id and route id, so a stop served by several
                // routes only shows its own route's times.
                if (predictionSize > 0) {
                    Date now = new Date();
                    ArrayList<Long> predictions = new ArrayList<Long>();
                    for (int j = 0; j < predictionSize; j++) {
                        if (mArrivals.get(j).getStopId() == favorite.getStopId() //
                             && mArrivals.get(j).getRouteId() == favorite.getRouteId()) {
                            // The timestamp is in seconds and is converted to whole minutes from
                            // now, truncated toward zero: 90 s ahead gives 1, 30 s either way
                            // gives 0, and 60 to 119 s in the past gives -1.
                            long arrivalTime = (mArrivals.get(j).getTimestamp() * 1000 - now.getTime()) / DateUtils.MINUTE_IN_MILLIS;
                            // Arrivals more than a minute in the past, -2 and below, are dropped.
                            if(arrivalTime >= -1) predictions.add(arrivalTime);
                        }
                    }
                    int predictionCount = predictions.size();
                    if (predictionCount > 0) {
                        Collections.sort(predictions);
                        // Keeps at most the three soonest; for example [7, 2, 12, 0] sorts to [0,
                        // 2, 7, 12] and shows 0, 2 and 7.
                        predictionCount = predictionCount >= 3 ? 3 : predictionCount;

                        for (int j = 0; j < predictionCount; j++) {
                        	long predictionValue = predictions.get(j);
                        	String predictionRow;
                        	// -1 shows the "arriving" text, 0 the "less than a minute" text, and
                        	// other values are zero-padded, so 5 shows "05" followed by the
                        	// minutes label.
                        	if(predictionValue == -1) predictionRow = getActivity().getString(R.string.arrival_prediction_arriving);
                        	else if(predictionValue == 0) predictionRow = getActivity().getString(R.string.arrival_prediction_less_than_a_min);
                        	else predictionRow = String.format("%02d", predictions.get(j)) + " " + getActivity().getString(R.string.arrival_predictions_min_label);
                        	// Rows are joined with newlines, so one favorite can show up to three
                        	// lines.
                        	if (prediction == null) {
                                prediction = predictionRow;
                            } else {
                                prediction += "\n" + predictionRow;
                            }
                        }
                    }
                }

                ColorDrawable colorBlade;
                if (routeColor != null) {
                    // The stored colour has no leading '#', so one is added; a stored "FF0000"
                    // becomes "#FF0000", and Color.parseColor throws IllegalArgumentException for
                    // text it cannot parse.
                    colorBlade = new ColorDrawable(Color.parseColor("#" + routeColor));
                } else {
                    colorBlade = new ColorDrawable(Color.BLACK);
                }

                // The selected flag comes from mSelectedFavoriteIds, so selections survive a
                // rebuild.
                mListAdapter.addItem(new FavoriteAdapterItem( //
                        favorite.getFavoriteId(), //
                        colorBlade, //
                        routeId, //
                        shortName, //
                        longName, //
                        stopName, //
                        stopId, //
                        prediction, //
                        mSelectedFavoriteIds.contains(favorite.getFavoriteId()), //
                        mActiveRoutes.contains(favorite.getRouteId())));
            }

            favoriteList.setAdapter(mListAdapter);

            // Applies the restored scroll position once, then clears it so later rebuilds do not
            // jump back.
            if (mScrollHeight >= 0) {
                favoriteList.setSelection(mScrollHeight);
                mScrollHeight = -1;
            }
            // Stops later calls from rebuilding until a caller resets this flag.
            mIsFavoriteListLoaded = true;

        } else if (!mIsFavoriteListLoaded && mFavorites != null && mFavorites.size() == 0) {
            // An empty favorite list clears the adapter and replaces the loading text and spinner
            // with the "no results" message.
            final ListView favoriteList = (ListView) getActivity().findViewById(R.id.favorite_list);
            favoriteList.setAdapter(null);

            TextView emptyMessage = ((TextView) getActivity().findViewById(R.id.empty_text));
            emptyMessage.setText(getString(R.string.favorites_no_results));
            View progress = getActivity().findViewById(R.id.progressBar);
            progress.setVisibility(View.GONE);
        } else if (mHasCheckedFavorites && mFavorites == null) {
            // Shows the same "no results" state when the favorite query has been marked as checked
            // but no list is held.
            TextView emptyMessage = ((TextView) getActivity().findViewById(R.id.empty_text));
            emptyMessage.setText(getString(R.string.favorites_no_results));
            View progress = getActivity().findViewById(R.id.progressBar);
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the 10-second arrival refresh; a new scheduler is created on the next onResume.
        if (mScheduler != null) {
            mScheduler.shutdown();
        }

        if (mActiveRouteTask != null) {
            mActiveRouteTask.cancel(true);
        }

        stopActiveRouteScheduler();

        // Matches the registrations in onResume, so no observer outlives the resumed state.
        getActivity().getContentResolver().unregisterContentObserver(mArrivalObserver);
        getActivity().getContentResolver().unregisterContentObserver(mActiveRouteObserver);
    }

    /**
     * Restarting the favorite loader applies the new agency filter and, through onLoadFinished,
     * reloads every dependent loader.
     */
    public void setPreferredAgencies(ArrayList<String> agencies) {
        Log.d(TAG, "Got prefered agency");
        mPreferredAgencies = agencies;
        restartLoader(FAVORITE_LOADER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys all five loaders this fragment creates.
        getActivity().getSupportLoaderManager().destroyLoader(FAVORITE_LOADER);
        getActivity().getSupportLoaderManager().destroyLoader(ROUTES_LOADER);
        getActivity().getSupportLoaderManager().destroyLoader(STOP_LOADER);
        getActivity().getSupportLoaderManager().destroyLoader(ARRIVAL_LOADER);
        getActivity().getSupportLoaderManager().destroyLoader(ACTIVE_ROUTE_LOADER);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // List data is written only when it exists, so onCreate's containsKey checks leave absent
        // fields at their defaults.
        if (mFavorites != null) {
            outState.putParcelableArrayList(BundleKeys.FavoriteFragment.LAST_SEEN_FAVORITES, mFavorites);
        }
        if (mStops != null) {
            outState.putSparseParcelableArray(BundleKeys.FavoriteFragment.LAST_SEEN_STOPS, mStops);
        }
        if (mRoutes != null) {
            outState.putSparseParcelableArray(BundleKeys.FavoriteFragment.LAST_SEEN_ROUTES, mRoutes);
        }
        if (mArrivals != null) {
            outState.putSparseParcelableArray(BundleKeys.FavoriteFragment.LAST_SEEN_ARRIVAL_PREDICTIONS, mArrivals);
        }
        if (mActiveRoutes != null) {
            outState.putIntegerArrayList(BundleKeys.FavoriteFragment.LAST_SEEN_ACTIVE_FAVORITES, mActiveRoutes);
        }
        outState.putInt(BundleKeys.FavoriteFragment.LAST_SEEN_UI_MODE, uiMode);
        // Holds the last first-visible position reported by onScroll, so the list reopens at the
        // same row.
        outState.putInt(BundleKeys.FavoriteFragment.LAST_SEEN_SCROLL_POS, mScrollHeight);
        outState.putBoolean(BundleKeys.FavoriteFragment.LAST_SEEN_CHECKED_FAVORITES, mHasCheckedFavorites);
        outState.putBoolean(BundleKeys.FavoriteFragment.LAST_SEEN_CONTEXTUAL_ACTIONBAR_OPEN, mContextualActionbarOpen);
        outState.putIntegerArrayList(BundleKeys.FavoriteFragment.LAST_SEEN_SELECTED_IDS, mSelectedFavoriteIds);
        outState.putBoolean(BundleKeys.FavoriteFragment.LAST_SEEN_ACTIVE_ROUTES_LOADED, mHasCheckedActiveRoutes);
        outState.putStringArrayList(BundleKeys.FavoriteFragment.LAST_SEEN_PREFERRED_AGENCIES, mPreferredAgencies);
    }

    /* START: LoaderManager Methods */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {

        // Each case picks the content URI, sort order, projection and a selection built from the
        // current favorites; whereArgs stays null because values are written into the selection
        // text.
        Uri uri = null;
        String sort = null;
        String[] projection = null;
        String where = null;
        String[] whereArgs = null;

        switch (id) {
            case FAVORITE_LOADER:
                uri = TransDataContract.Favorite.CONTENT_URI;
                // Sorts favorites by their stored ordering column.
                sort = "favorite.ordering" + " COLLATE LOCALIZED ASC";
                projection = TransDataContract.Favorite.FavoriteProjections.PROJECTION_LIST;
                // Agencies are joined with OR; two agencies X and Y give "agency_name= 'X' or
                // agency_name= 'Y'". With no agency list the query is unfiltered.
                if(mPreferredAgencies != null) {
                    where = "";
                    for (String aSelectedAgency : mPreferredAgencies) {
                        // quotes are doubled so the agency name stays inside the SQL string literal
                        where = where + (where.length() == 0 ? "" : " or ") + "agency_name" + "= '" + String.valueOf(aSelectedAgency).replace("'", "''") + "'";
                    }
                }
                break;
            case ROUTES_LOADER:
                uri = TransDataContract.Route.CONTENT_URI;
                sort = "route.long_name" + " COLLATE LOCALIZED ASC";
                projection = TransDataContract.Route.RouteProjections.PROJECTION_LIST;
                // Favorites with route ids 4 and 7 give "route_id = 4 or route_id = 7"; an empty
                // favorite list leaves an empty selection string.
                if(mFavorites != null) {
                    where = "";
                    int size = mFavorites.size();
                    for(int i = 0; i<size; i++) {
                        where = where + (where.length() == 0? "":" or ") + "route_id" + " = " + mFavorites.get(i).getRouteId();
                    }
                }
                break;
            case STOP_LOADER:
                uri = TransDataContract.Stop.CONTENT_URI;
                sort = "stop.name" + " COLLATE LOCALIZED ASC";
                projection = TransDataContract.Stop.StopProjections.PROJECTION_LIST;
                if(mFavorites != null) {
                    where = "";
                    int size = mFavorites.size();
                    for(int i = 0; i<size; i++) {
                        where = where + (where.length() == 0? "":" or ") + "stop_id" + " = " + mFavorites.get(i).getStopId();
                    }
                }
                break;
            case ARRIVAL_LOADER:
                uri = TransDataContract.Arrival.CONTENT_URI;
                sort = "arrival._id" + " COLLATE LOCALIZED ASC";
                projection = TransDataContract.Arrival.ArrivalProjections.PROJECTION_LIST;
                // Each favorite adds a stop-and-route pair, as in "(stop_id = 12 and route_id = 4)
                // or (stop_id = 30 and route_id = 7)".
                if(mFavorites != null) {
                    where = "";
                    int size = mFavorites.size();
                    for(int i = 0; i<size; i++) {
                        where = where + (where.length() == 0? "":" or ") + "(" + "stop_id" + " = " + mFavorites.get(i).getStopId() + " and " + "route_id" + " = " + mFavorites.get(i).getRouteId() + ")";
                    }
                }
                break;
            case ACTIVE_ROUTE_LOADER:
                uri = TransDataContract.ActiveRoute.CONTENT_URI;
                sort = "active_routes._id" + " COLLATE LOCALIZED ASC";
                projection = TransDataContract.ActiveRoute.ActiveRouteProjections.PROJECTION_LIST;
                // Selects only the active-route rows for favorited routes, using the same OR list
                // as the route query.
                if(mFavorites != null) {
                    where = "";
                    int size = mFavorites.size();
                    for(int i = 0; i<size; i++) {
                        where = where + (where.length() == 0? "":" or ") + "route_id" + " = " + mFavorites.get(i).getRouteId();
                    }
                }
               break;
        }

        CursorLoader l = null;

        // With no activity attached, null is returned instead of a loader.
        if (getActivity() != null) {
            l = new CursorLoader(getActivity().getApplicationContext(), uri, projection, where, whereArgs, sort);
        }
        return l;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor data) {
        final int mLoaderId = cursorLoader.getId();

        // Null or closed cursors are ignored, leaving every field as it was.
        if (data != null && !data.isClosed()) {
            switch (mLoaderId) {
                case FAVORITE_LOADER:
                    // When the query returns no rows, mFavorites becomes an empty list.
                    mHasCheckedFavorites = true;
                    // Replaced with a new list on every result, so a query with no rows leaves an
                    // empty list rather than null.
                    mFavorites = new ArrayList<Favorite>();
                    if (data.getCount() > 0) {
                        // add all of the favorites to the favorite list
                        data.moveToFirst();
                        do {
                            mFavorites.add(new Favorite(data));
                        } while (data.moveToNext());
                    }

                    if (getActivity() != null) {
                        // The dependent loaders are restarted from a posted Runnable on the UI
                        // thread, after this callback returns, and each builds its selection from
                        // the new favorites.
                        mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                restartLoader(ROUTES_LOADER);
                                restartLoader(ACTIVE_ROUTE_LOADER);
                                restartLoader(STOP_LOADER);
                                restartLoader(ARRIVAL_LOADER);
                            }
                        });
                    }
                    break;
                case ROUTES_LOADER:
                    if (data.getCount() > 0) {
                        // With no rows, mRoutes is not replaced, so the previous routes, restored
                        // or earlier, are kept.
                        mRoutes = new SparseArray<Route>();
                        data.moveToFirst();
                        do {
                            // Using the current size as the key numbers entries 0, 1, 2 in cursor
                            // order.
                            mRoutes.put(mRoutes.size(), new Route(data));
                        } while (data.moveToNext());
                    }

                    // Route and stop results do not reset mIsFavoriteListLoaded, so they only
                    // complete a list that has not been built yet.
                    if (getActivity() != null) {
                        mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                updateLayout();
                            }
                        });
                    }
                    break;
                case STOP_LOADER:
                    if (data.getCount() > 0) {
                        mStops = new SparseArray<Stop>();
                        data.moveToFirst();
                        do {
                            mStops.put(mStops.size(), new Stop(data));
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
                case ARRIVAL_LOADER:
                    // Arrivals are replaced only when rows exist; otherwise the previous
                    // predictions stay.
                    if (data.getCount() > 0) {
                        mArrivals = new SparseArray<ArrivalPrediction>();
                        data.moveToFirst();
                        do {
                            mArrivals.put(mArrivals.size(), new ArrivalPrediction(data));
                        } while (data.moveToNext());
                    } else if (!mHasCheckedArrivals && mFavorites != null && mFavorites.size() > 0) {
                        // When there are favorites but no stored arrivals, a single service
                        // refresh is requested at once instead of waiting for the schedule.
                        refreshArrivalPredictions();
                        mHasCheckedArrivals = true;
                    }
                    if (getActivity() != null) {
                        mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the loaded flag so the list is rebuilt with the new
                                // times.
                                mIsFavoriteListLoaded = false;
                                updateLayout();
                            }
                        });
                    }
                    break;
                case ACTIVE_ROUTE_LOADER:
                    // Replaced on every result, so routes that are no longer active lose their
                    // flag.
                    mActiveRoutes = new ArrayList<Integer>();
                    if (data.getCount() > 0) {
                        data.moveToFirst();
                        do {
                            final int routeIdIndex = data.getColumnIndex("route_id");
                            int id = data.getInt(routeIdIndex);
                            // Route ids of zero or less are skipped.
                            if (id > 0) {
                                mActiveRoutes.add(id);
                            }
                        } while (data.moveToNext());
                    }
                    // Setting this flag unblocks the first list build in updateLayout.
                    mHasCheckedActiveRoutes = true;
                    mUiThreadHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            updateLayout();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> cursorLoader) {
        final int mLoaderId = cursorLoader.getId();
    }

    /**
     * Restarting drops any earlier result for this id and queries again with the current fields;
     * nothing happens while detached.
     */
    protected void restartLoader(final int type) {
        if (getActivity() != null) {
            getActivity().getSupportLoaderManager().restartLoader(type, null, this);
        }
    }

    /* START: AbsListView.OnScrollListener Methods */
    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Records the first visible position so it can be saved and restored.
        mScrollHeight = firstVisibleItem;
    }

    /**
     * Resets the empty view to its loading state: loading text and a visible spinner.
     */
    protected void setLoadingMessage(final ViewGroup emptyView) {
        final TextView emptyDisplay = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyDisplay.setText(getString(R.string.favorites_loading_favorites));
        emptyView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    /**
     * Toggles one id: removes it if present, otherwise adds it.
     */
    protected void selectFavorite(final int favoriteId) {
        if (mSelectedFavoriteIds.contains(favoriteId)) {
            // indexOf plus remove by index removes the value itself; remove(favoriteId) with an
            // int would pick the remove-by-position overload.
            mSelectedFavoriteIds.remove(mSelectedFavoriteIds.indexOf(favoriteId));
            mSelectedFavoriteIds.trimToSize();
        } else {
            mSelectedFavoriteIds.add(favoriteId);
        }
    }

    /**
     * Only on-screen rows are searched, comparing by identity; an item that is not visible keeps
     * its selected flag.
     */
    protected void toggleListRow(final FavoriteAdapterItem adapterItem) {
        final ListView list = ((ListView) getActivity().findViewById(R.id.favorite_list));

        final int start = list.getFirstVisiblePosition();

        // Positions run from the first to the last visible one inclusive.
        for (int i = start, j = list.getLastVisiblePosition(); i <= j; i++) {
            if (adapterItem == list.getItemAtPosition(i)) {
                adapterItem.setSelected(!adapterItem.isSelected());
                // Child views are numbered from the first visible row, so position i is child i -
                // start; getView redraws that row with the new state.
                final View row = list.getChildAt(i - start);
                list.getAdapter().getView(i, row, list).invalidate();
                break;
            }
        }
    }

    @Override
    public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
        // Returning true lets the action mode start with the delete menu.
        actionMode.getMenuInflater().inflate(R.menu.favorite_context_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
        // false reports that the menu was left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.delete_favorite:
                // With nothing selected, a toast is shown and the action bar stays open.
                if (mSelectedFavoriteIds.size() > 0) {
                    for (Integer id : mSelectedFavoriteIds) {
                        int favoriteSize = mFavorites.size();
                        for (int i = 0; i < favoriteSize; i++) {
                            // The Integer id is unboxed to compare with the favorite's id; the
                            // loop stops at the first match, so each id removes at most one
                            // favorite.
                            if (id == mFavorites.get(i).getFavoriteId()) {
                                Favorite delFav = mFavorites.get(i);
                                // Deletes the favorite from storage by stop and route, then
                                // removes it from the local list so the rebuild below omits it at
                                // once.
                                activityHelper.deleteFavorite(delFav.getStopId(), delFav.getRouteId());
                                mFavorites.remove(i);
                                break;
                            }
                        }
                    }
                    // Forces a rebuild from the shortened list.
                    mIsFavoriteListLoaded = false;
                    updateLayout();
                    // Ending the mode runs onDestroyActionMode, which clears the selection and
                    // returns to view mode.
                    actionMode.finish();
                } else {
                    toastUtil.showPrettyToast(getActivity().getString(R.string.favorites_delete_error), Toast.LENGTH_SHORT);
                }
                break;
        }
        // false is returned for every item, including after a delete.
        return false;
    }

    @Override
    public void onDestroyActionMode(final ActionMode actionMode) {
        // Clears the selection, resets each row's selected state and returns to view mode; skipped
        // while detached.
        if (getActivity() != null) {
            mContextualActionbarOpen = false;
            if (mSelectedFavoriteIds != null) {
                mSelectedFavoriteIds.clear();
            }

            if (mListAdapter != null) {
                mListAdapter.clearSelected();
            }

            uiMode = VIEW_MODE;
            updateMenuState();
        }
    }

    /**
     * Keeps the mode handle so closeContextMenu can finish it.
     */
    protected void openContextMenu() {
        mContextMenu = ((LegacyBaseActivity) getActivity()).startSupportActionMode(this);
        mContextualActionbarOpen = true;
    }

    /**
     * Finishing the mode calls onDestroyActionMode, which resets the selection state.
     */
    protected void closeContextMenu() {
        if (mContextMenu != null) {
            mContextMenu.finish();
        }
    }

    protected void startActiveRouteScheduler() {
        // Does nothing if already running. stopActiveRouteScheduler nulls the field so the next
        // onResume can start it again.
        if (mActiveRouteScheduler == null) {
            mActiveRouteScheduler = Executors.newSingleThreadScheduledExecutor();
            // Runs at once and then 3 minutes after each run ends; the future is kept so onPause
            // and stopActiveRouteScheduler can cancel it.
            mActiveRouteTask = mActiveRouteScheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    refreshActiveRoutes();
                }
            }, 0, 3, TimeUnit.MINUTES);
        }
    }

    /**
     * Copies the favorites into a new list and passes it in the intent to the rider service; it
     * must not be called while mFavorites is null.
     */
    protected void refreshArrivalPredictions() {
        ArrayList<Favorite> favLookup = new ArrayList<Favorite>();
        int count = mFavorites.size();
        for (int i = 0; i < count; i++) {
            favLookup.add(mFavorites.get(i));
        }

        Intent riderService = RiderServiceHelper.getRefreshFavoriteArrivalPrediction(getActivity(), favLookup);
        getActivity().startService(riderService);
    }

    /**
     * Cancels the task, stops the executor's thread at once and clears the field so
     * startActiveRouteScheduler can start a new one.
     */
    protected void stopActiveRouteScheduler() {
        if (mActiveRouteScheduler != null) {
            mActiveRouteTask.cancel(true);
            mActiveRouteScheduler.shutdownNow();
            mActiveRouteScheduler = null;
        }
    }
}
