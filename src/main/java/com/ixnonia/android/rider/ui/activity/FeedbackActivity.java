package com.ixnonia.android.rider.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MenuItem;

import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.ui.fragment.FeedbackFragment;
import com.ixnonia.android.rider.util.RiderServiceHelper;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Hosts a FeedbackFragment and, once the rider service is ready, gives it the preferred agencies'
 * slugs. The feedback type (ArgumentKeys.FeedbackFragment.FEEDBACK_TYPE) comes in the intent
 * extras, which the fragment reads itself. Back and home ask before discarding a filled-in form.
 */
public class FeedbackActivity extends SinglePaneActivity implements RiderServiceHelper.RiderServiceConnectionListener {
    public static final String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Created in onCreate on the UI thread; the poll thread posts its retries through it.
     */
    protected Handler mUiThreadHandle;
    /**
     * Restored from saved state so onResume can redo the setup without a new connection callback.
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

    @Override
    protected Fragment onCreatePane() {
        return new FeedbackFragment();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUiThreadHandle = new Handler();
        initFromBundle(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setTransparentUiMargins(R.id.saran_wrap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mServiceConnected) {
            setupServiceConnections();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mServicePollScheduler != null) {
            getServicePoll().shutdownNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BundleKeys.FeedbackActivity.LAST_SEEN_SERVICE_CONNECTED, mServiceConnected);
    }

    protected void initFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleKeys.FeedbackActivity.LAST_SEEN_SERVICE_CONNECTED)) {
                mServiceConnected = savedInstanceState.getBoolean(BundleKeys.FeedbackActivity.LAST_SEEN_SERVICE_CONNECTED);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initFromBundle(savedInstanceState);
    }

    @Override
    public void onServiceConnected() {
        setupServiceConnections();
        mServiceConnected = true;
    }

    /**
     * A form with content gets the discard dialog, which finishes the activity itself when the
     * user confirms; otherwise the activity leaves at once.
     */
    @Override
    public void onBackPressed() {
        FeedbackFragment feedbackFragment = getFeedbackFragment();

        if (feedbackFragment != null && !feedbackFragment.isEmpty()) {
            feedbackFragment.exitOnDiscard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button acts exactly like back, including the discard question.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    protected void setupServiceConnections() {
        // remove all active threads
        getServicePoll().shutdownNow();

        if (mServiceHelper.isServiceReady()) {
            // The cast requires getPreferredAgencies to return an ArrayList or null; null posts
            // nothing, and the fragment then sends app feedback under its default slug.
            ArrayList<AgencyIdentifier> preferredAgency = ((ArrayList<AgencyIdentifier>) mServiceHelper.getPreferredAgencies());
            if (preferredAgency != null) {
                final ArrayList<String> selectedAgency = new ArrayList<String>();
                for (AgencyIdentifier pa : preferredAgency) {
                    selectedAgency.add(pa.getAgencySlug());
                }
                // Posted to the UI thread, where the fragment rebuilds its views.
                mUiThreadHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        FeedbackFragment feedbackFragment = getFeedbackFragment();
                        if (feedbackFragment != null) {
                            feedbackFragment.setPreferredAgencies(selectedAgency);
                        }
                    }
                });
            }
        } else {
            Log.d(TAG, "**** service not ready **** - should try again");
            getServicePoll().scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    mUiThreadHandle.post(mRetryServiceConnectionOnUi);
                }
            }, 1, 3, TimeUnit.SECONDS);
        }
    }

    protected FeedbackFragment getFeedbackFragment() {
        return (FeedbackFragment) getSupportFragmentManager().findFragmentByTag(FeedbackFragment.class.getSimpleName());
    }

    /**
     * Get the service poll scheduler, creating a new one if it is missing or shut down.
     */
    protected ScheduledExecutorService getServicePoll() {
        if (mServicePollScheduler == null) {
            mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
        } else if (mServicePollScheduler.isShutdown()) {
            mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return mServicePollScheduler;
    }
}
