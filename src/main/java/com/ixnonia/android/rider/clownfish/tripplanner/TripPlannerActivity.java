package com.ixnonia.android.rider.clownfish.tripplanner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.ixnonia.android.rider.ILocationUpdateListener;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;
import com.ixnonia.android.rider.util.RiderServiceHelper;

import javax.inject.Inject;

/**
 * The trip planner's start screen, opened from the map's trip planner button. The presenter wires
 * the view to the model when it is injected; the rider's position comes from the RiderService,
 * as on the map, while the screen is in front.
 */
public class TripPlannerActivity extends LegacyBaseActivity
        implements RiderServiceHelper.RiderServiceConnectionListener {

    @Inject
    TripPlannerPresenter presenter;

    @Inject
    TripPlannerView view;

    /**
     * Tied to the main looper explicitly, so posts reach the UI thread whichever thread creates
     * the activity.
     */
    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Tells onServiceConnected whether to subscribe. The flag below keeps subscribe and
     * unsubscribe from running twice.
     */
    private boolean resumed = false;

    private boolean subscribedToLocationUpdates = false;

    /**
     * Location callbacks may arrive on another thread, so they are posted to the UI thread.
     */
    private final ILocationUpdateListener locationUpdateCallback = new ILocationUpdateListener.Stub() {
        @Override
        public void locationUpdated(final UserLocation location) throws RemoteException {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null location is dropped, so the presenter keeps the last position it had.
                    if (location != null) {
                        // This can still run after onPause if it was posted before the
                        // unsubscribe.
                        presenter.onLocation(location);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        presenter.onResume();
        // On the first start the service is not bound yet; onServiceConnected subscribes then.
        subscribeToLocationUpdates();
    }

    @Override
    protected void onPause() {
        resumed = false;
        // This mirrors onResume, so no updates are requested while another screen is in front.
        unSubscribeToLocationUpdates();
        super.onPause();
    }

    @Override
    public void onServiceConnected() {
        // The connection can complete after the screen has been paused again.
        if (resumed) {
            subscribeToLocationUpdates();
        }
    }

    @Override
    protected int getInflatableLayoutIdentifier() {
        // The injected view is the content, set in onCreate.
        return 0;
    }

    private void subscribeToLocationUpdates() {
        if (!subscribedToLocationUpdates && mServiceHelper.isBound()) {
            // Set before the call, so a later onResume or onServiceConnected while still
            // subscribed does nothing.
            subscribedToLocationUpdates = true;
            mServiceHelper.subscribeToRiderLocationUpdates(locationUpdateCallback);
        }
    }

    /**
     * The service drops every subscriber at once, as when the map is paused.
     */
    private void unSubscribeToLocationUpdates() {
        if (subscribedToLocationUpdates && mServiceHelper.isBound()) {
            mServiceHelper.unSubscribeToRiderLocationUpdates();
        }
        // Cleared even when the service is no longer bound, so the next subscribe is not skipped.
        subscribedToLocationUpdates = false;
    }
}
