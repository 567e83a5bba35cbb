package com.ixnonia.android.rider.clownfish;

/**
 * Whether a preferred agency offers trip planning.
 */
public enum ClownfishStatus {
    /**
     * NoTripPlanning is also reported when the agency request fails.
     */
    NoTripPlanning,
    HasTripPlanning,
}
