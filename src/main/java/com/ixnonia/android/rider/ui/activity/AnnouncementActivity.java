package com.ixnonia.android.rider.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.ui.fragment.AnnouncementListFragment;
import com.ixnonia.android.rider.util.RiderServiceHelper;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *
 *         This activity will display a list of all latest announcements
 */
public class AnnouncementActivity extends SinglePaneActivity implements
        RiderServiceHelper.RiderServiceConnectionListener {
    public static final String TAG = AnnouncementActivity.class.getSimpleName();
    public static String LAUNCHED_FROM_NOTIFICATION = "launched_from_notification";


    /**
     * Created in onResume on the UI thread; the poll thread posts its retries through it.
     */
    protected Handler mUiThreadHandle;
    /**
     * Set once the service has connected and kept across recreation, so onResume can push agencies
     * without waiting for a new connection callback.
     */
    boolean mServiceConnected = false;
    private ScheduledExecutorService mServicePollScheduler = null;
    /**
     * Runs a retry of the service connection on the UI thread; one that comes after onPause
     * shut the poll down is dropped.
     */
    private final Runnable mRetryServiceConnectionOnUi = new Runnable() {
        @Override
        public void run() {
            if (!mServicePollScheduler.isShutdown()) {
                setupServiceConnections();
            }
        }
    };
    // ---------Abstract Method Override
    // ---------------------------------------------------------------------

    @Override
    protected Fragment onCreatePane() {
        return new AnnouncementListFragment();
    }

    // ---------Activity Lifecycle
    // ---------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFromBundle(savedInstanceState);

        // set the action bar nav mode
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Transparent margins are applied only on API 19 exactly, not on later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setTransparentUiMargins(R.id.saran_wrap);
        }
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        return R.layout.single_pane_activity;
    }

    @Override
    protected boolean isUiColored() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUiThreadHandle = new Handler();
        if (mServiceConnected) {
            setupServiceConnections();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checked first so pausing does not create a scheduler just to shut it down; shutdownNow
        // also cancels any pending retry.
        if (mServicePollScheduler != null) {
            getServicePoll().shutdownNow();
        }
    }

    // ---------Activity Setup
    // ---------------------------------------------------------------------

    /**
     * Pass the preferred agencies to the list fragment, retrying until the
     * service is ready.
     */
    protected void setupServiceConnections() {
        // remove all active threads
        getServicePoll().shutdownNow();
        // The poller was just shut down, so any new retry goes to a fresh scheduler; retries
        // never stack up.
        if (mServiceHelper.isServiceReady()) {
            // The cast requires getPreferredAgencies to return an ArrayList or null; null posts
            // nothing.
            ArrayList<AgencyIdentifier> preferredAgency = ((ArrayList) mServiceHelper
                    .getPreferredAgencies());
            if (preferredAgency != null) {
                ArrayList<String> selectedAgency = new ArrayList<String>();
                for (AgencyIdentifier pa : preferredAgency) {
                    selectedAgency.add(pa.getAgencySlug());
                }
                mUiThreadHandle.post(new Runnable() {

                    @Override
                    public void run() {
                        // Found by its simple class name as tag; if it is not attached yet the
                        // agencies are dropped.
                        AnnouncementListFragment announcementListFragment = (AnnouncementListFragment) getSupportFragmentManager()
                                .findFragmentByTag(
                                        AnnouncementListFragment.class
                                                .getSimpleName());
                        if (announcementListFragment != null) {
                            announcementListFragment.setSelectedAgency(selectedAgency);
                        }
                    }
                });
            }
        } else {
            Log.d(TAG,
                    "**** service not ready **** - should try again");
            // First retry after 1 second, then 3 seconds after each attempt ends, until a call
            // finds the service ready or onPause stops it.
            getServicePoll().scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    mUiThreadHandle.post(mRetryServiceConnectionOnUi);
                }
            }, 1, 3, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onServiceConnected() {
        setupServiceConnections();
        mServiceConnected = true;
    }

    /**
     * Get the service poll scheduler, creating a new one if it is missing or
     * shut down.
     *
     * @return Scheduler
     */
    protected ScheduledExecutorService getServicePoll() {
        if (mServicePollScheduler == null) {
            mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
        } else {
            if (mServicePollScheduler.isShutdown()) {
                mServicePollScheduler = Executors
                        .newSingleThreadScheduledExecutor();
            }
        }
        return mServicePollScheduler;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so a recreated activity knows the service had already connected.
        outState.putBoolean(
                BundleKeys.AnnouncementActivity.LAST_SEEN_SERVICE_CONNECTED,
                mServiceConnected);

    }
    /**
     *
     * init variables from bundle
     */
    protected void initFromBundle(Bundle savedInstanceState) {
        // Called from onCreate and onRestoreInstanceState; a missing bundle or key leaves the flag
        // unchanged.
        if (savedInstanceState != null) {
            if (savedInstanceState
                    .containsKey(BundleKeys.AnnouncementActivity.LAST_SEEN_SERVICE_CONNECTED)) {
                mServiceConnected = savedInstanceState
                        .getBoolean(BundleKeys.AnnouncementActivity.LAST_SEEN_SERVICE_CONNECTED);
            }
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initFromBundle(savedInstanceState);

    }
}
