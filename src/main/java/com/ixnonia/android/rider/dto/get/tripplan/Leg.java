package com.ixnonia.android.rider.dto.get.tripplan;

import java.util.Date;

/**
 * One leg of a trip result. Which fields are filled depends on mode: route, departure and arrival
 * for transit; price, positions, timestamps and productId for Uber; steps for walking.
 */
public class Leg {

    /** The time that this leg was predicted to take. */
    public int duration;

    /** The time that this leg required waiting at a stop. */
    public int waitDuration;

    /** The time that this leg spent in transit. */
    public int rideDuration;

    /** The distance that this leg traversed. */
    public int distance;

    /** How this leg will be performed (walking, transit or Uber). */
    public Mode mode;

    /** The start time of this leg. */
    public Date timestamp;

    /** An encoded polyline indicating the geometry of this leg. */
    public String shape;

    /** The route used for this leg (transit legs only). */
    public Route route;

    /** The total price of the Uber ride (Uber only). */
    public String price;

    /** The starting point of this leg (Uber only). */
    public LatLong startPosition;

    /** The ending point of this leg (Uber only). */
    public LatLong endPosition;

    /** The time that the Uber ride was predicted to start (Uber only). */
    public Date startTimestamp;

    /** The time that the Uber ride was predicted to end (Uber only). */
    public Date endTimestamp;

    /** The product ID of Uber car (Uber only). */
    public String productId;

    /** The text to display for this leg in the drawer. */
    public String displayName;

    /** Provides instructions for completing Uber rides. */
    public String instruction;

    /** An array of Steps, used for walking instructions. */
    public Step[] steps;

    /** The boarding point of this ride (transit legs only). */
    public Stop departure;

    /** The exiting point of this ride (transit legs only). */
    public Stop arrival;
}
