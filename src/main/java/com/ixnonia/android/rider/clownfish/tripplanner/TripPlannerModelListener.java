package com.ixnonia.android.rider.clownfish.tripplanner;

/**
 * Callbacks the trip planner model sends to its presenter.
 */
public interface TripPlannerModelListener {
    // No methods yet: the planner model and presenter that call this are still to be written.
}
