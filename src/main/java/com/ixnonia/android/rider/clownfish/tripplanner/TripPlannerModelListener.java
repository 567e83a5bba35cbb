package com.ixnonia.android.rider.clownfish.tripplanner;

/**
 * Callbacks the trip planner model sends to its presenter.
 */
public interface TripPlannerModelListener {

    /**
     * Sent with true when a trip request starts and with false when it ends, whatever its result.
     */
    void onLoading(boolean loading);

    /**
     * @param available whether a plan is stored that the details screen can show again
     */
    void onLastTripAvailable(boolean available);

    /**
     * @param message why the trip could not be planned
     */
    void onTripPlannerMessage(String message);
}
