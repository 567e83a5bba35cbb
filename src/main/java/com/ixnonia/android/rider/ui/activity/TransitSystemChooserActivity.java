package com.ixnonia.android.rider.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.ILocationUpdateListener;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.ui.fragment.TransitSystemFragment;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.RiderServiceHelper;
import com.ixnonia.android.rider.util.TaskRunningContentObserver;
import com.ixnonia.android.transdata.provider.TransDataContract;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Hosts a TransitSystemFragment. Once the rider service is ready it gives the fragment the
 * preferred and nearby agency slugs and the rider's location. Back and home ask the fragment
 * first; after a save the fragment finishes this activity itself, on the next setPreferredSlugs
 * call, which a change of the preferred agencies triggers.
 */
public class TransitSystemChooserActivity extends SinglePaneActivity implements RiderServiceHelper.RiderServiceConnectionListener {
    public static final String TAG = TransitSystemChooserActivity.class.getSimpleName();
    @Inject LocationPreference locationPreference;
    protected Handler mUiThreadHandle;
    /**
     * Kept in the saved state so a recreated activity repeats the setup in onResume without
     * waiting for another onServiceConnected call.
     */
    boolean mServiceConnected = false;
    /**
     * The last position the service reported. The fragment does not keep it across recreation,
     * so it is saved here and given back to the fragment on the next setup.
     */
    protected LatLng mLastSeenUserLocation = null;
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
    protected TaskRunningContentObserver mPreferredAgencyObserver = null;

    /**
     * A saved selection changes the preferred agency table; the setup then calls
     * setPreferredSlugs again, which lets a fragment awaiting its save finish the activity.
     */
    protected Runnable mPreferredAgencyUpdatedTask = new Runnable() {
        @Override
        public void run() {
            if (mServiceConnected) {
                setupServiceConnections();
            }
        }
    };

    /**
     * The service computes the nearest agencies before it reports a fix, so the nearby slugs are
     * read again with every update. The callback runs outside the UI thread.
     */
    protected final ILocationUpdateListener mLocationUpdateCallback = new ILocationUpdateListener.Stub() {

        @Override
        public void locationUpdated(final UserLocation ul) throws RemoteException {
            if (ul == null) {
                return;
            }
            mUiThreadHandle.post(new Runnable() {
                @Override
                public void run() {
                    mLastSeenUserLocation = ul.getLatLng();
                    TransitSystemFragment transitSystemFragment = getTransitSystemFragment();

                    if (transitSystemFragment != null) {
                        transitSystemFragment.setNearbyAgencySlugs(getSlugs(mServiceHelper.getNearbyAgencies()));
                        transitSystemFragment.updatedCurrentLocation(mLastSeenUserLocation);
                    }
                }
            });
        }
    };

    @Override
    protected Fragment onCreatePane() {
        return new TransitSystemFragment();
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
        // Created here, before the service can connect, so the callbacks always have a handler.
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

        mPreferredAgencyObserver = new TaskRunningContentObserver(mUiThreadHandle, mPreferredAgencyUpdatedTask);
        getContentResolver().registerContentObserver(TransDataContract.PreferredAgency.CONTENT_URI,
                true, mPreferredAgencyObserver);

        if (mServiceConnected) {
            setupServiceConnections();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(mPreferredAgencyObserver);
        mUiThreadHandle.removeCallbacks(mPreferredAgencyUpdatedTask);

        // Mirrors the subscribe in setupServiceConnections; both are gated on the same preference.
        if (locationPreference.isEnabled()) {
            mServiceHelper.unSubscribeToRiderLocationUpdates();
        }
        if (mServicePollScheduler != null) {
            getServicePoll().shutdownNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BundleKeys.TransitSystemChooserActivity.LAST_SEEN_SERVICE_CONNECTED, mServiceConnected);
        if (mLastSeenUserLocation != null) {
            outState.putParcelable(BundleKeys.TransitSystemChooserActivity.LAST_SEEN_USER_LOCATION, mLastSeenUserLocation);
        }
    }

    protected void initFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleKeys.TransitSystemChooserActivity.LAST_SEEN_SERVICE_CONNECTED)) {
                mServiceConnected = savedInstanceState.getBoolean(BundleKeys.TransitSystemChooserActivity.LAST_SEEN_SERVICE_CONNECTED);
            }
            if (savedInstanceState.containsKey(BundleKeys.TransitSystemChooserActivity.LAST_SEEN_USER_LOCATION)) {
                mLastSeenUserLocation = savedInstanceState.getParcelable(BundleKeys.TransitSystemChooserActivity.LAST_SEEN_USER_LOCATION);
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
     * Leaves only when the fragment reports a valid selection. An empty selection shows the
     * required-selection dialog, and a changed one starts the save and finishes later.
     */
    @Override
    public void onBackPressed() {
        TransitSystemFragment transitSystemFragment = getTransitSystemFragment();

        if (transitSystemFragment == null
                || transitSystemFragment.onExitPressed() == TransitSystemFragment.VALID_SELECTION) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button acts exactly like back, including the fragment's veto.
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
        // Retries also come through here, so this ends the current repeating task.
        getServicePoll().shutdownNow();

        if (mServiceHelper.isServiceReady()) {
            if (locationPreference.isEnabled()) {
                mServiceHelper.subscribeToRiderLocationUpdates(mLocationUpdateCallback);
            }

            // Null lists are passed on; the fragment reads them as empty.
            final ArrayList<String> preferredSlugs = getSlugs(mServiceHelper.getPreferredAgencies());
            final ArrayList<String> nearbySlugs = getSlugs(mServiceHelper.getNearbyAgencies());

            mUiThreadHandle.post(new Runnable() {
                @Override
                public void run() {
                    TransitSystemFragment transitSystemFragment = getTransitSystemFragment();

                    if (transitSystemFragment != null) {
                        transitSystemFragment.setNearbyAgencySlugs(nearbySlugs);
                        if (mLastSeenUserLocation != null) {
                            transitSystemFragment.updatedCurrentLocation(mLastSeenUserLocation);
                        }
                        transitSystemFragment.setPreferredSlugs(preferredSlugs);
                    }
                }
            });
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

    /**
     * The agencies' slugs in the same order, or null for a null list.
     */
    protected static ArrayList<String> getSlugs(List<AgencyIdentifier> agencies) {
        ArrayList<String> slugs = null;
        if (agencies != null) {
            slugs = new ArrayList<String>();
            for (AgencyIdentifier agency : agencies) {
                slugs.add(agency.getAgencySlug());
            }
        }
        return slugs;
    }

    protected TransitSystemFragment getTransitSystemFragment() {
        return (TransitSystemFragment) getSupportFragmentManager().findFragmentByTag(TransitSystemFragment.class.getSimpleName());
    }

    /**
     * A shut-down executor cannot be restarted, so a null or shut-down one is replaced by a new
     * single-thread executor.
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
