package com.ixnonia.android.rider.dto.get.tripplan;

/**
 * Response from trip planning; results come best first.
 */
public class TripPlan {

    /**
     * A list of {@link com.ixnonia.android.rider.dto.get.tripplan.Result}s that
     * are sorted with the best result first.
     */
    public Result[] results;
}
