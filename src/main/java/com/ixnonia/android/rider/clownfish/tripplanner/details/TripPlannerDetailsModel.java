package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.db.TripPlannerDatabase;
import com.ixnonia.android.rider.dto.get.tripplan.Leg;
import com.ixnonia.android.rider.dto.get.tripplan.Mode;
import com.ixnonia.android.rider.dto.get.tripplan.Result;
import com.ixnonia.android.rider.dto.get.tripplan.TripPlan;
import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton model that reads the last saved trip plan from the database and pushes map and detail
 * data to whichever listener was set last.
 */
@Singleton
public class TripPlannerDetailsModel {

    private Context context;
    private TripPlannerDatabase database;
    private TripPlannerDetailsModelListener listener;
    private TimeUtil timeUtil;
    private TripLegItemFactory tripLegItemFactory;

    @Inject
    public TripPlannerDetailsModel(@ForActivity Context context, TripPlannerDatabase database,
                                   TripPlannerDetailsModelListener listener, TimeUtil timeUtil,
                                   TripLegItemFactory tripLegItemFactory) {
        this.context = context;
        this.database = database;
        this.listener = listener;
        this.timeUtil = timeUtil;
        this.tripLegItemFactory = tripLegItemFactory;
    }

    /**
     * Loads in all data from the database including the trip route polylines, details of the trip,
     * and the destination and starting point chosen when planning the trip
     */
    public void refresh() {
        // Sent before the plan check, so the origin and destination labels are filled even when no
        // routes exist.
        listener.onDestinationAndOrigin(database.getLastDestination(), database.getLastOrigin());
        TripPlan plan = database.getLastTripPlan();
        // A missing or empty results array counts the same as no plan: the map falls back to the
        // default bounds and the view is told no routes were found.
        if (plan != null && plan.results != null && plan.results.length > 0) {
            // Reopens the option that was last selected, which redraws the details, bounds,
            // polylines and markers in one pass.
            selectOption(database.getSavedResultIndex());
        } else {
            listener.onTripBounds(getTripBounds(null));
            listener.onNoRoutesFound();
        }
    }

    /**
     * Loads in the details for the current trip including the trip details and leg items
     */
    public void refreshTripDetails() {
        // Only the detail list is rebuilt here; the bounds, polylines and markers stay as they
        // are, so this suits the periodic ride and arrival refreshes.
        Result currentResult = getNonEmptyTripPlanResult(database.getSavedResultIndex());
        boolean trackedLegsFlag = database.getRestartedFlag();
        if (currentResult != null) {
            listener.onTripDetailsSelected(getTripDetailsFromResult(currentResult, false, trackedLegsFlag));
        }
    }

    /** Populates trip options and displays option list */
    public void showOptions() {
        List<TripDetails> options = new ArrayList<>();
        TripPlan plan = database.getLastTripPlan();
        boolean trackedLegsFlag = database.getRestartedFlag();
        // The plan is not null-checked here, so this assumes refresh has already found a stored
        // plan.
        for (Result option : plan.results) {
            // isSummary is true, so each option shows prices summed per mode rather than one price
            // per leg.
            options.add(getTripDetailsFromResult(option, true, trackedLegsFlag));
        }
        if (options.size() > 0) {
            listener.onTripOptionsPressed(options);
        }
    }

    /**
     * @param selectedIndex The index of the route option that should be shown
     */
    public void selectOption(int selectedIndex) {
        Result currentResult = getNonEmptyTripPlanResult(selectedIndex);
        boolean trackedLegsFlag = database.getRestartedFlag();
        if (currentResult != null) {
            listener.onTripDetailsSelected(getTripDetailsFromResult(currentResult, false, trackedLegsFlag));
            listener.onTripBounds(getTripBounds(currentResult));
            onTripPolylines(currentResult);
            onTripOriginAndDestination(currentResult);
            onUnknownTransitFare(currentResult);
            // The index is saved only after a valid result is found, so an out-of-range selection
            // leaves the previous choice in place.
            database.setResultIndex(selectedIndex);
        }
    }

    /**
     * Checks to see if there is transit fare information and shows a warning in case there is
     * not.
     * @param currentResult The current trip route result
     */
    private void onUnknownTransitFare(Result currentResult) {
        // A warning is shown only when the fare is missing and at least one leg is transit; the
        // break stops it from being sent more than once per result.
        if (currentResult != null && currentResult.transitFare == null && currentResult.legs != null) {
            for (Leg leg : currentResult.legs) {
                if (leg != null && Mode.transit.equals(leg.mode)) {
                    listener.onTripPlannerWarningMessage(context.getString(R.string.no_transit_fare),
                            context.getString(R.string.dismiss));
                    break;
                }
            }
        }
    }

    /**
     * @param listener the new listener
     */
    public void setListener(TripPlannerDetailsModelListener listener) {
        this.listener = listener;
    }

    /**
     * Checks that the current trip plan is valid and contains results and a result exists at the index
     * associated with the option's position in the list
     * @param selectedIndex The index of the route option that should be shown
     * @return The result of the trip
     */
    private Result getNonEmptyTripPlanResult(int selectedIndex) {
        TripPlan trip = database.getLastTripPlan();
        // Only the upper bound is checked; a negative index is passed through to the array access.
        if (trip != null && trip.results != null && selectedIndex < trip.results.length) {
            return trip.results[selectedIndex];
        }
        return null;
    }

    /**
     * Sends the destination marker location to the view
     * @param result The current trip route which contains a destination
     */
    private void onTripOriginAndDestination(Result result) {
        // Only the end point is sent to the view, but both positions must be present for it to be
        // sent.
        if (result.startPosition != null && result.endPosition != null) {
            LatLng end = new LatLng(result.endPosition.latitude, result.endPosition.longitude);
            listener.onDestination(end);
        }
    }

    /**
     * Sends the list of polyline encoded paths for the route to the view along with the color,
     * and start point marker to use.
     * @param result The current trip route
     */
    private void onTripPolylines(Result result) {
        // The three lists stay parallel, so index i in each one describes the same drawn leg; legs
        // without a shape are skipped in all three.
        List<String> legPaths = new ArrayList<>();
        List<Integer> legColors = new ArrayList<>();
        List<Integer> legMarkers = new ArrayList<>();
        if (result.legs != null) {
            for (Leg leg : result.legs) {
                if (leg.shape != null) {
                    legPaths.add(leg.shape);
                    // Any mode other than transit or uber is drawn with the walking color and
                    // marker.
                    int color = R.color.trip_planner_walking_gray;
                    int marker = R.drawable.marker_walking;
                    if (leg.mode == Mode.transit) {
                        color = R.color.trip_planner_transit_purple;
                        marker = R.drawable.marker_transit;
                    } else if (leg.mode == Mode.uber) {
                        color = R.color.trip_planner_uber_blue;
                        marker = R.drawable.marker_uber;
                    }
                    legColors.add(color);
                    legMarkers.add(marker);
                }
            }
        }
        listener.onTripPolylines(legPaths, legColors, legMarkers);
    }

    /**
     * @param result The current trip route containing coordinates representing the bounds of the
     *               trip
     * @return Bounds of the route using the endpoints obtained from the API if possible. If the
     * bounds are not contained in the trip data the bounds default to the entire U.S.
     */
    private LatLngBounds getTripBounds(Result result) {
        LatLngBounds bounds;
        if (result == null || result.bounds == null) {
            // if the API does not give bounds coordinates the U.S. is shown
            bounds = new LatLngBounds(new LatLng(25, -124), new LatLng(50, -67));
        } else {
            // bottom/left gives the southwest corner and top/right the northeast one.
            bounds = new LatLngBounds(
                    new LatLng(result.bounds.bottom, result.bounds.left),
                    new LatLng(result.bounds.top, result.bounds.right));
        }
        return bounds;
    }

    /**
     * @param result The current trip plan route
     * @param isSummary Flag to indicate whether a summary of the route is needed
     * @param isTracking Flag to indicate is a trip is being tracked
     * @return The details associated with the trip route including leg prices
     */
    private TripDetails getTripDetailsFromResult(Result result, boolean isSummary, boolean isTracking) {
        TripDetails details = new TripDetails();
        details.duration = timeUtil.secondsToFormattedString(result.duration);
        details.legPriceDetails = getTripLegPrices(result, isSummary);
        details.legItems = getLegItems(result, isTracking);
        return details;
    }

    /**
     * Creates an ordered list of {@link com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItem} based on whether
     * transit tracking is enabled.
     * @param result The current trip plan route
     * @param isTracking Flag to indicate if a transit route is being tracked
     * @return An ordered list of trip legs
     */
    private List<TripLegItem> getLegItems(Result result, boolean isTracking) {
        List<TripLegItem> legItems = new ArrayList<>();
        String destination = database.getLastDestination();
        Date arrivalTime = null;
        if (result.legs != null) {
            for (int i = 0; i < result.legs.length; i++) {
                Leg currentLeg = result.legs[i];
                // After the loop this holds the last leg's end time, which becomes the arrival
                // time of the destination item; it stays null when there are no legs.
                arrivalTime = currentLeg.endTimestamp;
                Leg nextLeg = null;
                // The last leg gets a null nextLeg.
                if (i + 1 < result.legs.length) {
                    nextLeg = result.legs[i + 1];
                }
                legItems.addAll(tripLegItemFactory.create(currentLeg, nextLeg, destination, isTracking));
            }
        }
        TripLegItem destinationItem = tripLegItemFactory.createDestinationItem(destination,
                database.getLastDestinationAddress(), arrivalTime);
        // The factory may decline to build a destination row, so null is not added.
        if (destinationItem != null) {
            legItems.add(destinationItem);
        }
        return legItems;
    }

    /**
     * Return the list of {@link TripLegPrice} instances for the given Result.
     */
    private List<TripLegPrice> getTripLegPrices(Result result, boolean isSummary) {
        List<TripLegPrice> tripLegPrices = new ArrayList<>();
        // The transit fare, when present, is always the first price in the list.
        if (getTransitFare(result) != null) {
            tripLegPrices.add(getTransitFare(result));
        }
        tripLegPrices.addAll(getNonTransitPrices(result, isSummary));
        return tripLegPrices;
    }

    /**
     * If isSummary is true, return a list of TripLegPrice objects in which each element represents
     * the summed price per Mode across all legs for that Mode. If isSummary is false, return a list
     * of TripLegPrice objects for each Leg.
     */
    private List<TripLegPrice> getNonTransitPrices(Result result, boolean isSummary) {
        // Prices are assumed to be strings that start with a one-character currency symbol, such
        // as "$2.50"; the rest must parse as a double.
        List<TripLegPrice> tripLegPrices = new ArrayList<>();
        if (result.legs != null) {
            // Return a list of summed prices per Mode.
            if (isSummary) {
                // Map Mode to total Mode price using a sorted map.
                TreeMap<Mode, Double> modeTotalPriceMap = new TreeMap<>();
                for (Leg leg : result.legs) {
                    // Get the current total price for the mode, if it exists.
                    Double previousTotalPrice = modeTotalPriceMap.get(leg.mode);
                    if (leg.price != null) {
                        // For example, uber legs priced "$4.50" and "$3.25" are combined into 7.75
                        // and shown as "$7.75".
                        if (previousTotalPrice != null) {
                            double previousTotal = previousTotalPrice;
                            // Remove the "$" character and parse the price as a double.
                            double currentPrice = Double.parseDouble(leg.price.substring(1));
                            modeTotalPriceMap.put(leg.mode, previousTotal + currentPrice);
                        } else {
                            double currentPrice = Double.parseDouble(leg.price.substring(1));
                            modeTotalPriceMap.put(leg.mode, currentPrice);
                        }
                    } else if (!Mode.transit.equals(leg.mode) && previousTotalPrice == null) {
                        // If the price is null and we haven't had any valid prices for this Mode,
                        // the total price for this Mode is unknown, so it is explicitly stored as null.
                        modeTotalPriceMap.put(leg.mode, null);
                    }
                }
                for (Map.Entry<Mode, Double> entry : modeTotalPriceMap.entrySet()) {
                    TripLegPrice price = new TripLegPrice();
                    price.mode = entry.getKey();
                    if (entry.getValue() != null) {
                        // A mode whose total is null gets a price entry with no price set, so the
                        // row is still listed with its price left blank.
                        price.price = String.format("$%.2f", entry.getValue());
                    }
                    tripLegPrices.add(price);
                }
            }
            // Return a list of TripLegPrice for each Leg.
            else {
                for (Leg leg : result.legs) {
                    if (leg.price != null) {
                        TripLegPrice price = new TripLegPrice();
                        price.mode = leg.mode;
                        price.price = leg.price;
                        tripLegPrices.add(price);
                    }
                }
            }
        }
        return tripLegPrices;
    }

    /**
     * Return a TripLegPrice object indicating transit prices, or null if the trip does not involve transit.
     */
    private TripLegPrice getTransitFare(Result result) {
        TripLegPrice transitFare = null;
        // Transit is reported whenever a fare is given or transit appears among the result's
        // modes; without a fare, the unknown-price text is used.
        if (result.transitFare != null || (result.modes != null && Arrays.asList(result.modes).contains(Mode.transit))) {
            transitFare = new TripLegPrice();
            transitFare.mode = Mode.transit;
            transitFare.price = (result.transitFare != null) ? result.transitFare : context.getString(R.string.unknown_price);
        }
        return transitFare;
    }

    /*
     * Used when a user selects a particular route from a list of route options
     * @param position Selected position from the option list
     */
    public void selectTripFromOptions(int position) {
        // Checking here keeps an invalid position from reaching selectOption, which would
        // otherwise read the database again and do nothing.
        Result tripToDraw = getNonEmptyTripPlanResult(position);
        if (tripToDraw != null) {
            selectOption(position);
        }
    }
}
