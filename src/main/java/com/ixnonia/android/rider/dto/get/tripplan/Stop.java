package com.ixnonia.android.rider.dto.get.tripplan;

import java.util.Date;

/**
 * A transit stop with its scheduled time.
 */
public class Stop {

    /** The time that this stop is scheduled to occur. */
    public Date timestamp;

    /** The name of the stop. */
    public String stopName;

    /** The location of the stop. */
    public LatLong position;
}
