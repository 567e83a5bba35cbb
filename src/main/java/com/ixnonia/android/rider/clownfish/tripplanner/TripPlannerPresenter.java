package com.ixnonia.android.rider.clownfish.tripplanner;

import com.ixnonia.android.rider.model.UserLocation;

import javax.inject.Inject;

/**
 * Connects TripPlannerView and TripPlannerModel in both directions at construction time; the
 * activity passes on its lifecycle and the rider's position.
 */
public class TripPlannerPresenter {

    private TripPlannerModel model;

    @Inject
    public TripPlannerPresenter(final TripPlannerModel model, final TripPlannerView view) {
        // Only the model is kept. The view is reached through the listeners below.
        this.model = model;

        view.setListener(new TripPlannerViewListener() {
            @Override
            public void onDestinationEntered(String destination) {
                // Passed on unchecked, because the view already drops empty entries.
                model.planTrip(destination);
            }

            @Override
            public void onSeeLastTripPressed() {
                model.showLastTrip();
            }
        });

        // Replaces the model's injected listener, so from here on model callbacks reach this view.
        model.setListener(new TripPlannerModelListener() {
            @Override
            public void onLoading(boolean loading) {
                view.setLoading(loading);
            }

            @Override
            public void onLastTripAvailable(boolean available) {
                view.setLastTripAvailable(available);
            }

            @Override
            public void onTripPlannerMessage(String message) {
                view.showMessage(message);
            }
        });
    }

    /**
     * Runs on every resume, so the see-last-trip link reflects plans stored while the screen was
     * away.
     */
    public void onResume() {
        model.refresh();
    }

    /**
     * Only stores the position. Nothing is planned until a destination is entered.
     */
    public void onLocation(UserLocation userLocation) {
        model.setUserLocation(userLocation);
    }
}
