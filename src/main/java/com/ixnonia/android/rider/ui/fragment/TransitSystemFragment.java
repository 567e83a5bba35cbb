/*
 * Lets the user pick preferred transit agencies from a list. A CursorLoader reads the list from
 * the agency content provider, and updateLayout splits it into selected, nearby and remaining
 * sections. The host passes in nearby slugs, stored preferred slugs and the user's position
 * through setNearbyAgencySlugs, setPreferredSlugs and updatedCurrentLocation, and each of these
 * can trigger a rebuild. Taps and the reset action change mSelectedSlugs directly. onExitPressed
 * decides whether the user may leave; a changed selection starts a save and waits for the next
 * setPreferredSlugs call, which finishes the activity. Agencies, selection, scroll position and
 * dialog flags are kept in the saved-state bundle across recreation.
 */
package com.ixnonia.android.rider.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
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

import com.google.android.gms.maps.model.LatLng;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.TransitChooserAdapterItem;
import com.ixnonia.android.rider.ui.adapter.TransitChooserAdapter;
import com.ixnonia.android.rider.ui.dialog.DialogHelper;
import com.ixnonia.android.rider.ui.dialog.RiderDialogFragment;
import com.ixnonia.android.rider.util.FontUtil;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.rider.util.TaskRunningContentObserver;
import com.ixnonia.android.transdata.model.Agency;
import com.ixnonia.android.transdata.model.PreferredAgency;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.util.ArrayList;

import javax.inject.Inject;

public class TransitSystemFragment
    extends BaseFragment
    implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

    public static final String TAG = TransitSystemFragment.class.getSimpleName();
    /**
     * Loader id used with initLoader, restartLoader and destroyLoader, and checked in
     * onCreateLoader and onLoadFinished.
     */
    protected static final int AGENCY_LOADER = 100;

    /**
     * onExitPressed returns INVALID_SELECTION or VALID_SELECTION; it also returns
     * INVALID_SELECTION while a save it has just started is still pending.
     */
    public static final int INVALID_SELECTION = -1;
    public static final int VALID_SELECTION = 1;
    public static final int SAVING_SELECTION = 0;
    /**
     * Message.what value that comes back through the Messenger given to the required-selection
     * dialog; the handler built in onResume clears mIsSelectionRequiredDialogOpen when it arrives.
     */
    public static final int REQUIRED_SELECTION_DIALOG_DISMISSED = 137331;


    @Inject FontUtil fontUtil;
    @Inject LocationPreference locationPreference;

    /**
     * A new handler is built in every onResume, so it exists only after the first resume;
     * setPreferredSlugs, onLoadFinished and updatedCurrentLocation post layout rebuilds through
     * it.
     */
    Handler mUiThreadHandle;
    TransitChooserAdapter mListAdapter;

    /**
     * The agency content observer runs this when agency rows change: it shows the loading state in
     * the empty view and restarts the loader, and onLoadFinished then refills mAgencies. The
     * activity check skips the work if the fragment has been detached.
     */
    protected Runnable reloadAgencyTask = new Runnable() {
        @Override
        public void run() {
            if(getActivity() != null) {
                LinearLayout emptyView = (LinearLayout)getActivity().findViewById(android.R.id.empty);
                setLoadingMessage(emptyView);
                restartLoader(AGENCY_LOADER);
            }
        }
    };

    protected LatLng mCurrentUserPosition;
    /**
     * Every agency from the last non-empty cursor, sorted by localized long name. It is saved in
     * the bundle, so after recreation the list can be drawn before the loader reports again.
     */
    protected ArrayList<Agency> mAgencies = new ArrayList<Agency>();
    /**
     * Slugs the host reports as nearby. They are matched against Agency.getName(), which is also
     * the value stored in mSelectedSlugs.
     */
    protected ArrayList<String> mNearbyAgencySlugs = new ArrayList<String>();
    /**
     * Copy of the first list given to setPreferredSlugs. hasSelectionChanged compares the current
     * selection with it to decide whether saving is needed.
     */
    protected ArrayList<String>  mInitiallySelectedSlugs = new ArrayList<String>();

    /**
     * The current selection. Taps and reset change it; the first setPreferredSlugs call replaces
     * it, and so does the bundle.
     */
    protected ArrayList<String> mSelectedSlugs = new ArrayList<String>();
    protected boolean mIsInitialSelectionSet = false;
    protected boolean mIsGPSUsed = false;

    /**
     * Listens to every preference through PreferenceHelper. Any change re-reads whether location
     * is enabled and rebuilds the list, so the nearby section appears or disappears.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener mGPSPrefChange =
        new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                mIsGPSUsed = locationPreference.isEnabled();
                updateLayout();
            }
        };

    /**
     * First visible row, kept up to date by onScroll. -1 means there is no position to restore.
     */
    protected int mLastSeenScrollHeight = -1;
    /**
     * Dialog flags that survive onPause and recreation; onResume uses them to show the dialog
     * again.
     */
    protected boolean mIsSelectionRequiredDialogOpen = false;
    protected boolean mSavingDialogOpen = false;
    /**
     * Set once a save request has been sent; the next setPreferredSlugs call treats it as finished
     * and closes the activity.
     */
    protected boolean mAwaitingSaveUpdate = false;
    /**
     * Set after a refresh service has been started for an empty agency table. This stops a second
     * refresh, and if the table is still empty the screen shows "no results" instead of a loading
     * spinner.
     */
    protected boolean mHasCheckedAgency = false;
    /**
     * True once setNearbyAgencySlugs has been called. An empty nearby list can then be shown as
     * "none nearby" instead of "loading".
     */
    protected boolean mNearbyAgencySet = false;

    protected TaskRunningContentObserver mAgencyObserver = null;
    /**
     * True after any tap or reset. onExitPressed saves only when this is true and the selection
     * differs from the initial one.
     */
    protected boolean mDirtyPrefs = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation every field is restored only if its key is present, so missing keys leave
        // the field defaults in place.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleKeys.TransitSystemFragment.LAST_SEEN_AGENCY_LIST)) {
                mAgencies = savedInstanceState.getParcelableArrayList(BundleKeys.TransitSystemFragment.LAST_SEEN_AGENCY_LIST);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_NEAREST_AGENCY_IDS)) {
                mNearbyAgencySlugs = savedInstanceState.getStringArrayList(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_NEAREST_AGENCY_IDS);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitSystemFragment.LAST_SEEN_SELECTED_IDS)) {
                mSelectedSlugs = savedInstanceState.getStringArrayList(BundleKeys.TransitSystemFragment.LAST_SEEN_SELECTED_IDS);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitSystemFragment.LAST_SEEN_LIST_POSITION)) {
                mLastSeenScrollHeight = savedInstanceState.getInt(BundleKeys.TransitSystemFragment.LAST_SEEN_LIST_POSITION);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_REQUIRED_SELECTION_DIALOG_OPEN)) {
                // We'll need to activate the dialog box if it is open
                mIsSelectionRequiredDialogOpen =
                        savedInstanceState.getBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_REQUIRED_SELECTION_DIALOG_OPEN);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitSystemFragment.LAST_SEEN_SAVING_DIALOG_OPEN)) {
                // We'll need to activate the saving dialog box if it is open
                mSavingDialogOpen = savedInstanceState.getBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_SAVING_DIALOG_OPEN);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitSystemFragment.LAST_SEEN_AWAITING_SAVE_UPDATE)) {
                mAwaitingSaveUpdate = savedInstanceState.getBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_AWAITING_SAVE_UPDATE);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_INITIAL_SELECTION_SET)) {
                mIsInitialSelectionSet = savedInstanceState.getBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_INITIAL_SELECTION_SET);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_GPS_USED)) {
                mIsGPSUsed = savedInstanceState.getBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_GPS_USED);
            }

            if (savedInstanceState.containsKey(BundleKeys.TransitSystemFragment.LAST_SEEN_DIRTY_PREF)) {
                mDirtyPrefs = savedInstanceState.getBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_DIRTY_PREF);
            }

        } else {
            // Only a fresh create starts the agency loader and reads the location setting here. On
            // recreation the location flag comes from the bundle instead.
            LoaderManager loaderManager = getLoaderManager();
            if (loaderManager != null) {
                loaderManager.initLoader(AGENCY_LOADER, null, this);
            }
            mIsGPSUsed = locationPreference.isEnabled();
        }

        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu run and the reset action is
        // shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_transit_system_chooser, container, false);
        if (root != null) {
            mListAdapter = new TransitChooserAdapter(
                    getActivity(),
                    R.layout.transit_chooser_item,
                    R.layout.singleline_adapter_header,
                    R.layout.loading_list_item);

            // On API 15 and below the custom fonts are applied in code to the adapter's headers
            // and items and to the two text views.
            if(Build.VERSION.SDK_INT <= 15) {
                mListAdapter.setHeaderTypeFace(fontUtil.getCondensedBoldFontFace());
                mListAdapter.setItemTypeFace(fontUtil.getRegularFontFace());
                (((TextView)root.findViewById(R.id.transit_system_count))).setTypeface(fontUtil.getLightFontFace());
                (((TextView)root.findViewById(R.id.empty_text))).setTypeface(fontUtil.getLightFontFace());
            }

            LinearLayout emptyView = (LinearLayout)root.findViewById(android.R.id.empty);
            // Starts with the loading text and a visible spinner; updateLayout later changes this
            // to "no results" if the table stays empty.
            setLoadingMessage(emptyView);

            ListView transitList = (ListView)root.findViewById(R.id.transit_systems);
            transitList.setAdapter(mListAdapter);
            // The list shows the empty view while the adapter has no rows, which is the case until
            // mAgencies has entries.
            transitList.setEmptyView(root.findViewById(android.R.id.empty));
            transitList.setOnItemClickListener(mListViewSelection);
            transitList.setOnScrollListener(this);
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on the main thread. The only message it acts on is the dismissal notice from the
        // required-selection dialog.
        mUiThreadHandle = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case REQUIRED_SELECTION_DIALOG_DISMISSED:
                        mIsSelectionRequiredDialogOpen = false;
                        break;
                    default:
                        break;
                }
            }
        };

        // The observer runs reloadAgencyTask on mUiThreadHandle when the provider reports a
        // change.
        mAgencyObserver = new TaskRunningContentObserver(mUiThreadHandle, reloadAgencyTask);
        PreferenceHelper.setAllPreferenceListener(getActivity(), mGPSPrefChange);

        // onPause dismisses any open dialog but leaves its flag set, so the same dialog is shown
        // again here.
        if (mIsSelectionRequiredDialogOpen) {
            showRequiredSelectionDialog();
        }

        if (mSavingDialogOpen) {
            showSavingDialog();
        }

        // With notifyForDescendants set to true, a change to any URI under the agency URI also
        // reloads the list.
        getActivity().getContentResolver().registerContentObserver(
                TransDataContract.Agency.CONTENT_URI,
                true,
                mAgencyObserver);
        // Rebuilds from the current fields, which may have come from the bundle or from calls made
        // while the fragment was paused.
        updateLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the agency loader through the activity's LoaderManager when the fragment is
        // destroyed.
        getActivity().getSupportLoaderManager().destroyLoader(AGENCY_LOADER);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This undoes the observer and preference listener registered in onResume; onResume
        // creates new ones again.
        getActivity().getContentResolver().unregisterContentObserver(mAgencyObserver);

        PreferenceHelper.removeAllPreferenceListener(getActivity(), mGPSPrefChange);
        // Dismisses only a dialog that is attached and resumed. The open flags are not cleared, so
        // onResume shows the dialog again.
        if ((mCurrentDialog != null) && mCurrentDialog.isAdded() && mCurrentDialog.isResumed()) {
           mCurrentDialog.dismiss();
           mCurrentDialog = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.transit_chooser_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem resetButton = menu.findItem(R.id.reset);

        if(resetButton != null) {
            // The reset action uses a custom TextView as its action view. It is looked up again on
            // every prepare, and the listener is attached each time.
            mResetButton = (TextView) MenuItemCompat.getActionView(resetButton);
            if(Build.VERSION.SDK_INT <= 15) {
                mResetButton.setTypeface(fontUtil.getLightFontFace());
            }
            mResetButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reset marks the preferences dirty and clears the selection in the adapter
                    // and in mSelectedSlugs. The list is not rebuilt here, so rows stay in their
                    // sections until the next updateLayout.
                    mDirtyPrefs = true;
                    mListAdapter.clearSelections();
                    mSelectedSlugs.clear();
                    mListAdapter.notifyDataSetChanged();
                    updateMenuState();
                    updateDisplayCount();
                }
            });
            updateMenuState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected void updateMenuState() {
        if (mResetButton != null) {
            // Reset is enabled only when at least one slug is selected.
            mResetButton.setEnabled(mSelectedSlugs.size() == 0 ? false : true);
        }
    }

    /**
     * Rebuilds every adapter row from the fields. Example: agencies A, B, C and D, selected [B],
     * nearby [B, C], location on. The rows are the "selected" header and B, then the "other
     * nearby" header and C (because the nearby B is already selected), then the "all other" header
     * with A and D. With location off the rows are "selected" with B, then "all other" with A, C
     * and D.
     */
    protected void updateLayout() {
        int agencySize = mAgencies.size();
        // Nothing is drawn until agencies have loaded and onCreateView has built the adapter. The
        // else branch handles a table that is still empty after a refresh.
        if (agencySize > 0 && mListAdapter != null) {
            mListAdapter.clear();
            int selectedAgencyCount = mSelectedSlugs.size();
            int nearByAgencyCount = mNearbyAgencySlugs.size();
            ArrayList<String> nearbyAgenciesNotPreferred = new ArrayList<String>();

            boolean nearByAgencyAreSelected = false;

            // Splits the nearby slugs into those not yet selected, which go in the nearby section,
            // and a flag that picks the "other nearby" header when any nearby slug is already
            // selected.
            if (nearByAgencyCount > 0) {

                for (String nearBySlug : mNearbyAgencySlugs) {
                    if (!mSelectedSlugs.contains(nearBySlug)) {
                        nearbyAgenciesNotPreferred.add(nearBySlug);
                    } else {
                        nearByAgencyAreSelected = true;
                    }
                }
            }

            int nearByNotPreferredCount = nearbyAgenciesNotPreferred.size();

            Agency currentAgency;
            if (selectedAgencyCount > 0) {
                mListAdapter.addHeader(getString(R.string.transit_chooser_selected_header));
                // Selected rows follow the order of mAgencies, not the order in which they were
                // picked.
                for (int i = 0; i < agencySize; i++) {
                    currentAgency = mAgencies.get(i);
                    if (mSelectedSlugs.contains(currentAgency.getName())) {
                        mListAdapter.addItem(
                                new TransitChooserAdapterItem(
                                        currentAgency.getLongName(),
                                        currentAgency.getLocation(),
                                        mSelectedSlugs.contains(currentAgency.getName()),
                                        currentAgency.getName()));
                    }
                }
            }

            String header = "";
            // Chooses "all other" over "all" for the last header when either a selected section or
            // unselected nearby slugs exist.
            boolean otherHeadersShown =  ((selectedAgencyCount > 0) || (nearByNotPreferredCount > 0));

            // A nearby section appears only when location is enabled. If every nearby slug is
            // already selected, no nearby header is added.
            if (mIsGPSUsed) {
                if (nearByAgencyAreSelected) {
                    header = getString(R.string.transit_chooser_other_nearby_header);
                } else {
                    header = getString(R.string.transit_chooser_nearby_header);
                }

                if (nearByAgencyCount > 0) {
                    if (nearByNotPreferredCount > 0) {
                        mListAdapter.addHeader(header);
                        for (int i = 0; i < agencySize; i++) {
                            currentAgency = mAgencies.get(i);
                            if (nearbyAgenciesNotPreferred.contains(currentAgency.getName())) {
                                mListAdapter.addItem(
                                        new TransitChooserAdapterItem(
                                                currentAgency.getLongName(),
                                                currentAgency.getLocation(),
                                                mSelectedSlugs.contains(currentAgency.getName()),
                                                currentAgency.getName()));
                            }
                        }
                    }
                } else {
                    // With no nearby slugs the header gets one placeholder row. It shows "none
                    // nearby" once a nearby list has been delivered and a position is known, and a
                    // loading row otherwise.
                    mListAdapter.addHeader(header);
                    if (mNearbyAgencySet && mCurrentUserPosition != null) {
                        mListAdapter.addLoadingItem(getString(R.string.transit_chooser_no_nearby), false);
                    } else {
                        mListAdapter.addLoadingItem(getString(R.string.transit_chooser_loading_nearby), true);
                    }
                }
            }
            // The last section holds every agency that is neither selected nor already shown in
            // the nearby section.
            mListAdapter.addHeader(otherHeadersShown ? getString(R.string.transit_chooser_all_other_header) :
                getString(R.string.transit_chooser_all_header));

            for (int i = 0; i < agencySize; i++) {
                currentAgency = mAgencies.get(i);
                // An agency goes in the final section only if it is not selected and not already
                // shown in the nearby section. When GPS is off, nearby agencies are listed here.
                if ((!mIsGPSUsed || !mNearbyAgencySlugs.contains(currentAgency.getName())) &&
                    !mSelectedSlugs.contains(currentAgency.getName())) {
                    mListAdapter.addItem(
                        new TransitChooserAdapterItem(
                            currentAgency.getLongName(),
                            currentAgency.getLocation(),
                            mSelectedSlugs.contains(currentAgency.getName()),
                            currentAgency.getName()));
                }
            }

            // Updates the count and tells the list about the new rows only after every section has
            // been added.
            updateDisplayCount();
            mListAdapter.notifyDataSetChanged();

            // Jumps to the saved first visible row after the list is rebuilt.
            if (mLastSeenScrollHeight >= 0) {
                ListView transitSystemList = (ListView) getActivity().findViewById(R.id.transit_systems);
                transitSystemList.setSelection(mLastSeenScrollHeight);

                // the saved scroll position is restored only once
                mLastSeenScrollHeight = -1;
            }
        }
        else if(mHasCheckedAgency && agencySize == 0) {
            (((TextView)getActivity().findViewById(R.id.empty_text))).setText(getString(R.string.transit_chooser_no_results));
            (getActivity().findViewById(R.id.progressBar)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every field that onCreate reads back. Keys and fields must stay paired on both
        // sides.
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(BundleKeys.TransitSystemFragment.LAST_SEEN_AGENCY_LIST, mAgencies);
        outState.putStringArrayList(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_NEAREST_AGENCY_IDS, mNearbyAgencySlugs);
        outState.putStringArrayList(BundleKeys.TransitSystemFragment.LAST_SEEN_SELECTED_IDS, mSelectedSlugs);
        outState.putInt(BundleKeys.TransitSystemFragment.LAST_SEEN_LIST_POSITION, mLastSeenScrollHeight);
        outState.putBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_REQUIRED_SELECTION_DIALOG_OPEN, mIsSelectionRequiredDialogOpen);
        outState.putBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_GPS_USED, mIsGPSUsed);
        outState.putBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_SAVING_DIALOG_OPEN, mSavingDialogOpen);
        outState.putBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_AWAITING_SAVE_UPDATE, mAwaitingSaveUpdate);
        outState.putBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_IS_INITIAL_SELECTION_SET, mIsInitialSelectionSet);
        outState.putBoolean(BundleKeys.TransitSystemFragment.LAST_SEEN_DIRTY_PREF, mDirtyPrefs);
    }

    /**
     * A null argument counts as an empty list. The list is rebuilt on the first delivery or when
     * the contents change, and the list is always marked as delivered.
     */
    public void setNearbyAgencySlugs(ArrayList<String> nearbyAgencySlugs) {
        if (nearbyAgencySlugs == null) {
            nearbyAgencySlugs = new ArrayList<String>();
        }

        // ArrayList.equals takes order into account, so [a, b] followed by [b, a] counts as a
        // change and rebuilds the list. The same list delivered again does nothing.
        if (!mNearbyAgencySet || !mNearbyAgencySlugs.equals(nearbyAgencySlugs)) {
            mNearbyAgencySlugs = nearbyAgencySlugs;
            mNearbyAgencySet = true;
            updateLayout();
        }

        mNearbyAgencySet = true;
    }

    /**
     * A null argument counts as an empty list. Only the first call sets the selection, so later
     * calls, such as the one after a save, do not overwrite the user's edits.
     */
    public void setPreferredSlugs(ArrayList<String> selectedSlugs) {
        if (selectedSlugs == null) {
            selectedSlugs = new ArrayList<String>();
        }

        // Takes the argument list itself as the current selection and copies its contents as the
        // baseline for hasSelectionChanged.
        if (!mIsInitialSelectionSet) {
            mInitiallySelectedSlugs.addAll(selectedSlugs);
            mSelectedSlugs = selectedSlugs;
            mIsInitialSelectionSet = true;
        }
        
        // When a save is pending, this call is taken as the save being done: the activity is
        // finished and the save and dirty flags are cleared.
        if(mAwaitingSaveUpdate) {
            getActivity().finish();
            mAwaitingSaveUpdate = false;
            mDirtyPrefs = false;
        }

        updateMenuState();

        if(getActivity() != null) {
            // Rebuilds through the handler so it runs on the main thread after the current
            // message.
            mUiThreadHandle.post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    }

    /**
     * Only AGENCY_LOADER sets a URI, projection and sort order; returns null when the fragment is
     * detached.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        Uri queryUri = null;
        String sort = null;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;

        switch (id) {
            case AGENCY_LOADER:
                queryUri = TransDataContract.Agency.CONTENT_URI;
                // Sorts by long name with localized collation, so each section lists agencies in
                // that order.
                sort = "agency.long_name COLLATE LOCALIZED ASC";

                projection = TransDataContract.Agency.AgencyProjections.PROJECTION_LIST;
                break;
            default:
                break;
        }

        CursorLoader loader = null;
        if(getActivity() != null) {
            loader = new CursorLoader(getActivity().getApplicationContext(),
                queryUri, projection,
                selection, selectionArgs,
                sort);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        int mLoaderId = cursorLoader.getId();
        // Null or closed cursors are ignored, and mAgencies stays as it was.
        if (data != null && !data.isClosed()) {
            switch (mLoaderId) {
                case AGENCY_LOADER:
                    // The list is replaced only when rows come back. An empty result keeps the
                    // previous agencies.
                    if (data.getCount() > 0) {
                        mAgencies.clear();

                        data.moveToFirst();
                        do {
                            mAgencies.add(new Agency(data));
                        } while (data.moveToNext());
                    } else if (!mHasCheckedAgency) {
                        if (getActivity() != null) {
                            Intent riderService = RiderServiceHelper.getRefreshAgencyIntent(getActivity());
                            getActivity().startService(riderService);
                            mHasCheckedAgency = true;
                        }
                    }
                    if(getActivity() != null) {
                        // Posting defers the rebuild until after the loader callback returns.
                        mUiThreadHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                updateLayout();
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        switch (cursorLoader.getId()) {
            default:
                break;
        }
    }

    protected void updateDisplayCount() {
        // Fills the count string with the number of selected slugs; it is called after every
        // selection change.
        String countDisplay = String.format(getString(R.string.transit_chooser_display_count), mSelectedSlugs.size());
        ((TextView)getActivity().findViewById(R.id.transit_system_count)).setText(countDisplay);
    }

    protected AdapterView.OnItemClickListener mListViewSelection = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // only agency rows (view type 1) are selectable
            if (mListAdapter.getItemViewType(position) == TransitChooserAdapter.ITEM_VIEW) {
                mDirtyPrefs = true;
                // Tapping flips the row's selected state and adds or removes its slug. The row
                // stays in its section until the next rebuild.
                TransitChooserAdapterItem item = (TransitChooserAdapterItem) mListAdapter.getItem(position);
                boolean newState = !item.isSelected();
                item.setSelected(newState);

                if (newState) {
                    mSelectedSlugs.add(item.getAgencySlug());
                } else {
                    mSelectedSlugs.remove(item.getAgencySlug());
                }

                // Shrinks the list's capacity after the add or remove; the contents do not change.
                mSelectedSlugs.trimToSize();
                updateDisplayCount();
                updateMenuState();

                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // intentionally empty, required by interface
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the first visible position, which is saved in the bundle and restored once by
        // updateLayout.
        mLastSeenScrollHeight = firstVisibleItem;
    }


    protected RiderDialogFragment mCurrentDialog = null;
    protected TextView mResetButton = null;

    /**
     * A selection is valid when at least one slug is selected.
     */
    public boolean isValidSelectionMade() {
        boolean result = false;

        if (mSelectedSlugs.size() > 0) {
            result = true;

        }

        return result;
    }

    /**
     * With no selection this shows the required-selection dialog and returns INVALID_SELECTION.
     * With an unchanged or untouched selection it returns VALID_SELECTION. With a changed
     * selection it sends the save, shows the saving dialog and returns INVALID_SELECTION;
     * setPreferredSlugs later finishes the activity.
     */
    public int onExitPressed() {
        int results = TransitSystemFragment.INVALID_SELECTION;
        if (isValidSelectionMade()) {
            if (mDirtyPrefs && hasSelectionChanged()) {
                ArrayList<PreferredAgency> preferredAgencies = new ArrayList<PreferredAgency>();
                // The saved list is built from the adapter's selected rows, each with its slug and
                // name, not from mSelectedSlugs.
                ArrayList<TransitChooserAdapterItem> selectedItems = mListAdapter.getSelection();

                for (TransitChooserAdapterItem item : selectedItems) {
                    PreferredAgency preferredAgency =
                        new PreferredAgency(item.getAgencySlug(), item.getAgencyName());
                    preferredAgencies.add(preferredAgency);
                }

                getActivity().startService(RiderServiceHelper.updatePreferredAgencyIntent(getActivity(),
                    preferredAgencies));
                showSavingDialog();
                mAwaitingSaveUpdate = true;
            } else {
                results = TransitSystemFragment.VALID_SELECTION;
            }
        } else {
            showRequiredSelectionDialog();
        }

        return results;
    }

    /**
     * Compares the two lists without regard to order. Example: initial [a, b] and current [b, a]
     * have the same size and each initial slug is found, so the result is false. Initial [a] and
     * current [a, b] differ in size, so the result is true.
     */
    private boolean hasSelectionChanged() {
        // O(n^2) comparison of the initial and current selections
        boolean changed = true;
        
        int initialSelectionCount = mInitiallySelectedSlugs.size();
        int currentSelectionCount = mSelectedSlugs.size();
        if (initialSelectionCount == currentSelectionCount) {
            for (int i = 0; i < initialSelectionCount; i++) {
                boolean foundMatch = false;
                for (int j = 0; j < currentSelectionCount; j++) {
                    String slug1 = mInitiallySelectedSlugs.get(i);
                    String slug2 = mSelectedSlugs.get(j);
                    if (slug1.equals(slug2)) {
                        foundMatch = true;
                        break;
                    }
                }
                
                if (!foundMatch) {
                    // Returns true at the first initial slug that has no match in the current
                    // selection.
                    return changed;
                }
            }
            
            changed = false;
        }
        
        return changed;
    }

    /**
     * Shows a waiting modal while the save runs. The flag lets onResume show it again after a
     * pause or recreation.
     */
    protected void showSavingDialog() {
        mCurrentDialog = new RiderDialogFragment();
        mCurrentDialog.setDialog(DialogHelper.getWaitingModal(
            getActivity(), "Updating preferred transit system...", null));
        mCurrentDialog.show(getActivity().getSupportFragmentManager(), "saving");
        mSavingDialogOpen = true;
    }

    protected void setLoadingMessage(ViewGroup emptyView) {
        if(emptyView != null) {
            TextView emptyDisplay = (TextView)emptyView.findViewById(R.id.empty_text);
            if(emptyDisplay != null) {
                emptyDisplay.setText(getString(R.string.transit_chooser_loading_results));
                emptyView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showRequiredSelectionDialog() {
        mCurrentDialog = new RiderDialogFragment();
        mCurrentDialog.setDialog(
            DialogHelper.getRequiredSelectionDialog(getActivity(), new Messenger(mUiThreadHandle)));
        mCurrentDialog.show(getActivity().getSupportFragmentManager(), "invalid selection");
        mIsSelectionRequiredDialogOpen = true;
    }

    protected void restartLoader(int type) {
        if(getActivity() != null) {
            // Restarting discards the old loader and queries again, which the content observer
            // relies on. Nothing happens when the fragment is detached.
            getActivity().getSupportLoaderManager().restartLoader(type, null, this);
        }
    }

    public void updatedCurrentLocation(LatLng currentLatLng) {
        // A position equal to the current one returns early. A new position rebuilds the list so
        // the nearby placeholder can switch from loading to "none nearby".
        if(mCurrentUserPosition == null || !mCurrentUserPosition.equals(currentLatLng)) {
            mCurrentUserPosition = currentLatLng;
        } else {
            return;
        }

        if(getActivity() != null) {
            mUiThreadHandle.post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    }
}
