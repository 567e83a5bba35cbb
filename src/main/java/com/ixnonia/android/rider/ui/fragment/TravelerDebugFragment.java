/*
 * Debug screen for the traveler location log. It shows the device id, the opt-in flag, the
 * counters and the last log and sync times read from preferences, and it lists every row of the
 * traveler content provider. onResume creates a Handler, restarts the cursor loader and refreshes
 * the header fields. onLoadFinished copies the cursor rows into mLogs as TravelerLog objects and
 * then posts updateLogList to that handler to rebuild the list. The options menu either starts an
 * upload of traveler data or bulk-inserts 300 mock rows.
 */
package com.ixnonia.android.rider.ui.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.ui.adapter.TravelerRecordAdapter;
import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.PreferenceHelper;
import com.ixnonia.android.rider.util.ToastUtil;
import com.ixnonia.android.rider.util.TravelerUploadUtil;
import com.ixnonia.android.transdata.model.TravelerLog;
import com.ixnonia.android.transdata.provider.TravelerContract;
import com.ixnonia.android.transdata.service.SendTravelerLocationAndEventsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

public class TravelerDebugFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = TravelerDebugFragment.class.getSimpleName();

    /**
     * This loader id is matched in both onCreateLoader and onLoadFinished; any other id gets a
     * loader with a null Uri and projection, and its results are ignored.
     */
    protected static final int LOG_LOADER = 100;

    /**
     * The format gives the full weekday and month names, a 12-hour clock with AM/PM and the time
     * zone, using the default locale and zone; only updateLayout uses it.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEE, MMMM dd, yyyy 'at' hh:mm:ss a z");

    @Inject DeviceId deviceId;
    @Inject ToastUtil toastUtil;
    @Inject TravelerUploadUtil travelerUploadUtil;

    /**
     * Cleared and refilled on each finished load, so it always mirrors the latest cursor and never
     * accumulates rows across reloads.
     */
    protected ArrayList<TravelerLog> mLogs = new ArrayList<>();
    /**
     * Created in onResume with the no-argument Handler constructor, which binds it to the looper
     * of the calling thread. handleMessage only defers to super, so the handler is used just for
     * post.
     */
    Handler mUiThreadHandle;

    public TravelerDebugFragment() { }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu would not be called, and the upload
        // and mock entries would not appear.
        setHasOptionsMenu(true);
    }

    @Override public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.traveler_debug_menu, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored, and false is returned for every item, including the two
        // handled here.
        super.onOptionsItemSelected(item);
        switch(item.getItemId()) {
            case R.id.report_traveler_data:
                // The completion callback ignores locationCount and only shows a fixed toast.
                travelerUploadUtil.uploadTravelerData(getContext(), new SendTravelerLocationAndEventsTask.TravelerUploadCompleteCallback() {
                    @Override public void onFinished(int locationCount) {
                        toastUtil.showPrettyToast("Reporting logs", Toast.LENGTH_SHORT);
                    }
                });
                break;
            case R.id.mock_traveler_data:
                // Builds 300 identical rows for this device with zero coordinates, accuracy 1000,
                // speed 0 and state "background". The rows are sent in one bulkInsert call rather
                // than 300 separate inserts.
                int count = 300;
                ContentValues[] mockData = new ContentValues[count];
                for (int i = 0; i < count; i++) {
                    Date now = new Date();
                    ContentValues insert = new ContentValues();
                    insert.put("device_id", deviceId.getId());
                    insert.put("latitude", 0.0f);
                    insert.put("longitude", 0.0f);
                    // Milliseconds are converted to whole seconds by integer division; for
                    // example, 1,500,000,000,987 ms is stored as 1,500,000,000.
                    insert.put("timestamp", now.getTime() / 1000);
                    insert.put("horizontal_accuracy", 1000);
                    insert.put("speed", 0);
                    insert.put("state", "background");

                    mockData[i] = insert;
                }
                getActivity().getContentResolver().bulkInsert(TravelerContract.Traveler.CONTENT_URI, mockData);
                break;
        }
        return false;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_traveler_debug,
                container,
                false);
        // Forces the root to fill its container in both directions, whatever the layout file's
        // root declares.
        fragmentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return fragmentView;
    }

    @Override public void onResume() {
        super.onResume();
        mUiThreadHandle = new Handler() {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // restartLoader rather than initLoader, so every resume discards the previous results and
        // queries the table again. The handler is assigned just above, so it exists before any
        // load can finish.
        getLoaderManager().restartLoader(LOG_LOADER, null, this);
        updateLayout();
    }

    /**
     * Looks the views up through the activity rather than the fragment's own view, so the fragment
     * view must already be attached. Each counter falls back to 0 when its preference is absent.
     */
    protected void updateLayout() {
        TextView uuid = (TextView) getActivity().findViewById(R.id.uuid);
        uuid.setText(deviceId.getId());

        TextView statusField = (TextView) getActivity().findViewById(R.id.traveler_status);
        Boolean optedTo = PreferenceHelper.getBooleanPreference(getActivity().getApplicationContext(),
                "transit_opt_in");
        statusField.setText(optedTo ? "Yes" : "No");

        TextView logCount = (TextView) getActivity().findViewById(R.id.log_count);
        logCount.setText(String.valueOf(PreferenceHelper.getIntegerPreference(getActivity(),
                "traveler_debug_log_count",
                0)));

        TextView receiverCount = (TextView) getActivity().findViewById(R.id.receiver_count);
        receiverCount.setText(String.valueOf(PreferenceHelper.getIntegerPreference(getActivity(),
                "traveler_debug_receiver_count",
                0)));

        TextView badFixCount = (TextView) getActivity().findViewById(R.id.bad_fix_count);
        badFixCount.setText(String.valueOf(PreferenceHelper.getIntegerPreference(getActivity()
                .getApplicationContext(),
                "traveler_poor_accuracy_count",
                0)));

        TextView logTime = (TextView) getActivity().findViewById(R.id.last_log_time);
        String logTimeString = "Not logged yet";
        long longLogTime = PreferenceHelper.getLongPreference(getActivity(),
                "last_seen_traveler_timestamp", 0L);
        // A stored value of 0, the default, means no log yet and shows the placeholder. Positive
        // values are passed to Date(long), so they are read as milliseconds since the epoch.
        if (longLogTime > 0) {
            Date logDate = new Date(longLogTime);
            logTimeString = DATE_FORMAT.format(logDate);
        }
        logTime.setText(logTimeString);

        int reportCount = PreferenceHelper.getIntegerPreference(getActivity(),
                "traveler_debug_sync_count",
                0);
        TextView syncCount = (TextView) getActivity().findViewById(R.id.sync_count);
        syncCount.setText(String.valueOf(reportCount));

        TextView syncTime = (TextView) getActivity().findViewById(R.id.sync_time);
        String syncTimeString = "Not synced yet";
        long longSyncTime = PreferenceHelper.getLongPreference(getActivity(),
                "last_reported_traveler_timestamp", 0L);
        // Same rule as the log time: 0 keeps "Not synced yet", and any positive millisecond value
        // is formatted.
        if (longSyncTime > 0) {
            Date syncDate = new Date(longSyncTime);
            syncTimeString = DATE_FORMAT.format(syncDate);
        }
        syncTime.setText(syncTimeString);
    }

    /**
     * Queries the whole traveler table with the contract's projection, with no selection and no
     * sort order.
     */
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri tableUri = null;
        String[] projection = null;
        Loader<Cursor> loader = null;

        switch (id) {
            case LOG_LOADER:
                tableUri = TravelerContract.Traveler.CONTENT_URI;
                projection = TravelerContract.Traveler.TravelerProjections.PROJECTION_LIST;
                break;
        }

        // Returns null when the fragment is detached, because the loader needs the application
        // context.
        if (getActivity() != null) {
            loader = new CursorLoader(getActivity().getApplicationContext(),
                    tableUri,
                    projection,
                    null,
                    null,
                    null);
        }

        return loader;
    }

    @Override public void onLoadFinished(Loader<Cursor> cursorLoader, final Cursor data) {
        int mLoaderId = cursorLoader.getId();
        // A null or closed cursor leaves mLogs and the list unchanged.
        if (data == null || data.isClosed()) {
            return;
        }

        switch (mLoaderId) {
            case LOG_LOADER:
                // Initialize the log list if it's null, otherwise clear it
                if (mLogs == null) {
                    mLogs = new ArrayList<>();
                } else {
                    mLogs.clear();
                }

                // The count check guards the do/while, which would otherwise build a TravelerLog
                // from an empty cursor. moveToFirst followed by moveToNext reads each row exactly
                // once.
                if (data.getCount() > 0) {
                    data.moveToFirst();
                    do {
                        mLogs.add(new TravelerLog(data));
                    } while (data.moveToNext());
                }

                // The list update is posted to the handler, and the runnable checks getActivity
                // because the fragment may have detached before it runs.
                mUiThreadHandle.post(new Runnable() {
                    @Override public void run() {
                        if (getActivity() != null) {
                            updateLogList();
                        }
                    }
                });
                break;
        }
    }

    /**
     * The fragment keeps no reference to the cursor, so nothing needs to be cleared on reset.
     */
    @Override public void onLoaderReset(Loader<Cursor> cursorLoader) { }

    /**
     * Builds a new adapter from mLogs on every call and shows the row count in parentheses; for
     * example, after one mock insert into an empty table the label reads "(300)".
     */
    protected void updateLogList() {
        TravelerRecordAdapter adapter = new TravelerRecordAdapter(getActivity().getApplicationContext(),
                android.R.layout.simple_list_item_1);

        adapter.addLogs(mLogs);
        ListView listView = (ListView) getActivity().findViewById(R.id.traveler_list);
        listView.setAdapter(adapter);
        TextView logTextView = (TextView) getActivity().findViewById(R.id.on_device_count);
        logTextView.setText("(" + mLogs.size() + ")");
    }
}
