package com.ixnonia.android.rider.dto.get.tripplan;

/**
 * Coordinate pair; longitude comes before latitude.
 */
public class LatLong {

    /** The longitude of this location. */
    public double longitude;

    /** The latitude of this location. */
    public double latitude;
}
