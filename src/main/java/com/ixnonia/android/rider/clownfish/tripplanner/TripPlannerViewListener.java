package com.ixnonia.android.rider.clownfish.tripplanner;

/**
 * Callbacks the trip planner view sends to its presenter.
 */
public interface TripPlannerViewListener {

    /**
     * @param destination what the rider typed as the destination, trimmed and never empty
     */
    void onDestinationEntered(String destination);

    /**
     * Sent only when the link is visible and enabled, meaning a plan is stored and no request is
     * loading.
     */
    void onSeeLastTripPressed();
}
