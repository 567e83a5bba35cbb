package com.ixnonia.android.rider.dto.get.tripplan;

/**
 * Transit route display data for a leg.
 */
public class Route {

    /** The short name of the route (used in the UI). */
    public String shortName;

    /** The long name of the route (used in the UI). */
    public String longName;

    /** The text color that should be used when displaying the route. */
    public String textColor;

    /** The background color that should be used when displaying the route. */
    public String color;

    /** The destination of the route as provided by the GTFS source. */
    public String headsign;

    /** The type of vehicle that will be servicing this route. */
    public String vehicleName;

    /** The type of route (bus, subway, etc). */
    public String type;

    /** The name of the first agency that the route interacts with. */
    public String agencyName;

}
