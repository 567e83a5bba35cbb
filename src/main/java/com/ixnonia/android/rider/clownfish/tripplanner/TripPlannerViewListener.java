package com.ixnonia.android.rider.clownfish.tripplanner;

/**
 * Callbacks the trip planner view sends to its presenter.
 */
public interface TripPlannerViewListener {
    // No methods yet: TripPlannerView_ViewBinding binds no click handlers, and the view is still to be written.
}
