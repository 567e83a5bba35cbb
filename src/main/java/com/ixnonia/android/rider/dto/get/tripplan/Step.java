package com.ixnonia.android.rider.dto.get.tripplan;

/**
 * One walking instruction within a leg. The end point field is spelled endPoisiton, and that exact
 * name is what Gson maps.
 */
public class Step {

    /** The instructions for this step. */
    public String instruction;

    /** An encoded polyline indicating the geometry of this step. */
    public String shape;

    /** The length of this step. */
    public int distance;

    /** The time that this step will take to complete. */
    public int duration;

    /** The starting point of this step. */
    public LatLong startPosition;

    /** The ending point of this step. */

    public LatLong endPoisiton;
}
