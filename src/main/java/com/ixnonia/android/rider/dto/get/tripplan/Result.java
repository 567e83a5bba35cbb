package com.ixnonia.android.rider.dto.get.tripplan;

/**
 * One trip option; legs run in order from start to end.
 */
public class Result {

    /**
     * Total time in seconds for all legs in the result.
     */
    public int duration;

    /**
     * Sequentially occurring legs (route chunks) of the result.
     */
    public Leg[] legs;

    /**
     * Bounding box for the entire result.
     */
    public Bounds bounds;

    /**
     * Total fare for transit trip.
     */
    public String transitFare;

    /**
     * List of the different modes used in the result.
     */
    public Mode[] modes;

    /**
     * The starting point for this result.
     */
    public LatLong startPosition;

    /**
     * The ending point for this result.
     */
    public LatLong endPosition;

    /**
     * The total price of the combined uber legs.
     */
    public String uberPriceTotal;
}
