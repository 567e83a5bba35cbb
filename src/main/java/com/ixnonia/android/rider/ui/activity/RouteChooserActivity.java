/*
 * Shows a RouteListFragment in a single pane and, once the rider service helper is connected,
 * gives that fragment the slugs of the user's preferred agencies. The agencies are sorted by name
 * and, when location is enabled, then by distance from the user. setupServiceConnections does this
 * work and is called from onServiceConnected, from onResume once a connection has been seen, and
 * from a retry loop. When the service is not ready, a single-thread scheduler posts a retry to the
 * UI handler, first after one second and then every three seconds. Whether a connection was seen
 * is kept across recreation in the saved-instance bundle.
 */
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
import com.ixnonia.android.rider.ui.fragment.RouteListFragment;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.RiderServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class RouteChooserActivity extends SinglePaneActivity implements RiderServiceHelper.RiderServiceConnectionListener {
    public static final String TAG = RouteChooserActivity.class.getSimpleName();
    /**
     * Filled by the inject adapter's injectMembers; setupServiceConnections reads it to decide
     * whether to sort by distance.
     */
    @Inject LocationPreference locationPreference;
    /**
     * Created in onResume on the UI thread; setupServiceConnections and the retry loop post
     * through it, so they rely on onResume having run first.
     */
    protected Handler mUiThreadHandle;
    /**
     * Restored from the bundle so that onResume can push the agencies again without waiting for a
     * new connect callback; it stays false on a first launch.
     */
    boolean mServiceConnected = false;
    /**
     * Null until getServicePoll first runs, and replaced by a new executor whenever the old one
     * has been shut down.
     */
    private ScheduledExecutorService mServicePollScheduler = null;
    /**
     * Runs a retry of the service connection on the UI thread; one that comes after onPause
     * shut the poll down is dropped.
     */
    private final Runnable mRetryServiceConnectionOnUi = new Runnable() {
        @Override
        public void run() {
            // The scheduler is never null here, because this runnable is only posted from a task
            // running on that scheduler.
            if (!mServicePollScheduler.isShutdown()) {
                setupServiceConnections();
            }
        }
    };

    @Override
    protected Fragment onCreatePane() {
        return new RouteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same read also runs in onRestoreInstanceState; both only set the flag, so reading it
        // twice does no harm.
        this.initFromBundle(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The margin change applies only on API level 19 exactly, the same version for which
        // SinglePaneActivity tints the system bars.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setTransparentUiMargins(R.id.saran_wrap);
        }
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        return R.layout.single_pane_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new handler on each resume, bound to the thread running onResume, which is the UI
        // thread.
        mUiThreadHandle = new Handler();
        if (mServiceConnected) {
            this.setupServiceConnections();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The null check keeps getServicePoll from creating an executor only for it to be shut
        // down.
        if (mServicePollScheduler != null) this.getServicePoll().shutdownNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by initFromBundle under the same key.
        outState.putBoolean(BundleKeys.RouteChooserActivity.LAST_SEEN_SERVICE_CONNECTED, mServiceConnected);
    }

    protected void initFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key leaves the flag at its false default.
            if (savedInstanceState.containsKey(BundleKeys.RouteChooserActivity.LAST_SEEN_SERVICE_CONNECTED)) {
                mServiceConnected = savedInstanceState.getBoolean(BundleKeys.RouteChooserActivity.LAST_SEEN_SERVICE_CONNECTED);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.initFromBundle(savedInstanceState);
    }

    @Override
    protected boolean isUiColored() {
        return true;
    }

    @Override
    public void onServiceConnected() {
        setupServiceConnections();
        // The flag is set after the first push, so that a later onResume repeats the push.
        mServiceConnected = true;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored whenever the route list fragment reports that it is not ready to exit.
        if (isRouteFragmentInValidState()) {
            super.onBackPressed();
        }
    }

    protected boolean isRouteFragmentInValidState() {
        // With no fragment found by tag, exit is allowed.
        boolean canExit = true;
        RouteListFragment routeChooserFragment = getRouteChooserFragment();

        if (routeChooserFragment != null) {
            // if the route fragment isn't ready to exit, don't allow for fragment exit
            if (routeChooserFragment.onExitPressed() == 0) {
                canExit = false;
            }
        }
        return canExit;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar's up button goes through onBackPressed, so the fragment's exit check
            // applies to it as well.
            case android.R.id.home:
                this.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    protected void setupServiceConnections() {
        // Shutting the poll down first cancels any pending retry loop, so repeated calls never
        // stack loops; the next getServicePoll call creates a fresh executor.
        this.getServicePoll().shutdownNow();

        if (mServiceHelper.isServiceReady()) {
            ArrayList<AgencyIdentifier> preferredAgencies = (ArrayList<AgencyIdentifier>) mServiceHelper.getPreferredAgencies();

            if (preferredAgencies != null) {
                // sort by name
                Collections.sort(preferredAgencies, new Comparator<AgencyIdentifier>() {
                    @Override
                    public int compare(AgencyIdentifier lhs, AgencyIdentifier rhs) {
                        return lhs.getAgencyName().compareTo(rhs.getAgencyName());
                    }
                });

                // Collections.sort is stable, so agencies at the same distance keep the name order
                // from the first sort: A at 2.0, B at 2.0 and C at 1.0, sorted by name as A, B, C,
                // end up as C, A, B.
                if (this.locationPreference.isEnabled()) {
                    // sort by distance
                    Collections.sort(preferredAgencies, new Comparator<AgencyIdentifier>() {
                        @Override
                        public int compare(AgencyIdentifier lhs, AgencyIdentifier rhs) {
                            // Returns 1, 0 or -1, so the nearest agency comes first.
                            return lhs.getDistanceFromUser() > rhs.getDistanceFromUser() ? 1 :
                                    lhs.getDistanceFromUser() == rhs.getDistanceFromUser() ? 0 : -1;
                        }
                    });
                }

                // Only the slugs reach the fragment, in the sorted order.
                ArrayList<String> selectedAgencies = new ArrayList<String>();
                for (AgencyIdentifier pa : preferredAgencies) {
                    selectedAgencies.add(pa.getAgencySlug());
                }

                final ArrayList<String> finalSelectedAgencies = selectedAgencies;
                // The fragment is looked up when the runnable runs; if it is gone, nothing is set.
                mUiThreadHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        RouteListFragment routesFragment = (RouteListFragment) getSupportFragmentManager().findFragmentByTag(RouteListFragment.class.getSimpleName());

                        if (routesFragment != null) {
                            routesFragment.setPreferredAgencies(finalSelectedAgencies);
                        }
                    }
                });
            }
        } else {
            Log.d(TAG, "**** service not ready **** - should try again");
            // The first tick comes after 1 s and later ticks 3 s apart. Each tick only posts the
            // retry to the UI thread, and the retry calls this method, which shuts this scheduler
            // down before trying again.
            this.getServicePoll().scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    mUiThreadHandle.post(mRetryServiceConnectionOnUi);
                }
            }, 1, 3, TimeUnit.SECONDS);
        }
    }

    protected RouteListFragment getRouteChooserFragment() {
        // Uses the same tag SinglePaneActivity gives the pane fragment, the class's simple name.
        return (RouteListFragment) getSupportFragmentManager().findFragmentByTag(RouteListFragment.class.getSimpleName());
    }

    protected ScheduledExecutorService getServicePoll() {
        // Created lazily and recreated after a shutdown, since a shut-down executor rejects new
        // tasks.
        if (mServicePollScheduler == null) {
            mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
        } else if (mServicePollScheduler.isShutdown()) {
            mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return mServicePollScheduler;
    }
}
