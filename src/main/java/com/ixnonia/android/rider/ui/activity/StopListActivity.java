/*
 * Feeds a StopListFragment from the rider service. When the service connects, or the activity
 * resumes after a connection, setupServiceConnections subscribes to location updates if location
 * is enabled and posts the preferred agency slugs to the fragment, nearest first when location is
 * in use. While the service is not ready, a single-thread scheduler posts a retry to the UI
 * thread; each new setup and each onPause shut that scheduler down. Every fragment update goes
 * through mUiThreadHandle, which onCreate creates. mServiceConnected survives recreation through
 * the saved state.
 */
package com.ixnonia.android.rider.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ixnonia.android.rider.BundleKeys;
import com.ixnonia.android.rider.ILocationUpdateListener;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.ui.fragment.StopListFragment;
import com.ixnonia.android.rider.util.LocationPreference;
import com.ixnonia.android.rider.util.RiderServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Hosts a StopListFragment. It forwards the rider's location and the preferred agency slugs to
 * the fragment, retrying every 3 s while the service is not ready.
 */
public class StopListActivity extends SinglePaneActivity implements RiderServiceHelper.RiderServiceConnectionListener {
    public static final String TAG = StopListActivity.class.getSimpleName();
    /**
     * Decides whether setup subscribes to location updates and sorts agencies by distance, and
     * whether onPause unsubscribes.
     */
    @Inject LocationPreference locationPreference;
    protected Handler mUiThreadHandle;
    /**
     * Set only by onServiceConnected or restored state; onResume repeats the setup only when it is
     * true, so the first setup waits for onServiceConnected.
     */
    boolean mServiceConnected = false;
    /**
     * Created lazily by getServicePoll; onPause checks for null so it does not create a scheduler
     * just to shut it down.
     */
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
    /**
     * The stub's callback runs outside the UI thread, so each update is posted to mUiThreadHandle.
     */
    protected final ILocationUpdateListener mLocationUpdateCallback = new ILocationUpdateListener.Stub() {

        @Override
        public void locationUpdated(final UserLocation ul) throws RemoteException {
            // A null update is dropped rather than posted.
            if (ul == null) {
                return;
            }
            mUiThreadHandle.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment is looked up at run time; if it is missing, the position is
                    // dropped.
                    StopListFragment stopListFragment = getStopListFragment();

                    if (stopListFragment != null) {
                        stopListFragment.setCurrentPosition(ul.getLatLng());
                    }
                }
            });
        }
    };

    @Override
    protected Fragment onCreatePane() {
        return new StopListFragment();
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        return R.layout.single_pane_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the main thread, so everything posted to it runs on the UI thread; the location
        // callback and the retry both post to it.
        mUiThreadHandle = new Handler();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            setTransparentUiMargins(R.id.saran_wrap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the subscription that onPause removed, and covers a recreated activity whose
        // saved state said it was connected.
        if (mServiceConnected) {
            this.setupServiceConnections();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When location is off there is nothing to unsubscribe, because setup subscribes only when
        // it is on.
        if (this.locationPreference.isEnabled() && mServiceHelper.isBound()) {
            mServiceHelper.unSubscribeToRiderLocationUpdates();
        }
        // Cancels any pending retry so no setup runs while the activity is paused.
        if (mServicePollScheduler != null) this.getServicePoll().shutdownNow();
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity resume its setup in onResume without waiting for
        // onServiceConnected again.
        outState.putBoolean(BundleKeys.StopListActivity.LAST_SEEN_SERVICE_CONNECTED, mServiceConnected);
    }

    protected void initFromBundle(Bundle savedInstanceState){
        // A missing bundle or key leaves mServiceConnected false.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey(BundleKeys.StopListActivity.LAST_SEEN_SERVICE_CONNECTED)){
                mServiceConnected = savedInstanceState.getBoolean(BundleKeys.StopListActivity.LAST_SEEN_SERVICE_CONNECTED);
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
        // From here on, onResume repeats this setup.
        setupServiceConnections();
        mServiceConnected = true;
    }

    /**
     * The fragment is found by its class-name tag, the one SinglePaneActivity adds it under.
     */
    protected StopListFragment getStopListFragment() {
        return (StopListFragment) getSupportFragmentManager()
                .findFragmentByTag(StopListFragment.class.getSimpleName());
    }

    protected ScheduledExecutorService getServicePoll(){
        if(mServicePollScheduler == null){
            // A shut-down executor rejects new tasks, so a new one replaces it; setup shuts it
            // down first and then schedules on the one returned here.
            mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
        }else if(mServicePollScheduler.isShutdown()){
            mServicePollScheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return mServicePollScheduler;
    }

    protected void setupServiceConnections(){
        // A retry that reaches here cancels its own schedule; if the service is still not ready,
        // the else branch starts a new one.
        this.getServicePoll().shutdownNow();
        if (this.locationPreference.isEnabled() ) {
            // Subscribes even while the service is not ready, so every retry subscribes again.
            mServiceHelper.subscribeToRiderLocationUpdates(mLocationUpdateCallback);
        }
        if(mServiceHelper.isServiceReady()){
            ArrayList<AgencyIdentifier> preferredAgency = (ArrayList<AgencyIdentifier>) mServiceHelper.getPreferredAgencies();
            // With a null list, nothing is posted to the fragment.
            if(preferredAgency != null){
                ArrayList<String> selectedAgency = new ArrayList<String>();

                // Nearest agency first when location is in use.
                if (this.locationPreference.isEnabled()) {
                    // Sorts in place by getDistanceFromUser, nearest first: distances 5, 2 and 9
                    // come out as 2, 5, 9, and equal distances compare as 0.
                    Collections.sort(preferredAgency, new Comparator<AgencyIdentifier>() {
                        @Override
                        public int compare(AgencyIdentifier lhs, AgencyIdentifier rhs) {
                            return lhs.getDistanceFromUser() > rhs.getDistanceFromUser() ? 1 :
                                    lhs.getDistanceFromUser() == rhs.getDistanceFromUser() ? 0 : -1;
                        }
                    });
                }

                for(AgencyIdentifier pa: preferredAgency){
                    selectedAgency.add(pa.getAgencySlug());
                }

                // A final copy so the anonymous Runnable can capture it.
                final ArrayList<String> finalSelectedAgency = selectedAgency;
                // Posted so the fragment is touched on the UI thread; if the fragment is gone by
                // then, the slugs are dropped.
                mUiThreadHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        StopListFragment stopListFragment = getStopListFragment();

                        if(stopListFragment != null){
                            stopListFragment.setPreferredAgencies(finalSelectedAgency);
                        }
                    }
                });
            }
        }else{
            Log.d(TAG, "**** service not ready **** - should try again");
            // First run after 1 s, then 3 s after each run. Each run only posts
            // mRetryServiceConnectionOnUi, whose setup shuts this scheduler down, so usually one
            // retry happens per schedule.
            this.getServicePoll().scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    mUiThreadHandle.post(mRetryServiceConnectionOnUi);
                }
            }, 1, 3, TimeUnit.SECONDS);
        }
    }

}
