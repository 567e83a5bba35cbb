/*
 * Shows the routes of the preferred agencies as a list with a header per agency and lets the user
 * check or uncheck which routes they prefer. Four cursor loaders (agencies, routes, active routes,
 * preferred routes) fill fields in onLoadFinished, and each result posts updateLayout to the UI
 * handler; the list is built only once every data set is present and non-empty. Content observers
 * registered in onResume restart the matching loader whenever the provider changes, and a
 * single-thread scheduler asks the service to refresh active routes while the fragment is resumed.
 * Loading starts when setPreferredAgencies is called or an observer fires. onExitPressed sends the
 * edited selection to a service, and the preferred-routes loader then watches for the stored rows
 * to match before finishing the activity.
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

import com.crashlytics.android.Crashlytics;
import com.ixnonia.android.rider.ArgumentKeys;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.RouteChooserAdapterItem;
import com.ixnonia.android.rider.ui.adapter.RouteChooserAdapter;
import com.ixnonia.android.rider.ui.dialog.DialogHelper;
import com.ixnonia.android.rider.ui.dialog.RiderDialogFragment;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.rider.util.TaskRunningContentObserver;
import com.ixnonia.android.rider.util.TravelerServiceHelper;
import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.model.PreferredRoute;
import com.ixnonia.android.transdata.model.Route;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * The fragment is its own loader callback for all four loaders and its own scroll listener, so
 * onScroll can record the first visible row for later restoring.
 */
public class RouteListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

    /**
     * Set by the injection binding (RouteListFragment$$InjectAdapter assigns this field). Every
     * use is inside a version check, so it only matters on versions before Jelly Bean, where
     * typefaces are applied by hand.
     */
    @Inject FontUtil fontUtil;

    /**
     * Loader ids, passed to restartLoader and switched on in onCreateLoader and onLoadFinished.
     * onDestroy destroys all four in the activity's loader manager.
     */
    protected static final int AGENCY_LOADER = 100;
    protected static final int ROUTES_LOADER = 101;
    protected static final int ACTIVE_ROUTES_LOADER = 102;
    protected static final int PREFERRED_ROUTES_LOADER = 103;
    /**
     * Return codes of onExitPressed. SAVING_SELECTION means a save was started and this fragment
     * finishes the activity itself once the stored rows match; VALID_SELECTION means there was
     * nothing to save.
     */
    public static final int SAVING_SELECTION = 0;
    public static final int VALID_SELECTION = 1;

    /**
     * Agency names whose routes are listed; their order sets the order of the headers, and
     * onCreateLoader turns them into the selection clauses. Null until setPreferredAgencies runs
     * or saved state restores them.
     */
    protected ArrayList<String> mPreferredAgencies = null;
    /**
     * Route ids read from the active routes loader. A route whose id is in this list is marked
     * active in its adapter item.
     */
    protected ArrayList<Integer> mActiveRoutes = null;
    /**
     * Keyed by load position 0..n-1 rather than by any agency id, so getAgencyFromSlug has to scan
     * it linearly.
     */
    protected SparseArray<Agency> mAgencies = null;
    /**
     * Same position keys as mAgencies: each row of the routes cursor goes in at the next free
     * index.
     */
    protected SparseArray<Route> mRoutes = null;
    /**
     * The working selection. It is loaded from the preferred-routes loader, edited by row taps and
     * the reset button, and sent to the service on exit.
     */
    protected ArrayList<PreferredRoute> mSelectedRoutes = null;
    /**
     * Index of the first visible row, written by onScroll and passed to ListView.setSelection
     * after a rebuild. -1 means no position is known, so updateLayout leaves the scroll as it is.
     */
    protected int mScrollHeight = -1;
    /**
     * The waiting dialog shown while a save is pending. onPause dismisses it, and onResume shows
     * it again if the save is still pending.
     */
    protected RiderDialogFragment mCurrentDialog = null;
    /**
     * Keeps updateLayout from rebuilding the adapter on every loader result. The agency, route and
     * active-route observers set it back to false so the next updateLayout rebuilds from fresh
     * data.
     */
    protected boolean mIsRouteListLoaded = false;

    protected RouteChooserAdapter mListAdapter = null;
    protected TextView mResetButton = null;
    /**
     * Set by any row toggle or by reset. onExitPressed only starts a save when it is true, and it
     * is cleared once the saved rows are confirmed.
     */
    protected boolean mDirtyPrefs = false;

    // opens the route detail view for the tapped route
    protected View.OnClickListener mRouteCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter stores the row's item as the view tag; a view without a tag does
            // nothing.
            RouteChooserAdapterItem routeItem = (RouteChooserAdapterItem) v.getTag();

            if (routeItem != null) {
                Intent routeDetailIntent = new Intent(Intent.ACTION_VIEW,
                        TransDataContract.Route.buildRouteUri(String.valueOf(routeItem.getRouteId())));
                // Builds the title passed to the detail screen: number "12" and name "MAIN ST"
                // give "12 : MAIN ST", while an empty number gives just "MAIN ST". getRouteNumber
                // must not be null, since its length is read.
                String routeName = (routeItem.getRouteNumber().length() > 0
                        ? routeItem.getRouteNumber() + " : " : "")
                        + routeItem.getRouteName();

                routeDetailIntent.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_NAME, routeName);
                routeDetailIntent.putExtra(ArgumentKeys.RouteDetailActivity.ROUTE_ID,
                        routeItem.getRouteId());
                // With REORDER_TO_FRONT, an existing detail activity in the task is brought
                // forward instead of a new one being stacked.
                routeDetailIntent.addFlags(
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                TravelerServiceHelper.logTravelerRouteClickEvent(getActivity(), routeItem.getRouteId(), 0);
                getActivity().startActivity(routeDetailIntent);
            }
        }
    };

    /**
     * Created in onResume on the main thread. Observer callbacks run through it, and
     * onLoadFinished posts updateLayout and finish() to it, so those posts need onResume to have
     * run first.
     */
    Handler mUiThreadHandle;
    protected boolean mHasCheckedRouteFeed = false;
    /**
     * Set after one active-route refresh has been requested because of an empty result, so later
     * empty results don't start the service again.
     */
    protected boolean mHasCheckedActiveRouteFeed = false;
    /**
     * Set after one agency refresh has been requested because of an empty result. updateLayout
     * also reads it: once set, agencies that are still null switch the empty view from loading to
     * no-results.
     */
    protected boolean mHasCheckedAgency = false;
    /**
     * The observers are built fresh in each onResume and unregistered in onPause, so they only
     * fire while the fragment is resumed.
     */
    protected TaskRunningContentObserver mAgencyObserver = null;
    protected TaskRunningContentObserver mRouteObserver = null;
    protected TaskRunningContentObserver mActiveRouteObserver = null;
    protected TaskRunningContentObserver mPreferredRouteObserver = null;
    /**
     * Handle to the periodic refresh, kept so onPause can cancel it before shutting the scheduler
     * down.
     */
    protected ScheduledFuture mActiveRouteTask = null;
    /**
     * True from the moment onExitPressed starts a save until the preferred-routes loader confirms
     * it. It is kept in the saved state so a recreated fragment shows the waiting dialog again and
     * keeps watching.
     */
    protected boolean mAwaitingSaveUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is optional. A missing key leaves its field null, just as onSaveInstanceState
        // skips null fields.
        if (savedInstanceState != null) {
            if (savedInstanceState
                    .containsKey(BundleKeys.RouteListFragment.LAST_SEEN_PREFERRED_AGENCIES)) {
                mPreferredAgencies = savedInstanceState
                        .getStringArrayList(BundleKeys.RouteListFragment.LAST_SEEN_PREFERRED_AGENCIES);
            }

            if (savedInstanceState.containsKey(BundleKeys.RouteListFragment.LAST_SEEN_AGENCIES)) {
                mAgencies = savedInstanceState
                        .getSparseParcelableArray(BundleKeys.RouteListFragment.LAST_SEEN_AGENCIES);
            }

            if (savedInstanceState.containsKey(BundleKeys.RouteListFragment.LAST_SEEN_ROUTES)) {
                mRoutes = savedInstanceState
                        .getSparseParcelableArray(BundleKeys.RouteListFragment.LAST_SEEN_ROUTES);
            }

            if (savedInstanceState.containsKey(BundleKeys.RouteListFragment.LAST_SEEN_SELECTED_ROUTES)) {
                mSelectedRoutes = savedInstanceState.getParcelableArrayList(
                        BundleKeys.RouteListFragment.LAST_SEEN_SELECTED_ROUTES);
            }

            if (savedInstanceState
                    .containsKey(BundleKeys.RouteListFragment.LAST_SEEN_SCROLL_POS)) {
                mScrollHeight = savedInstanceState
                        .getInt(BundleKeys.RouteListFragment.LAST_SEEN_SCROLL_POS);
                // Zeroes the stored position so that onResume, which only reads a stored value
                // above 0, keeps this bundle value instead of an older one written by a previous
                // onPause.
                PreferenceHelper.updateIntegerPreference(getActivity(),
                        "route_list_line_height", 0);
            }

            if (savedInstanceState
                    .containsKey(BundleKeys.RouteListFragment.LAST_SEEN_ACTIVE_ROUTES)) {
                mActiveRoutes = savedInstanceState
                        .getIntegerArrayList(BundleKeys.RouteListFragment.LAST_SEEN_ACTIVE_ROUTES);
            }

            if (savedInstanceState
                    .containsKey(BundleKeys.RouteListFragment.LAST_SEEN_SAVING)) {
                mAwaitingSaveUpdate = savedInstanceState
                        .getBoolean(BundleKeys.RouteListFragment.LAST_SEEN_SAVING);
            }
        }

        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called; the menu holds the
        // reset action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_route_chooser, container, false);

        // init the route list
        mListAdapter = new RouteChooserAdapter(getActivity(),
                R.layout.route_chooser_item,
                R.layout.singleline_adapter_header,
                R.layout.loading_list_item);
        // Tapping the check box opens the route's detail screen, while tapping the row itself
        // toggles its selection through mListClick.
        mListAdapter
                .setCheckBoxClickListener(mRouteCheckListener);

        // Adapter rows get the same typefaces as the static views below, and only before Jelly
        // Bean.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mListAdapter
                    .setHeaderTypeFace(fontUtil.getCondensedBoldFontFace());
            mListAdapter
                    .setRouteNameTypeFace(fontUtil.getRegularFontFace());
            mListAdapter
                    .setRouteNumberTypeFace(fontUtil
                            .getCondensedBoldFontFace());
            mListAdapter.setLoadingTypeFace(fontUtil.getLightFontFace());
        }

        if (rootView != null) {
            // The empty view starts in its loading state: text plus a visible progress bar. It
            // stays that way until updateLayout fills the list or replaces the text.
            setLoadingMessage((LinearLayout) rootView.findViewById(android.R.id.empty));

            ListView lv = (ListView) rootView.findViewById(R.id.route_list);
            // The list shows this view whenever the adapter is empty, which is the case until the
            // first successful updateLayout.
            lv.setEmptyView(rootView.findViewById(android.R.id.empty));
            lv.setOnItemClickListener(mListClick);
            lv.setOnScrollListener(this);
            lv.setAdapter(mListAdapter);

            // You need to set typeface on the ICS versions on all dynamic views
            // otherwise they will be drawn in the default font face while the
            // xml will be properly drawn in the box face
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ((TextView) rootView.findViewById(R.id.route_count))
                        .setTypeface(fontUtil
                                .getLightFontFace());
                ((TextView) rootView.findViewById(R.id.empty_text))
                        .setTypeface(fontUtil
                                .getLightFontFace());
            }

            // Forces the root to fill its container, whatever layout params came from inflating.
            rootView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause writes the first visible row to this preference. A value above 0 is taken as the
        // scroll position and then zeroed so it applies only once; for example, 14 saved on pause
        // becomes mScrollHeight 14, and the preference goes back to 0.
        if (PreferenceHelper.getIntegerPreference(getActivity(),
                "route_list_line_height", 0) > 0) {
            mScrollHeight = PreferenceHelper
                    .getIntegerPreference(getActivity(),
                            "route_list_line_height", 0);
            PreferenceHelper.updateIntegerPreference(getActivity(),
                    "route_list_line_height", 0);
        }

        // A new handler is made on every resume, on the main thread, and the observers below are
        // built on it. Its message switch handles no types; only posted runnables do any work.
        mUiThreadHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int messageType = msg.what;

                switch (messageType) {
                    default:
                        break;
                }
            }
        };

        // refresh the active routes every five minutes
        if (mActiveRouteScheduler == null) {
            // Built only when the field is null, and onPause nulls it, so repeated resumes never
            // stack refresh tasks. An initial delay of 0 means a refresh is requested right on
            // each resume.
            mActiveRouteScheduler = Executors
                    .newSingleThreadScheduledExecutor();
            mActiveRouteTask = mActiveRouteScheduler.scheduleWithFixedDelay(
                    new Runnable() {
                        @Override
                        public void run() {
                            refreshActiveRoutes();
                        }
                    }, 0, 5, TimeUnit.MINUTES);
        }

        // Each observer runnable marks the list as unbuilt, puts the empty view back to its
        // loading state, and restarts its own loader. The getActivity check skips all of this if
        // the fragment has been detached when the change arrives.
        mAgencyObserver = new TaskRunningContentObserver(mUiThreadHandle,
                new Runnable() {
                    @Override
                    public void run() {
                        // an update happened, reload the table
                        mIsRouteListLoaded = false;

                        if (getActivity() != null) {
                            LinearLayout emptyView = (LinearLayout) getActivity()
                                    .findViewById(android.R.id.empty);
                            if (emptyView != null) {
                                setLoadingMessage(emptyView);
                            }

                            restartLoader(AGENCY_LOADER);
                        }
                    }
                });

        mRouteObserver = new TaskRunningContentObserver(mUiThreadHandle,
                new Runnable() {
                    @Override
                    public void run() {
                        // an update happened, reload the table
                        mIsRouteListLoaded = false;

                        if (getActivity() != null) {
                            LinearLayout emptyView = (LinearLayout) getActivity()
                                    .findViewById(android.R.id.empty);
                            if (emptyView != null) {
                                setLoadingMessage(emptyView);
                            }

                            restartLoader(ROUTES_LOADER);
                        }
                    }
                });

        mActiveRouteObserver = new TaskRunningContentObserver(mUiThreadHandle,
                new Runnable() {
                    @Override
                    public void run() {
                        // an update happened, reload the table
                        mIsRouteListLoaded = false;

                        if (getActivity() != null) {
                            LinearLayout emptyView = (LinearLayout) getActivity()
                                    .findViewById(android.R.id.empty);
                            if (emptyView != null) {
                                setLoadingMessage(emptyView);
                            }

                            restartLoader(ACTIVE_ROUTES_LOADER);
                        }
                    }
                });

        // A change to preferred routes only reloads the selection; it neither marks the list
        // unbuilt nor shows the loading message.
        mPreferredRouteObserver = new TaskRunningContentObserver(mUiThreadHandle,
                new Runnable() {
                    @Override
                    public void run() {
                        // an update happened, reload the table
                        restartLoader(PREFERRED_ROUTES_LOADER);
                    }
                });

        // notifyForDescendants is true, so changes to URIs under each content URI, such as single
        // rows, also trigger the observers.
        getActivity().getContentResolver().registerContentObserver(
                TransDataContract.Agency.CONTENT_URI, true, mAgencyObserver);
        getActivity().getContentResolver().registerContentObserver(
                TransDataContract.Route.CONTENT_URI, true, mRouteObserver);
        getActivity().getContentResolver().registerContentObserver(
                TransDataContract.ActiveRoute.CONTENT_URI, true, mActiveRouteObserver);
        getActivity().getContentResolver().registerContentObserver(
                TransDataContract.PreferredRoute.CONTENT_URI, true, mPreferredRouteObserver);

        // After recreation in the middle of a save, the waiting dialog comes back because onPause
        // dismissed the old one.
        if(mAwaitingSaveUpdate) {
            showSavingDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.route_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The reset item's action view is a TextView. It is kept in mResetButton so
        // updateMenuState can enable or disable it as the selection changes.
        MenuItem resetItem = menu.findItem(R.id.reset);

        if (resetItem != null) {
            mResetButton = (TextView) MenuItemCompat.getActionView(resetItem);
            if (mResetButton != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mResetButton.setTypeface(fontUtil
                            .getLightFontFace());
                }
                // Reset empties the working selection and the adapter's check marks and marks the
                // preferences dirty, so nothing is stored until onExitPressed runs.
                mResetButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDirtyPrefs = true;
                        if (mSelectedRoutes != null) {
                            mSelectedRoutes.clear();
                        }

                        if (mListAdapter != null) {
                            mListAdapter.clearSelections();
                            mListAdapter.notifyDataSetChanged();
                        }

                        updateMenuState();
                        updateDisplayCount();
                    }
                });
            }

            // Sets the reset button's enabled state each time the menu is prepared.
            updateMenuState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This fragment handles no menu items itself; the reset button works through its own click
        // listener.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the adapter from the loaded data when it is all present, or else updates the empty
     * view's text. It is called on the UI thread, through handler posts from each loader result.
     */
    protected void updateLayout() {
        updateDisplayCount();
        updateMenuState();

        // The list is built only when routes, agencies, preferred agencies and active routes are
        // all non-null and non-empty, the adapter exists and a selection has loaded. An empty
        // active-route result therefore keeps the list unbuilt.
        if (!mIsRouteListLoaded && mRoutes != null && mRoutes.size() > 0
                && mAgencies != null && mAgencies.size() > 0
                && mPreferredAgencies != null && mPreferredAgencies.size() > 0
                && mActiveRoutes != null && mActiveRoutes.size() > 0
                && mListAdapter != null && mSelectedRoutes != null) {

            // The list view is looked up through the activity, so the fragment's view must be
            // attached at this point.
            ListView lv = (ListView) getActivity().
                    findViewById(R.id.route_list);

            int routeSize = mRoutes.size();
            // The adapter is cleared and refilled in full: one header per preferred agency in list
            // order, followed by its rows.
            mListAdapter.clear();
            for (String prefAgency : mPreferredAgencies) {
                // A null name or a name with no matching agency is reported to Crashlytics and
                // skipped, so that agency gets neither a header nor rows.
                if (prefAgency == null) {
                    Crashlytics.log("Slug is null when matching to agency");
                    Crashlytics.logException(new RuntimeException("Error loading routes list"));
                    continue;
                }
                Agency agency = getAgencyFromSlug(prefAgency);
                if (agency == null) {
                    Crashlytics.log("No agency found for slug: " + prefAgency);
                    Crashlytics.logException(new RuntimeException("Error loading routes list"));
                    continue;
                }
                mListAdapter.addHeader(agency.getLongName());

                // hasRoutes turns true as soon as a route of this agency is found. It stays false
                // only for an agency with no routes, which gets a no-results row.
                boolean hasRoutes = false;
                // Each route is assigned by an exact match between its agency name and the
                // preferred agency name; routes of agencies that aren't preferred are never shown.
                ArrayList<Route> agencyRouteItems = new ArrayList<Route>();
                for (int k = 0; k < routeSize; k++) {
                    Route currRoute = mRoutes.get(k);
                    if (currRoute.getAgencyName().compareTo(prefAgency) == 0) {
                        agencyRouteItems.add(currRoute);
                        hasRoutes = true;
                    }
                }

                if (!hasRoutes) {
                    mListAdapter
                            .addLoadingItem(getString(R.string.route_chooser_no_results), false);
                } else {
                    // Orders by the digits of the short names when both have some: "12A" against
                    // "9" compares 12 with 9, so "9" comes first. Otherwise short names with digits
                    // come before those without, and the rest compare as strings, then long names,
                    // then route ids.
                    Collections.sort(agencyRouteItems, new Comparator<Route>() {
                                 @Override
                                 public int compare(Route lhs, Route rhs) {
                                     int stringComp = 0;

                                     if (lhs.getShortName() != null && rhs.getShortName() != null) {
                                         // Only digits are kept, so "X 12b" becomes "12" and
                                         // "Blue" becomes "".
                                         String lhsCompStr = lhs.getShortName()
                                                 .replaceAll("\\s+", "").replaceAll("[^0-9]", "");
                                         String rhsCompStr = rhs.getShortName()
                                                 .replaceAll("\\s+", "").replaceAll("[^0-9]", "");

                                         // A short name with no digits, such as "Blue", leaves an
                                         // empty string that fails this test; it sorts after names
                                         // with digits, and two such names use string order.
                                         if (lhsCompStr.matches("\\d+") && rhsCompStr.matches("\\d+")) {
                                             // For example, "10" against "9B" keeps "10" and "9",
                                             // giving 10 - 9 = 1, so "9B" is placed first.
                                             stringComp = Integer
                                                     .parseInt(lhsCompStr) - Integer
                                                     .parseInt(rhsCompStr);
                                         } else if (lhsCompStr.matches("\\d+") != rhsCompStr.matches("\\d+")) {
                                             stringComp = lhsCompStr.matches("\\d+") ? -1 : 1;
                                         } else {
                                             stringComp = lhs.getShortName()
                                                     .compareTo(rhs.getShortName());
                                         }

                                     } else if (lhs.getLongName() != null
                                             && rhs.getLongName() != null) {
                                         // Long names are used only when at least one short name
                                         // is null and both long names are non-null. Otherwise the
                                         // ids are subtracted: ids 40 and 7 give 33, so route 7
                                         // comes first.
                                         stringComp = lhs.getLongName()
                                                 .compareTo(rhs.getLongName());
                                     } else {
                                         stringComp = lhs.getRouteId() - rhs.getRouteId();
                                     }

                                     return stringComp;
                                 }
                             }
                    );

                    for (Route newRouteItem : agencyRouteItems) {
                        // Each route is checked by a linear scan of the selection for a matching
                        // id; a match draws the row as checked.
                        boolean currRouteSel = false;

                        if (mSelectedRoutes != null && mSelectedRoutes.size() > 0) {
                            for (PreferredRoute checkRoute : mSelectedRoutes) {
                                if (checkRoute.getRouteId() == newRouteItem.getRouteId()) {
                                    currRouteSel = true;
                                    break;
                                }
                            }
                        }

                        // Names are shown in upper case; a null name stays null.
                        String formattedLongName = newRouteItem.getLongName();
                        if (formattedLongName != null) {
                            formattedLongName = formattedLongName.toUpperCase();
                        }

                        String formattedShortName = newRouteItem.getShortName();
                        if (formattedShortName != null) {
                            formattedShortName = formattedShortName.toUpperCase();
                        }

                        // Color.parseColor throws IllegalArgumentException when "#" followed by
                        // the route's color value is not a color string it accepts. A route is
                        // flagged active when its id appears in mActiveRoutes.
                        mListAdapter.addItem(new RouteChooserAdapterItem(newRouteItem.getRouteId(),
                                formattedLongName,
                                formattedShortName,
                                currRouteSel,
                                new ColorDrawable(Color.parseColor("#" + newRouteItem.getColor())),
                                newRouteItem.getAgencyName(),
                                mActiveRoutes.contains(newRouteItem.getRouteId())));
                    }
                }
            }

            // A single notify after all the headers and rows are added redraws the list once.
            mListAdapter.notifyDataSetChanged();

            if (mScrollHeight >= 0) {
                // Restores the scroll position after the refill, since clearing the adapter resets
                // the list.
                lv.setSelection(mScrollHeight);
            }

            // Set only after a full build. A later updateLayout then just refreshes the count and
            // menu until an observer clears the flag.
            mIsRouteListLoaded = true;
        } else if ((mHasCheckedAgency && mAgencies == null)
                || (mHasCheckedRouteFeed &&
                mRoutes == null)) {
            ((TextView) getActivity().findViewById(R.id.empty_text))
                    .setText(getString(R.string.route_chooser_no_results));
            // Reached when the list is not being built. If an agency or route check already ran
            // and its data is still null, the spinner is hidden under a no-results text. Failing
            // that, a null or empty preferred-agency list shows the no-transit-system text
            // instead.
            getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
        else if(mPreferredAgencies == null || mPreferredAgencies.size() == 0) {
            ((TextView) getActivity().findViewById(R.id.empty_text))
                    .setText(getString(R.string.no_transit_system));
            getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop the active route refresh
        if (mActiveRouteScheduler != null) {
            // The scheduler and the task are created together in onResume, so a non-null scheduler
            // means the task exists. cancel(true) interrupts a refresh that is running, and
            // nulling the field lets the next onResume build a new scheduler.
            mActiveRouteTask.cancel(true);
            mActiveRouteScheduler.shutdown();
            mActiveRouteScheduler = null;
        }

        // The dialog is dismissed only while it is added and resumed; mAwaitingSaveUpdate is left
        // as it is, so onResume shows a new dialog if the save is still pending.
        if (mCurrentDialog != null && mCurrentDialog.isAdded()
                && mCurrentDialog.isResumed()) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }

        // Unregisters the four observers that onResume registered, so no reload fires while the
        // fragment is paused.
        getActivity().getContentResolver().unregisterContentObserver(
                mAgencyObserver);
        getActivity().getContentResolver().unregisterContentObserver(
                mRouteObserver);
        getActivity().getContentResolver().unregisterContentObserver(
                mActiveRouteObserver);
        getActivity().getContentResolver().unregisterContentObserver(
                mPreferredRouteObserver);

        // Stores the scroll position for onResume. A value of -1 or 0 is ignored there, because
        // onResume only applies values above 0.
        PreferenceHelper.updateIntegerPreference(getActivity(),
                "route_list_line_height", mScrollHeight);
    }

    /**
     * Returns VALID_SELECTION when nothing was changed. Otherwise it starts the save service with
     * the selection and the preferred agencies, shows the waiting dialog and returns
     * SAVING_SELECTION; the activity is finished later, from onLoadFinished, once the stored rows
     * match.
     */
    public int onExitPressed() {
        int results = VALID_SELECTION;

        if(mDirtyPrefs) {
            results = SAVING_SELECTION;
            getActivity().startService(RiderServiceHelper.
                    updatePreferredRouteIntent(getActivity(), mSelectedRoutes, mPreferredAgencies));
            showSavingDialog();
            mAwaitingSaveUpdate = true;
        }
        return results;
    }

    protected void showSavingDialog() {
        // A new dialog is created on every call and shown with the tag "saving"; onPause dismisses
        // the one held in mCurrentDialog.
        mCurrentDialog = new RiderDialogFragment();

        mCurrentDialog.setDialog(
                DialogHelper.getWaitingModal(
                        getActivity(),
                        getString(R.string.preference_dialog_title),
                        "Updating preferred routes..."));
        mCurrentDialog.show(getActivity().getSupportFragmentManager(), "saving");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loaders live in the activity's loader manager, because restartLoader uses that
        // manager rather than the fragment's, so they are destroyed there.
        getActivity().getSupportLoaderManager().destroyLoader(AGENCY_LOADER);
        getActivity().getSupportLoaderManager().destroyLoader(ROUTES_LOADER);
        getActivity().getSupportLoaderManager().destroyLoader(ACTIVE_ROUTES_LOADER);
        getActivity().getSupportLoaderManager().destroyLoader(PREFERRED_ROUTES_LOADER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null fields are not written, so onCreate's containsKey checks leave them null on
        // restore.
        if (mPreferredAgencies != null) {
            outState.putStringArrayList(BundleKeys.RouteListFragment.LAST_SEEN_PREFERRED_AGENCIES,
                    mPreferredAgencies);
        }

        if (mAgencies != null) {
            outState.putSparseParcelableArray(BundleKeys.RouteListFragment.LAST_SEEN_AGENCIES, mAgencies);
        }

        if (mRoutes != null) {
            outState.putSparseParcelableArray(BundleKeys.RouteListFragment.LAST_SEEN_ROUTES, mRoutes);
        }

        if (mSelectedRoutes != null) {
            outState.putParcelableArrayList(BundleKeys.RouteListFragment.LAST_SEEN_SELECTED_ROUTES,
                    mSelectedRoutes);
        }

        if (mActiveRoutes != null) {
            outState.putIntegerArrayList(BundleKeys.RouteListFragment.LAST_SEEN_ACTIVE_ROUTES,
                    mActiveRoutes);
        }

        // The saving flag and the scroll position are always written, so a restore always gets a
        // value for both, even if it is false or -1.
        outState.putBoolean(BundleKeys.RouteListFragment.LAST_SEEN_SAVING, mAwaitingSaveUpdate);
        outState.putInt(BundleKeys.RouteListFragment.LAST_SEEN_SCROLL_POS, mScrollHeight);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri CONTENT_URI = null;
        String SORT_ORDER = null;
        String[] PROJECTION = null;
        String SELECTION = null;
        String[] SELECTION_ARGS = null;

        // Three of the loaders filter with an OR of equality tests over the preferred agencies.
        // For example, ["a", "b'c"] gives "agency_name= 'a' or agency_name= 'b''c'". An empty list
        // leaves the selection as "", and a null list leaves it null.
        switch (id) {
            case (PREFERRED_ROUTES_LOADER): {
                CONTENT_URI = TransDataContract.PreferredRoute.CONTENT_URI;
                SORT_ORDER = "preferred_route.name COLLATE LOCALIZED ASC";
                PROJECTION = TransDataContract.PreferredRoute.PreferredRouteProjections.PROJECTION_LIST;

                if (mPreferredAgencies != null) {
                    SELECTION = "";
                    for (String aSelectedAgency: mPreferredAgencies) {
                        // The " or " separator goes before every term except the first.
                        SELECTION += SELECTION.length() == 0 ? "" : " or ";
                        SELECTION += "agency_name"
                                + "= '"
                                + escapeSqlValue(aSelectedAgency)
                                + "'";
                    }
                }
            }
            break;
            // Active routes are loaded without a selection, so all of them are read.
            case (ACTIVE_ROUTES_LOADER): {
                CONTENT_URI = TransDataContract.ActiveRoute.CONTENT_URI;
                SORT_ORDER = "active_routes._id COLLATE LOCALIZED ASC";
                PROJECTION = TransDataContract.ActiveRoute.ActiveRouteProjections.PROJECTION_LIST;
            }
            break;
            case (AGENCY_LOADER): {
                CONTENT_URI = TransDataContract.Agency.CONTENT_URI;
                SORT_ORDER = "agency.long_name COLLATE LOCALIZED ASC";
                PROJECTION = TransDataContract.Agency.AgencyProjections.PROJECTION_LIST;

                if (mPreferredAgencies != null) {
                    SELECTION = "";
                    for (String aSelectedAgency: mPreferredAgencies) {
                        SELECTION += SELECTION.length() == 0 ? "" : " or ";
                        // The agency table is filtered on its "name" column, unlike the route
                        // tables, which use "agency_name".
                        SELECTION += "name"
                                + "= '"
                                + escapeSqlValue(aSelectedAgency)
                                + "'";
                    }
                }
            }
            break;
            case (ROUTES_LOADER): {
                CONTENT_URI = TransDataContract.Route.CONTENT_URI;
                SORT_ORDER = "route.long_name COLLATE LOCALIZED ASC";
                PROJECTION = TransDataContract.Route.RouteProjections.PROJECTION_LIST;

                if (mPreferredAgencies != null) {
                    SELECTION = "";
                    for (String aSelectedAgency: mPreferredAgencies) {
                        SELECTION += SELECTION.length() == 0 ? "" : " or ";
                        SELECTION += "agency_name"
                                + "= '"
                                + escapeSqlValue(aSelectedAgency)
                                + "'";
                    }
                }
            }
            break;
            // An unknown id leaves the URI null.
            default:
                break;
        }

        CursorLoader loadRequest = null;

        // With no activity attached, the method returns null instead of a loader.
        if (getActivity() != null) {
            loadRequest = new CursorLoader(getActivity().getApplicationContext(), CONTENT_URI,
                    PROJECTION,
                    SELECTION, SELECTION_ARGS, SORT_ORDER);
        }

        return loadRequest;
    }

    // doubles single quotes so a value cannot break out of its quoted SQL literal
    protected static String escapeSqlValue(String value) {
        // A null value is returned as null; any other value comes back with every single quote
        // doubled.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        int mLoaderId = cursorLoader.getId();

        // A null or closed cursor is ignored, and the fields keep their previous values.
        if (data != null && !data.isClosed()) {
            switch (mLoaderId) {
                case AGENCY_LOADER:
                    if (data.getCount() > 0) {
                        // A new array replaces the old one, filled at indices 0..n-1. An empty
                        // result keeps the previous agencies and, once per fragment instance, asks
                        // the service to refresh agencies.
                        mAgencies = new SparseArray<Agency>();
                        data.moveToFirst();
                        do {
                            mAgencies.put(mAgencies.size(), new Agency(data));
                        } while (data.moveToNext());
                    } else if (!mHasCheckedAgency && getActivity() != null) {
                        Intent riderServiceIntent = RiderServiceHelper
                                .getRefreshAgencyIntent(getActivity());
                        getActivity().startService(riderServiceIntent);
                        mHasCheckedAgency = true;
                    }

                    if (getActivity() != null) {
                        // updateLayout touches views, so it is posted to the UI handler and runs
                        // after this callback returns; mUiThreadHandle must already exist.
                        mUiThreadHandle.post(new Runnable() {

                            @Override
                            public void run() {
                                updateLayout();
                            }
                        });
                    }

                    break;

                case ROUTES_LOADER:
                    if (data.getCount() > 0) {
                        // An empty route result keeps the previous routes and requests no refresh.
                        mRoutes = new SparseArray<Route>();
                        data.moveToFirst();
                        do {
                            mRoutes.put(mRoutes.size(), new Route(data));
                        }
                        while (data.moveToNext());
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

                case ACTIVE_ROUTES_LOADER:
                    if (data.getCount() > 0) {
                        mActiveRoutes = new ArrayList<Integer>();
                        data.moveToFirst();
                        do {
                            // Each row contributes the value of its "route_id" column.
                            mActiveRoutes
                                    .add(data
                                            .getInt(
                                                    data.getColumnIndex(
                                                            "route_id")
                                            )
                                    );
                        }
                        while (data.moveToNext());
                    } else if (!mHasCheckedActiveRouteFeed && getActivity() != null) {
                        Intent riderServiceIntent = RiderServiceHelper
                                .getRefreshActiveRouteIntent(getActivity());
                        getActivity().startService(riderServiceIntent);
                        mHasCheckedActiveRouteFeed = true;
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
                case PREFERRED_ROUTES_LOADER:
                    // Both the rows and their ids are collected, so the save check below can test
                    // ids by containment.
                    ArrayList<PreferredRoute> tempPrefRoutes = new ArrayList<PreferredRoute>();
                    ArrayList<Integer> tempPrefRouteIds = new ArrayList<Integer>();

                    if (data.getCount() > 0) {
                        data.moveToFirst();
                        do {
                            PreferredRoute cachedRoute = new PreferredRoute(data);
                            tempPrefRoutes.add(cachedRoute);
                            tempPrefRouteIds.add(cachedRoute.getRouteId());
                        }
                        while (data.moveToNext());
                    }

                    if (getActivity() != null) {
                        // While a save is pending, the loaded rows don't replace the selection;
                        // they are compared with it instead. The save counts as done when the two
                        // lists are equal, or when every selected id appears among the loaded ids.
                        // For example, selected {3, 7} against loaded {3, 7, 9} is done, while
                        // loaded {3} waits for the next reload.
                        if(mAwaitingSaveUpdate) {
                            boolean donePosting = false;
                            if(!tempPrefRoutes.equals(mSelectedRoutes)) {
                                boolean success = true;

                                for(PreferredRoute checkRoute : mSelectedRoutes) {
                                    if(!tempPrefRouteIds.contains(checkRoute.getRouteId())) {
                                        success = false;
                                        break;
                                    }
                                }
                                donePosting = success;
                            } else {
                                donePosting = true;
                            }

                            if(donePosting) {
                                // Clearing both flags before finishing keeps a later pass from
                                // treating the save as still pending.
                                mAwaitingSaveUpdate = false;
                                mDirtyPrefs = false;
                                mUiThreadHandle.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        getActivity().finish();
                                    }
                                });
                            }
                        } else {
                            // With no save pending, the loaded rows become the working selection.
                            // If the list is already built, the posted updateLayout only refreshes
                            // the count and the reset button, not the check marks.
                            mSelectedRoutes = tempPrefRoutes;

                            if (getActivity() != null) {
                                mUiThreadHandle.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateLayout();
                                    }
                                });
                            }
                        }
                    }
                    break;

            }
        }

    }

    /**
     * The loaders' cursors are read into fields in onLoadFinished, so there is nothing to release
     * here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    //----------------------------------------------------
    // Business Logic - Custom Methods
    //----------------------------------------------------

    // Menu methods

    protected void updateMenuState() {
        // update the menu if we have selected any routes
        if (mResetButton != null) {
            // The reset button is enabled only when at least one route is selected; a null
            // selection counts as empty.
            if (mSelectedRoutes == null || mSelectedRoutes.size() == 0) {
                mResetButton.setEnabled(false);
            } else {
                mResetButton.setEnabled(true);
            }
        }
    }

    protected void updateDisplayCount() {
        // A null selection counts as 0; the text is the count, a space, and the label string.
        int routeCount = mSelectedRoutes == null ? 0 : mSelectedRoutes.size();

        if (getActivity() != null) {
            TextView routeCountTxt = (TextView) getActivity().findViewById(R.id.route_count);
            if (routeCountTxt != null) {
                routeCountTxt.setText(routeCount + " "
                        + getString(R.string.fragment_route_chooser_route_count));
            }
        }
    }

    public ArrayList<String> getPreferredAgencies() {
        // Returns the list object itself, not a copy.
        return mPreferredAgencies;
    }

    public void setPreferredAgencies(ArrayList<String> mPreferredAgencies) {
        // onCreateLoader reads the field, so it must be set before the loaders restart. The
        // preferred-routes loader restarts only while no selection exists, so edits in progress
        // are not overwritten.
        this.mPreferredAgencies = mPreferredAgencies;
        restartLoader(AGENCY_LOADER);
        restartLoader(ROUTES_LOADER);
        if(mSelectedRoutes == null) {
            restartLoader(PREFERRED_ROUTES_LOADER);
        }
        restartLoader(ACTIVE_ROUTES_LOADER);
    }

    /**
     * Returns the first agency whose name equals the given value, or null when there is none or
     * agencies have not loaded.
     */
    protected Agency getAgencyFromSlug(String slug) {
        Agency searchAgency = null;

        if (mAgencies != null) {
            int sz = mAgencies.size();
            for (int k = 0; k < sz; k++) {
                Agency currAgency = mAgencies.get(k);

                if (currAgency.getName().equals(slug)) {
                    searchAgency = currAgency;
                    break;
                }
            }
        }

        return searchAgency;
    }

    /**
     * Restarting discards any running loader with the same id and builds a new one through
     * onCreateLoader, so the current preferred agencies are used. It does nothing without an
     * activity.
     */
    protected void restartLoader(int type) {
        if (getActivity() != null) {
            getActivity()
                    .getSupportLoaderManager().restartLoader(type, null,
                    RouteListFragment.this);
        }
    }

    // toggles the selection of the tapped route
    protected AdapterView.OnItemClickListener mListClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only item rows toggle; headers and loading rows are ignored.
            if (mListAdapter.getItemViewType(position) == RouteChooserAdapter.ITEM_VIEW) {
                RouteChooserAdapterItem routeItem = (RouteChooserAdapterItem) mListAdapter
                        .getItem(position);
                if (routeItem != null) {
                    mDirtyPrefs = true;
                    boolean newState = !routeItem.isSelected();
                    routeItem.setSelected(newState);

                    if (mSelectedRoutes != null) {
                        // Unchecking removes the first selected route with the same id. The break
                        // stops the loop right after the removal, which avoids the
                        // ConcurrentModificationException the next iteration would throw.
                        if (!newState) {
                            for (PreferredRoute checkRoute : mSelectedRoutes) {
                                if (checkRoute.getRouteId() == routeItem.getRouteId()) {
                                    mSelectedRoutes.remove(mSelectedRoutes.indexOf(checkRoute));
                                    break;
                                }
                            }
                        } else {
                            // Checking a route builds a PreferredRoute from the item's fields,
                            // including its color as an int taken from the item's ColorDrawable.
                            PreferredRoute newRoute = new PreferredRoute(
                                    routeItem.getRouteAgencySlug(),
                                    routeItem.getRouteId());
                            newRoute.setRouteName(routeItem.getRouteName());
                            newRoute.setRouteShortName(routeItem.getRouteNumber());
                            newRoute.setRouteColor(routeItem.getRouteColor().getColor());
                            mSelectedRoutes.add(newRoute);
                        }

                        // Shrinks the list's capacity to its size after every change.
                        mSelectedRoutes.trimToSize();
                    }

                    updateDisplayCount();
                    updateMenuState();
                    // The item's selected flag changed in place, so a notify is needed to redraw
                    // its check box.
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Created in onResume and shut down and nulled in onPause, so it is non-null only while the
     * fragment is resumed.
     */
    ScheduledExecutorService mActiveRouteScheduler = null;
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Keeps the index of the first visible row, which onPause and onSaveInstanceState store
        // for restoring.
        mScrollHeight = firstVisibleItem;
    }

    /**
     * The given view must contain both the empty_text view and the progressBar view; this sets the
     * loading text and shows the spinner.
     */
    protected void setLoadingMessage(ViewGroup emptyView) {
        TextView emptyDisplay = ((TextView) emptyView.findViewById(R.id.empty_text));
        emptyDisplay.setText(getString(R.string.route_chooser_loading_results));
        emptyView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the scheduler's background thread. It only sends the service an intent to refresh
     * active routes and touches no views.
     */
    protected void refreshActiveRoutes() {
        Intent riderServiceIntent = RiderServiceHelper
                .getRefreshActiveRouteIntent(getActivity());
        getActivity().startService(riderServiceIntent);
    }
}
