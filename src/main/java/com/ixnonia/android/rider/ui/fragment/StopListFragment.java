/*
 * Shows transit stops as a list that can be sorted and searched. The list is built from three
 * cursor loaders (stops, routes and stop-to-route pairs), plus a fourth loader for search hits.
 * Each loader's results are stored in a field and then posted to updateLayout. updateLayout merges
 * them into StopListAdapterItem rows once stops, routes and the route map are all non-empty and
 * the location wait has ended, sorts the rows by distance or by name, and filters them to the
 * search hits while a search is active. mStopListSet stops repeated rebuilds; clearing it, and
 * clearing mListItems as well, forces a fresh build when the position moves, the agencies change
 * or a content observer fires. The host starts loading through setPreferredAgencies and supplies
 * fixes through setCurrentPosition, and most of the state is carried across recreation in the
 * saved-instance Bundle.
 */
package com.ixnonia.android.rider.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.StopListAdapterItem;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;
import com.ixnonia.android.rider.ui.activity.MapActivity;
import com.ixnonia.android.rider.ui.adapter.StopListAdapter;
import com.ixnonia.android.rider.util.DistanceUnitHelper;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.rider.util.TaskRunningContentObserver;
import com.ixnonia.android.rider.util.ToastUtil;
import com.ixnonia.android.rider.util.TravelerServiceHelper;
import com.ixnonia.android.transdata.model.Route;
import com.ixnonia.android.transdata.model.Stop;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Acts as the callback for its own loaders and as the list's scroll listener, so the LoaderManager
 * and the ListView both call back into this instance.
 */
public class StopListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

    public static final String TAG = StopListFragment.class.getSimpleName();

    /**
     * Loader ids passed to the support LoaderManager. onCreateLoader and onLoadFinished switch on
     * them, and onDestroy destroys all four.
     */
    protected static final int STOP_LOADER = 100;

    protected static final int ROUTES_LOADER = 101;

    protected static final int SEARCH_LOADER = 102;

    protected static final int ROUTE_STOP_LOADER = 103;

    /**
     * Sort ids kept in mSortMethod and stored in the preferred_sort_stop_list preference. The code
     * only compares them against each other, and it uses -1 to mean that no sort has been chosen.
     */
    protected static final int SORT_BY_DISTANCE = 9323;

    protected static final int SORT_BY_NAME = 3560;

    /**
     * Only one of these two items is shown at a time: the sort the user can switch to, not the one
     * in use.
     */
    MenuItem mSortByName, mSortByDistance;

    /**
     * Created in onResume. The content observers run on it, loader results post updateLayout to
     * it, and the location timeout is scheduled on it.
     */
    Handler mUiThreadHandle;

    protected ArrayList<Stop> mStops = null;

    protected ArrayList<Route> mRoutes = null;

    /**
     * A null value leaves the stop, route and route-stop queries without an agency filter;
     * setPreferredAgencies replaces it and reloads.
     */
    protected ArrayList<String> mPreferredAgencies = null;

    /**
     * Cached full list of rows, sorted in place and not filtered by search. A null value makes
     * updateLayout rebuild the rows from mStops; otherwise the cached rows are only re-sorted and
     * re-filtered.
     */
    protected ArrayList<StopListAdapterItem> mListItems;

    /**
     * Stop ids matched by the latest search query; while mIsInSearch is true, only rows with these
     * ids reach the adapter.
     */
    protected ArrayList<Integer> mFoundSearchIds = new ArrayList<>();

    /**
     * Latest text from the search box; a search starts only once it reaches 3 characters.
     */
    protected String mSearchTerm = null;

    protected StopListAdapter mListAdapter;

    @Inject
    FontUtil fontUtil;

    @Inject
    ToastUtil toastUtil;

    @Inject
    LocationPreference locationPreference;

    /**
     * setText("") also fires mSearchWatcher. The explicit calls that follow make sure the keyboard
     * is hidden and the list is rebuilt without a filter, whatever branch the watcher took.
     */
    protected View.OnClickListener mClearClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mSearchTerm = null;
            mSearchBox.setText("");
            clearSearchInput();
            clearSearch();
        }

    };

    /**
     * The button never starts a search, since mSearchWatcher starts it as the user types; it only
     * warns when the term is shorter than 3 characters.
     */
    protected View.OnClickListener mSearchClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mSearchTerm == null || mSearchTerm.length() < 3) {
                toastUtil.showPrettyToast(getString(R.string.stop_list_invalid_search), Toast.LENGTH_SHORT);
            }
        }

    };

    protected boolean mIsInSearch = false;

    protected TextWatcher mSearchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The order of the branches matters. An empty box during a search takes the second
            // branch (clearSearch), so clearSearchInput runs only when no search is active. For
            // example, deleting back from "abc" to "ab" returns to the full list, while typing
            // "ab" into an empty box does nothing.
            mSearchTerm = s.toString();
            if (mSearchTerm.length() >= 3) {
                startSearch();
            } else if (mSearchTerm.length() < 3 && mIsInSearch) {
                clearSearch();
            } else if (mSearchTerm.length() == 0) {
                clearSearchInput();
            }
        }

    };

    /**
     * Holds -1 until onCreate reads the stored preference or restores the value from the Bundle.
     */
    protected int mSortMethod = -1;

    /**
     * Maps each stop id to its distinct route ids; the size of each list becomes that row's route
     * count.
     */
    protected HashMap<Integer, ArrayList<Integer>> mStopRouteList = null;

    protected LatLng mCurrentPosition = null;

    /**
     * First visible row, as last reported by onScroll. -1 means there is no position to restore;
     * it is reset whenever the sort or the search changes, so the new list starts at the top.
     */
    protected int mLastSeenScrollPos = -1;

    /**
     * Set to true after updateLayout fills the adapter; every path that changes data or order sets
     * it back to false before calling updateLayout.
     */
    protected boolean mStopListSet = false;

    /**
     * Stops the first list build until one of three things happens: a fix arrives, location turns
     * out to be disabled, or the one-second fallback in startGPSClearScheduler fires.
     */
    protected boolean mIsWaitingForLocation = true;

    protected LinearLayout mSearchButton = null;

    protected ImageView mSearchIcon = null;

    protected ListView mStopList = null;

    protected EditText mSearchBox = null;

    protected LinearLayout mEmptyText = null;

    /**
     * When either of these flags is true and its data list is still null, updateLayout shows the
     * no-results message in place of the loading message.
     */
    protected boolean mHasCheckedRouteFeed = false;

    protected boolean mHasCheckedStopFeed = false;

    /**
     * Created anew in each onResume and unregistered in onPause. Each one discards the cached rows
     * and restarts only its own loader.
     */
    protected TaskRunningContentObserver mStopObserver = null;
    protected TaskRunningContentObserver mRouteObserver = null;

    protected TaskRunningContentObserver mStopRouteObserver = null;

    /**
     * Becomes true once setPreferredAgencies has run, so updateLayout can tell "no agencies
     * chosen" apart from "agencies not yet supplied".
     */
    protected boolean mSetAgency = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is read only if it is present, because onSaveInstanceState writes the nullable
        // fields only when they are set; missing keys leave the field defaults in place.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_SCROLL_POS)) {
                this.mLastSeenScrollPos = savedInstanceState.getInt(BundleKeys.StopListFragment.LAST_SEEN_SCROLL_POS);
            }

            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_ROUTES)) {
                this.mRoutes = savedInstanceState.getParcelableArrayList(BundleKeys.StopListFragment.LAST_SEEN_ROUTES);
            }

            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_STOPS)) {
                this.mStops = savedInstanceState.getParcelableArrayList(BundleKeys.StopListFragment.LAST_SEEN_STOPS);
            }

            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_PREFERRED_AGENCIES)) {
                this.mPreferredAgencies = savedInstanceState.getStringArrayList(BundleKeys.StopListFragment.LAST_SEEN_PREFERRED_AGENCIES);
            }

            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_CURRENT_POSITION)) {
                this.mCurrentPosition = savedInstanceState.getParcelable(BundleKeys.StopListFragment.LAST_SEEN_CURRENT_POSITION);
            }

            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_ASSEMBLED_LIST_ITEMS)) {
                this.mListItems = savedInstanceState.getParcelableArrayList(BundleKeys.StopListFragment.LAST_SEEN_ASSEMBLED_LIST_ITEMS);
            }

            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_SEARCH_TERM)) {
                this.mSearchTerm = savedInstanceState.getString(BundleKeys.StopListFragment.LAST_SEEN_SEARCH_TERM);
            }

            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_FOUND_SEARCH_IDS)) {
                this.mFoundSearchIds = savedInstanceState.getIntegerArrayList(BundleKeys.StopListFragment.LAST_SEEN_FOUND_SEARCH_IDS);
            }

            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_ACTIVE_SEARCH)) {
                this.mIsInSearch = savedInstanceState.getBoolean(BundleKeys.StopListFragment.LAST_SEEN_ACTIVE_SEARCH);
            }

            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_SORT_METHOD)) {
                this.mSortMethod = savedInstanceState.getInt(BundleKeys.StopListFragment.LAST_SEEN_SORT_METHOD);
            }

            if (savedInstanceState.containsKey(BundleKeys.StopListFragment.LAST_SEEN_LOCATION_SET)) {
                // This key holds the mIsWaitingForLocation flag itself, just as
                // onSaveInstanceState writes it.
                this.mIsWaitingForLocation = savedInstanceState.getBoolean(BundleKeys.StopListFragment.LAST_SEEN_LOCATION_SET);
            }

        } else {
            // On a fresh start the stored sort is read, and a value of -1 is treated as no choice
            // yet. In that case distance sorting is chosen and saved so that later starts find it.
            this.mSortMethod = PreferenceHelper.getIntegerPreference(this.getActivity(), "preferred_sort_stop_list");
            if(this.mSortMethod == -1) {
                this.mSortMethod = SORT_BY_DISTANCE;
                updateSortPreference();
            }
        }

        // Without this call, onCreateOptionsMenu would not be called and the sort items would
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // mStopRouteList is not written here. After recreation, updateLayout cannot build rows
        // until ROUTE_STOP_LOADER delivers its results again.
        outState.putInt(BundleKeys.StopListFragment.LAST_SEEN_SCROLL_POS, this.mLastSeenScrollPos);

        if (this.mRoutes != null) {
            outState.putParcelableArrayList(BundleKeys.StopListFragment.LAST_SEEN_ROUTES, this.mRoutes);
        }

        if (this.mStops != null) {
            outState.putParcelableArrayList(BundleKeys.StopListFragment.LAST_SEEN_STOPS, this.mStops);
        }

        if (this.mPreferredAgencies != null) {
            outState.putStringArrayList(BundleKeys.StopListFragment.LAST_SEEN_PREFERRED_AGENCIES, this.mPreferredAgencies);
        }

        if (this.mCurrentPosition != null) {
            outState.putParcelable(BundleKeys.StopListFragment.LAST_SEEN_CURRENT_POSITION, this.mCurrentPosition);
        }

        if (this.mListItems != null) {
            outState.putParcelableArrayList(BundleKeys.StopListFragment.LAST_SEEN_ASSEMBLED_LIST_ITEMS, this.mListItems);
        }

        if (this.mSearchTerm != null) {
            outState.putString(BundleKeys.StopListFragment.LAST_SEEN_SEARCH_TERM, this.mSearchTerm);
        }

        outState.putIntegerArrayList(BundleKeys.StopListFragment.LAST_SEEN_FOUND_SEARCH_IDS, this.mFoundSearchIds);

        outState.putInt(BundleKeys.StopListFragment.LAST_SEEN_SORT_METHOD, this.mSortMethod);
        outState.putBoolean(BundleKeys.StopListFragment.LAST_SEEN_ACTIVE_SEARCH, this.mIsInSearch);

        outState.putBoolean(BundleKeys.StopListFragment.LAST_SEEN_LOCATION_SET, this.mIsWaitingForLocation);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_stop_list, container, false);

        if (root != null) {
            mEmptyText = (LinearLayout) root.findViewById(android.R.id.empty);
            setLoadingMessage(mEmptyText);
            mStopList = (ListView) root.findViewById(R.id.stop_list);
            // Gives the list focus ahead of its rows, so clearSearchInput can move focus off the
            // search box onto the list.
            mStopList.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            mStopList.setOnItemClickListener(mListClick);
            mStopList.setOnScrollListener(this);

            // On API 15 and older the fragment applies FontUtil typefaces to its views itself.
            if (Build.VERSION.SDK_INT <= 15) {
                ((TextView) root.findViewById(R.id.empty_text)).setTypeface(fontUtil.getLightFontFace());
            }

            // Setup Search
            mSearchButton = (LinearLayout) root.findViewById(R.id.search_button);
            mSearchIcon = (ImageView) root.findViewById(R.id.search_icon);
            mSearchBox = (EditText) root.findViewById(R.id.stop_search);
            mSearchBox.addTextChangedListener(mSearchWatcher);
            // When the user presses the keyboard's search action and the term is long enough, only
            // the keyboard is hidden, because the watcher has already started the search.
            // Returning true consumes the action.
            mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (mSearchTerm == null || mSearchTerm.length() < 3) {
                            toastUtil.showPrettyToast(getString(R.string.stop_list_invalid_search), Toast.LENGTH_SHORT);
                        } else {
                            clearSearchInput();
                        }
                        handled = true;
                    }
                    return handled;
                }

            });

            // Takes separate layouts for stop rows, section headers and loading rows.
            this.mListAdapter = new StopListAdapter(this.getActivity(), R.layout.stop_list_item, R.layout.singleline_adapter_header, R.layout.loading_list_item);

            if (Build.VERSION.SDK_INT <= 15) {
                mListAdapter.setHeaderTypeFace(fontUtil.getCondensedBoldFontFace());
                mListAdapter.setItemNameTypeFace(fontUtil.getRegularFontFace());
                mListAdapter.setItemDistanceTypeFace(fontUtil.getCondensedBoldFontFace());
                mListAdapter.setItemDateUnitTypeFace(fontUtil.getCondensedFontFace());
                mListAdapter.setItemLoadingTypeFace(fontUtil.getLightFontFace());
            }

            mStopList.setAdapter(this.mListAdapter);

            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The view starts with the loading panel showing; updateLayout swaps in the list once it
        // has rows.
        showEmptyText();

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.stop_menu, menu);
        this.mSortByName = menu.findItem(R.id.sort_by_name);
        this.mSortByDistance = menu.findItem(R.id.sort_by_distance);
        // Both items are hidden first; toggleMenuVisibility then shows the one that matches
        // mSortMethod.
        mSortByName.setVisible(false);
        mSortByDistance.setVisible(false);
        this.toggleMenuVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean listChanged = false;

        // Both sort choices reset the scroll restore so the list opens at the top in its new
        // order.
        switch (item.getItemId()) {
            case R.id.sort_by_distance:
                this.mSortMethod = SORT_BY_DISTANCE;
                this.mLastSeenScrollPos = -1;
                listChanged = true;
                break;
            case R.id.sort_by_name:
                this.mSortMethod = SORT_BY_NAME;
                listChanged = true;
                this.mLastSeenScrollPos = -1;
                break;
            default:
                break;
        }

        if (listChanged) {
            toggleMenuVisibility();
            updateSortPreference();
            // mListItems is kept here, so updateLayout only re-sorts the cached rows and does not
            // recompute distances.
            this.mStopListSet = false;
            updateLayout();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Does nothing until the menu has been inflated, since the location fallback may call it
     * before onCreateOptionsMenu.
     */
    protected void toggleMenuVisibility() {
        if (this.mSortByName != null && this.mSortByDistance != null) {
            if (this.mSortMethod == SORT_BY_NAME) {
                this.mSortByName.setVisible(false);
                this.mSortByDistance.setVisible(true);
            } else {
                this.mSortByName.setVisible(true);
                this.mSortByDistance.setVisible(false);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Built in onResume, which runs on the main thread, so posted work runs on the UI looper.
        // It handles no message codes and serves only as the queue for posted Runnables and
        // observer callbacks.
        mUiThreadHandle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                }
            }
        };

        // Registered with notifyForDescendants set to true, so changes to any URI under the stop
        // content also fire it.
        mStopObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {

            @Override
            public void run() {
                mStopListSet = false;
                mListItems = null;
                setLoadingMessage(mEmptyText);
                restartLoader(STOP_LOADER);
            }
        });

        mRouteObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {

            @Override
            public void run() {
                mStopListSet = false;
                mListItems = null;
                setLoadingMessage(mEmptyText);
                restartLoader(ROUTES_LOADER);
            }
        });

        mStopRouteObserver = new TaskRunningContentObserver(mUiThreadHandle, new Runnable() {

            @Override
            public void run() {
                mStopListSet = false;
                mListItems = null;
                setLoadingMessage(mEmptyText);
                restartLoader(ROUTE_STOP_LOADER);
            }
        });

        this.getActivity().getContentResolver().registerContentObserver(TransDataContract.Stop.CONTENT_URI, true, mStopObserver);
        this.getActivity().getContentResolver().registerContentObserver(TransDataContract.Route.CONTENT_URI, true, mRouteObserver);
        this.getActivity().getContentResolver().registerContentObserver(TransDataContract.RouteStop.CONTENT_URI, true, mStopRouteObserver);

        // When location is disabled no fix will arrive, so the wait ends at once; otherwise a
        // one-second fallback is scheduled.
        if (!this.locationPreference.isEnabled()) {
            this.mIsWaitingForLocation = false;
        } else {
           startGPSClearScheduler();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registrations in onResume, so data changes made while paused do not
        // restart loaders.
        this.getActivity().getContentResolver().unregisterContentObserver(mRouteObserver);
        this.getActivity().getContentResolver().unregisterContentObserver(mStopObserver);
        this.getActivity().getContentResolver().unregisterContentObserver(mStopRouteObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This makes sure that no cursors are left floating around
        this.getActivity().getSupportLoaderManager().destroyLoader(STOP_LOADER);
        this.getActivity().getSupportLoaderManager().destroyLoader(ROUTES_LOADER);
        this.getActivity().getSupportLoaderManager().destroyLoader(ROUTE_STOP_LOADER);
        this.getActivity().getSupportLoaderManager().destroyLoader(SEARCH_LOADER);

    }

    /**
     * Sets the idle search state: the magnifier icon, a button that only checks the term's length,
     * and the loading text in the empty panel.
     */
    protected void setSearchMode() {
        this.mSearchIcon.setImageResource(R.drawable.search_action_selector);
        this.mSearchButton.setOnClickListener(this.mSearchClick);
        this.setLoadingMessage(this.mEmptyText);
    }

    /**
     * Sets the active search state: a close icon whose click ends the search, and the
     * no-search-results text shown in the empty panel.
     */
    protected void setSearchClear() {
        this.mSearchIcon.setImageResource(R.drawable.close_selector);
        this.mSearchButton.setOnClickListener(this.mClearClick);
        this.setSearchMessage(this.mEmptyText);
    }

    /**
     * The empty panel and the list are never visible at the same time; these two methods switch
     * between them.
     */
    protected void showEmptyText() {
        this.mEmptyText.setVisibility(View.VISIBLE);
        this.mStopList.setVisibility(View.GONE);
    }

    protected void hideEmptyText() {
        this.mEmptyText.setVisibility(View.GONE);
        this.mStopList.setVisibility(View.VISIBLE);
    }

    /**
     * Takes one of three paths. It builds rows from the loaded data when all three sets are ready,
     * shows no-results when a checked feed came back empty, or shows no-transit-system when the
     * agency list is set but empty. If none of these apply, the current panel stays as it is.
     */
    protected void updateLayout() {

        // Called from posted Runnables and timeouts that may run after the fragment has detached,
        // so it does nothing without an activity.
        if (this.getActivity() != null) {

            // Search Mode
            if (this.mIsInSearch) {
                this.setSearchClear();
            } else {
                this.setSearchMode();
            }

            // Update the search box text field (if we are coming back and search is active)
            if (this.mSearchTerm != null && this.mSearchBox.getText().toString().compareTo(this.mSearchTerm) != 0) {
                // The watcher is detached while the saved term is put back into the box, so that
                // restoring the text does not start a new search.
                this.mSearchBox.removeTextChangedListener(this.mSearchWatcher);
                this.mSearchBox.setText(this.mSearchTerm);
                this.mSearchBox.addTextChangedListener(this.mSearchWatcher);
            }

            // Populate the item array list.
            if (!mStopListSet && this.mStops != null && this.mStops.size() > 0 && this.mRoutes != null && this.mRoutes.size() > 0 && this.mStopRouteList != null && this.mStopRouteList.size() > 0 && !this.mIsWaitingForLocation) {
                this.mListAdapter.clear();

                // The rows are recomputed only when the cache has been dropped, for example by a
                // new position, new agencies or an observer; re-sorting and search filtering reuse
                // the cached rows.
                if (this.mListItems == null) {

                    this.mListItems = new ArrayList<>();

                    int stopSize = this.mStops.size();

                    for (int i = 0; i < stopSize; i++) {

                        Stop stop = this.mStops.get(i);

                        // Without a position every row keeps -1 and null display strings, so
                        // distance sorting treats all rows as equal.
                        float rawDistance = -1;
                        String displayDistance = null;
                        String displayDistanceLabel = null;

                        if (this.mCurrentPosition != null) {
                            // The first value is the raw distance used for sorting; the second
                            // list holds the display value at index 0 and its unit label at index
                            // 1.
                            Pair<Float, ArrayList<String>> distanceInfo = DistanceUnitHelper.getDistanceAndLabel(this.getActivity(), this.mCurrentPosition, stop.getPosition());
                            rawDistance = distanceInfo.first;
                            displayDistance = distanceInfo.second.get(0);
                            displayDistanceLabel = distanceInfo.second.get(1);
                        }

                        int routeCount = 0;

                        // A stop that has no route-stop rows shows a route count of 0.
                        if (this.mStopRouteList.containsKey(stop.getStopId())) {
                            routeCount = this.mStopRouteList.get(stop.getStopId()).size();
                        }

                        StopListAdapterItem item = new StopListAdapterItem(stop.getStopId(), rawDistance, displayDistance, displayDistanceLabel, stop.getName(), routeCount);

                        this.mListItems.add(item);
                    }

                }

                // Sorts the cached list in place, so the order persists until the next sort or
                // rebuild.
                if (this.mSortMethod == SORT_BY_DISTANCE) {
                    Collections.sort(this.mListItems, new Comparator<StopListAdapterItem>() {

                        @Override
                        public int compare(StopListAdapterItem lhs, StopListAdapterItem rhs) {
                            // Ascending by raw distance: for example, rows at 120, 40 and 300 end
                            // up ordered 40, 120, 300.
                            return lhs.getRawDistanceInMeters() > rhs.getRawDistanceInMeters() ? 1 : (lhs.getRawDistanceInMeters() == rhs.getRawDistanceInMeters() ? 0 : -1);
                        }

                    });
                } else if (this.mSortMethod == SORT_BY_NAME) {
                    Collections.sort(this.mListItems, new Comparator<StopListAdapterItem>() {

                        @Override
                        public int compare(StopListAdapterItem lhs, StopListAdapterItem rhs) {
                            // Uses String.compareTo, a case-sensitive comparison by character
                            // code, not the localized collation used by the loaders' ORDER BY.
                            return lhs.getStopName().compareTo(rhs.getStopName());
                        }

                    });
                }

                for (StopListAdapterItem item : this.mListItems) {

                    // Outside a search every row is added; during a search only rows whose stop id
                    // appears in mFoundSearchIds are added.
                    if (!this.mIsInSearch || (this.mIsInSearch && this.mFoundSearchIds.contains(item.getStopId()))) {
                        this.mListAdapter.addItem(item);
                    }

                }

                if (this.mListAdapter.getCount() > 0) {
                    // The saved scroll position is applied once and then reset to -1, so later
                    // rebuilds do not jump back to it.
                    if (this.mLastSeenScrollPos >= 0) {
                        this.mStopList.setSelection(this.mLastSeenScrollPos);
                        this.mLastSeenScrollPos = -1;
                    }

                    this.hideEmptyText();
                } else {
                    this.showEmptyText();
                }

                this.mListAdapter.notifyDataSetChanged();
                this.mStopListSet = true;
            } else if ((//
                    (this.mHasCheckedStopFeed && this.mStops == null) //
                            || //
                            (this.mHasCheckedRouteFeed && this.mRoutes == null) //
                    )) { // No Stops at all
                // Looks up the text and progress bar through the activity, not through mEmptyText,
                // and replaces the loading message with no-results.
                this.showEmptyText();
                TextView emptyDisplay = (TextView) this.getActivity().findViewById(R.id.empty_text);
                emptyDisplay.setText(this.getString(R.string.stop_list_no_results));
                this.getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
            } else if (this.mSetAgency && (this.mPreferredAgencies == null || this.mPreferredAgencies.size() == 0)) {
                // Agencies were supplied but the list is empty, so the user is told that no
                // transit system is selected.
                this.showEmptyText();
                TextView emptyDisplay = (TextView) this.getActivity().findViewById(R.id.empty_text);
                emptyDisplay.setText(this.getString(R.string.no_transit_system));
                this.getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
            }

        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {

        // selectionArgs stays null for every loader; agency names are escaped and written directly
        // into the selection string.
        Uri baseUri = null;
        String orderBy = null;
        String[] projections = null;
        String selection = null;
        String[] selectionArgs = null;

        switch (loaderId) {
            case STOP_LOADER:
                baseUri = TransDataContract.Stop.CONTENT_URI;
                orderBy = "stop.name COLLATE LOCALIZED ASC";
                projections = TransDataContract.Stop.StopProjections.PROJECTION_LIST;

                // Joins the agencies with OR. For example, agencies A and B produce: agency_name=
                // 'A' or agency_name= 'B'. A null list adds no filter, so every agency's stops
                // load.
                if (this.mPreferredAgencies != null) {
                    selection = "";
                    for (String aSelectedAgency : this.mPreferredAgencies) {
                        selection += (selection.length() == 0 ? "" : " or ") + "agency_name" + "= " + DatabaseUtils.sqlEscapeString(aSelectedAgency);
                    }
                }

                break;
            case ROUTES_LOADER:
                baseUri = TransDataContract.Route.CONTENT_URI;
                orderBy = "route.long_name COLLATE LOCALIZED ASC";
                projections = TransDataContract.Route.RouteProjections.PROJECTION_LIST;

                if (this.mPreferredAgencies != null) {
                    selection = "";
                    for (String aSelectedAgency : this.mPreferredAgencies) {
                        selection += (selection.length() == 0 ? "" : " or ") + "agency_name" + "= " + DatabaseUtils.sqlEscapeString(aSelectedAgency);
                    }
                }

                break;

            case SEARCH_LOADER:
                // The search term is carried in the URI rather than in a selection, so no agency
                // filter applies to search results.
                baseUri = TransDataContract.Stop.buildSearchStopsUri(this.mSearchTerm);
                orderBy = "stop.name COLLATE LOCALIZED ASC";
                projections = TransDataContract.Stop.StopProjections.PROJECTION_LIST;

                break;

            case ROUTE_STOP_LOADER:
                // Route-stop rows are requested through buildRoutesFromStopIdUri and filtered by
                // agency in the same way as stops and routes.
                baseUri = TransDataContract.RouteStop.buildRoutesFromStopIdUri(String.valueOf(0));
                projections = TransDataContract.RouteStop.RouteStopProjections.PROJECTION_LIST;
                orderBy = "route_stop._id COLLATE LOCALIZED ASC";

                if (this.mPreferredAgencies != null) {
                    selection = "";
                    for (String aSelectedAgency : this.mPreferredAgencies) {
                        selection += (selection.length() == 0 ? "" : " or ") + "agency_name" + "= " + DatabaseUtils.sqlEscapeString(aSelectedAgency);
                    }
                }

                break;
            default:
        }

        CursorLoader cursorLoader = null;

        // Returns null when the fragment has no activity, since the loader needs the application
        // context.
        if (this.getActivity() != null) {
            cursorLoader = new CursorLoader(this.getActivity().getApplicationContext(), baseUri, projections, selection, selectionArgs, orderBy);
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        final int mLoaderId = cursorLoader.getId();

        // Closed or null cursors are ignored, and the fields keep their previous values.
        if (cursor != null && !cursor.isClosed()) {

            switch (mLoaderId) {
                case STOP_LOADER:
                    // An empty cursor leaves mStops as it was, either the previous list or null.
                    if (cursor.getCount() > 0) {
                        this.mStops = new ArrayList<>();
                        cursor.moveToFirst();

                        do {
                            Stop stop = new Stop(cursor);
                            // Skips a stop that Stop.equals matches to one already added, so
                            // duplicate rows from the query appear only once.
                            if (!this.mStops.contains(stop)) {
                                this.mStops.add(new Stop(cursor));
                            }

                        } while (cursor.moveToNext());
                    }

                    if (this.getActivity() != null) {
                        // Posting defers updateLayout to the UI queue until after this callback
                        // returns; it is skipped once the fragment is detached.
                        this.mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                updateLayout();
                            }
                        });
                    }

                    break;
                case ROUTES_LOADER:
                    if (cursor.getCount() > 0) {
                        this.mRoutes = new ArrayList<>();
                        cursor.moveToFirst();

                        do {
                            this.mRoutes.add(new Route(cursor));
                        } while (cursor.moveToNext());
                    }

                    if (this.getActivity() != null) {
                        this.mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty route result does not rebuild the layout.
                                if (mRoutes != null && mRoutes.size() > 0) {
                                    updateLayout();
                                }
                            }
                        });
                    }

                    break;
                case SEARCH_LOADER:
                    // The old matches are cleared before refilling, so a search with no results
                    // filters the list down to nothing and the no-search-results text stays
                    // visible.
                    this.mFoundSearchIds.clear();

                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        do {
                            this.mFoundSearchIds.add(cursor.getInt(cursor.getColumnIndex("stop_id")));
                        } while (cursor.moveToNext());

                    }

                    if (this.getActivity() != null) {
                        this.mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Forces a rebuild, which reuses the cached rows and applies the
                                // new filter.
                                mStopListSet = false;
                                updateLayout();
                            }
                        });
                    }
                    break;
                case ROUTE_STOP_LOADER:
                    int stopId, routeId;

                    // The existing map is reused and emptied, so pairs from an earlier load do not
                    // carry over.
                    if (this.mStopRouteList == null) {
                        this.mStopRouteList = new HashMap<>();
                    } else {
                        this.mStopRouteList.clear();
                    }

                    if (cursor.getCount() > 0) {
                        ArrayList<Integer> routeList;
                        cursor.moveToFirst();
                        do {
                            stopId = cursor.getInt(cursor.getColumnIndex("stop_id"));
                            routeId = cursor.getInt(cursor.getColumnIndex("route_id"));

                            // Route ids are kept distinct for each stop. For example, rows (5,7),
                            // (5,7) and (5,9) give 5 → [7, 9], and stop 5 shows a route count of
                            // 2.
                            if (this.mStopRouteList.containsKey(stopId)) {
                                routeList = this.mStopRouteList.get(stopId);
                                if (!routeList.contains(routeId)) {
                                    routeList.add(routeId);
                                }
                                this.mStopRouteList.put(stopId, routeList);
                            } else {
                                routeList = new ArrayList<>();
                                routeList.add(routeId);
                                this.mStopRouteList.put(stopId, routeList);
                            }

                        } while (cursor.moveToNext());
                    }

                    this.mUiThreadHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            updateLayout();
                        }
                    });

                    break;
                default:
            }

        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        cursorLoader.getId();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Tracks the first visible row so it can be saved, and restored after the next rebuild.
        this.mLastSeenScrollPos = firstVisibleItem;
    }

    protected AdapterView.OnItemClickListener mListClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The keyboard is hidden before the map opens.
            clearSearchInput();

            // The row is read through the parent's adapter, so the position maps to the item
            // actually shown.
            StopListAdapterItem adapterItem = (StopListAdapterItem) parent.getAdapter().getItem(position);

            if (adapterItem != null) {

                Intent displayMapAction = new Intent(StopListFragment.this.getActivity(), MapActivity.class);
                displayMapAction.putExtra(ArgumentKeys.MapActivity.STOP_ID, adapterItem.getStopId());
                // Clears any activities above an existing MapActivity, so the map is reused and
                // not stacked again.
                displayMapAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                // Records the stop click with TravelerServiceHelper before the map starts.
                TravelerServiceHelper.logTravelerStopClickEvent(StopListFragment.this.getActivity(),adapterItem.getStopId());

                ((LegacyBaseActivity) StopListFragment.this.getActivity()).startActivity(displayMapAction);

            }
        }
    };

    public ArrayList<String> getPreferredAgencies() {
        return this.mPreferredAgencies;
    }

    public void setPreferredAgencies(ArrayList<String> preferredAgencies) {
        this.mPreferredAgencies = preferredAgencies;

        // Set before the size check, so the else branch lets updateLayout show the
        // no-transit-system message.
        this.mSetAgency = true;

        // When agencies are present, the cached rows are dropped and all three data loaders
        // restart with the new agency filter.
        if (this.getPreferredAgencies().size() > 0) {
            this.mStopListSet = false;
            this.mListItems = null;
            restartLoader(ROUTES_LOADER);
            restartLoader(STOP_LOADER);
            restartLoader(ROUTE_STOP_LOADER);
        } else {
            updateLayout();
        }

    }

    public LatLng getCurrentPosition() {
        return this.mCurrentPosition;
    }

    public void setCurrentPosition(LatLng currentPosition) {

        // distanceBetween writes the distance in meters to index 0; the array stays at 0 when
        // there is no earlier fix.
        float distanceDiff[] = new float[2];
        if (this.mCurrentPosition != null) {
            Location.distanceBetween(this.mCurrentPosition.latitude, this.mCurrentPosition.longitude, currentPosition.latitude, currentPosition.longitude, distanceDiff);
        }

        /* Only rebuild the list on the first fix or after moving more than 66 meters. */
        if (this.mCurrentPosition == null || distanceDiff[0] > 66) {
            // Storing the fix ends the location wait. Dropping mListItems makes updateLayout
            // recompute every row's distance from the new position.
            this.mCurrentPosition = currentPosition;
            this.mIsWaitingForLocation = false;
            this.mStopListSet = false;
            this.mListItems = null;
            updateLayout();
        }

    }

    /**
     * restartLoader replaces any running loader with this id, so the new one picks up the current
     * agencies or search term. It is skipped when the fragment is detached.
     */
    protected void restartLoader(int id) {
        if (this.getActivity() != null) {
            this.getActivity().getSupportLoaderManager().restartLoader(id, null, StopListFragment.this);
        }
    }

    protected void setLoadingMessage(ViewGroup view) {

        // getString and the views need the fragment to be attached, so a detached fragment leaves
        // the panel unchanged.
        if (isAdded()) {
            TextView emptyDisplay = (TextView) view.findViewById(R.id.empty_text);
            emptyDisplay.setText(this.getString(R.string.stop_list_loading_results));
            view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

    }

    protected void setSearchMessage(ViewGroup view) {
        // Shows the no-search-results text ahead of time; updateLayout hides the panel if the
        // search does find matches.
        if (isAdded()) {
            TextView emptyDisplay = (TextView) view.findViewById(R.id.empty_text);
            emptyDisplay.setText(this.getString(R.string.stop_list_no_search_results));
            view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            this.getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
        }

    }

    /**
     * Marks the search as active and switches the button to clear. The scroll position is reset
     * and SEARCH_LOADER restarts, and its results rebuild the filtered list. Each further
     * character, once the term has 3 or more, restarts the loader.
     */
    protected void startSearch() {
        this.mIsInSearch = true;
        this.mSearchIcon.setImageResource(R.drawable.close_selector);
        this.mSearchButton.setOnClickListener(this.mClearClick);
        this.setSearchMessage((LinearLayout) this.getActivity().findViewById(android.R.id.empty));
        this.mLastSeenScrollPos = -1;
        restartLoader(SEARCH_LOADER);
    }

    /**
     * Null-checks the views and the activity, so it can be called from mSearchWatcher or
     * mClearClick whether or not the view exists.
     */
    protected void clearSearch() {
        this.mIsInSearch = false;

        if (this.getActivity() != null) {
            ViewGroup view = (ViewGroup) this.getActivity().findViewById(android.R.id.empty);
            if (view != null) {
                this.setLoadingMessage(view);
            }
        }

        if (this.mFoundSearchIds != null) {
            this.mFoundSearchIds.clear();
        }

        this.mLastSeenScrollPos = -1;

        if (this.mSearchIcon != null) {
            this.mSearchIcon.setImageResource(R.drawable.search_action_selector);
        }

        if (this.mSearchBox != null) {
            this.mSearchButton.setOnClickListener(this.mSearchClick);
        }

        // Forces a rebuild from the cached rows with no search filter.
        mStopListSet = false;
        updateLayout();

    }

    /**
     * Needs an attached activity and an existing search box and list, since none of them is
     * null-checked.
     */
    protected void clearSearchInput() {

        // Clear search focus, and hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.mSearchBox.getWindowToken(), 0);

        this.mSearchBox.clearFocus();
        this.mStopList.requestFocus();
    }

    protected void updateSortPreference() {
        // Saves the current sort so that the next fresh onCreate starts with it.
        PreferenceHelper.updateIntegerPreference(this.getActivity(), "preferred_sort_stop_list", this.mSortMethod);
    }

    /**
     * Needs mUiThreadHandle, which onResume creates just before calling this.
     */
    protected void startGPSClearScheduler() {
        // If the GPS takes a second or longer to kick on (or a signal is picked up) then default to alpha sort, and not distance
        mUiThreadHandle.postDelayed(new Runnable() {

            @Override
            public void run() {

                // If after a second we still haven't gotten a position back... then revert to alphabetic
                if (mCurrentPosition == null) {
                    mIsWaitingForLocation = false;
                    // The switch to name sort is not written to preferences, so the stored choice
                    // stays in effect for the next fresh start.
                    mSortMethod = SORT_BY_NAME;
                    toggleMenuVisibility();
                    updateLayout();
                }

            }
        }, 1000);
    }

}
