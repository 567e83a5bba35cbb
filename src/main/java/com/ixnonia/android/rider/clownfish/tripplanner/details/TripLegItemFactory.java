/*
 * Turns trip-plan legs into TripLegItem display rows whose instruction text is HTML built from
 * string resources, color hex values and times formatted in the locale's time zone. create picks
 * one builder by the leg's mode. Mode.uber legs read booking and surge state from UberDatabase
 * plus an arrival prediction to choose both the instruction and the button label. Transit legs
 * give a boarding row with a nested get-off step, and walking legs give a row with per-step
 * directions. createDestinationItem builds the final arrival row.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.content.Context;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.db.UberDatabase;
import com.ixnonia.android.rider.dto.get.tripplan.Leg;
import com.ixnonia.android.rider.dto.get.tripplan.Mode;
import com.ixnonia.android.rider.dto.get.tripplan.Step;
import com.ixnonia.android.rider.dto.get.uber.Request;
import com.ixnonia.android.rider.locale.Locale;
import com.ixnonia.android.rider.modules.ForActivity;
import com.ixnonia.android.rider.uber.UberArrivalPredictionRefresher;
import com.ixnonia.android.rider.uber.UberRideId;
import com.ixnonia.android.rider.util.DistanceUtil;
import com.ixnonia.android.rider.util.HtmlUtil;
import com.ixnonia.android.rider.util.TimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class TripLegItemFactory {

  private Context context;
  private HtmlUtil htmlUtil;
  /**
   * One formatter shared by every builder; SimpleDateFormat keeps internal state, so one factory
   * instance must not format from several threads at once.
   */
  private final DateFormat dateFormat;
  private DistanceUtil distanceUtil;
  private Locale locale;
  private UberDatabase uberDatabase;
  private UberArrivalPredictionRefresher predictionModel;
  private TimeUtil timeUtil;
  
  @Inject
  public TripLegItemFactory(@ForActivity Context context, HtmlUtil htmlUtil, DistanceUtil distanceUtil,
                            Locale locale, UberDatabase uberDatabase,
                            UberArrivalPredictionRefresher predictionModel, TimeUtil timeUtil) {
    this.context = context;
    this.htmlUtil = htmlUtil;
    this.distanceUtil = distanceUtil;
    this.locale = locale;
    this.uberDatabase = uberDatabase;
    this.predictionModel = predictionModel;
    this.timeUtil = timeUtil;
    // "h:mm a" gives 12-hour time with an am/pm marker, e.g. 15:05 formats as 3:05 PM, and
    // setTimeZone makes times show in the locale's zone rather than the device's.
    dateFormat = new SimpleDateFormat("h:mm a");
    dateFormat.setTimeZone(locale.getTimezone());
  }

  /**
   * Returns zero or one item: the list is empty when currentLeg is null, its mode is none of the
   * three handled, a transit leg lacks departure or route, or a walking leg lacks an instruction.
   * nextLeg, destination and restarted matter only for Mode.uber legs.
   */
  public List<TripLegItem> create(Leg currentLeg, Leg nextLeg, String destination,
      boolean restarted) {
    List<TripLegItem> legItems = new ArrayList<>();
    if (currentLeg != null) {
      if (Mode.uber.equals(currentLeg.mode)) {
        legItems.add(createUberLeg(currentLeg, nextLeg, destination, restarted));
      } else if (Mode.transit.equals(currentLeg.mode) && currentLeg.departure != null
          && currentLeg.route != null) {
        legItems.add(createTransitLegs(currentLeg));
      } else if (Mode.walking.equals(currentLeg.mode) && currentLeg.instruction != null) {
        legItems.add(createWalkingLeg(currentLeg, dateFormat));
      }
    }
    return legItems;
  }

  public TripLegItem createDestinationItem(String destination, String destinationAddress, Date endTimestamp) {
    // A present address gets a leading space so it sits right after the destination name in the
    // format; null becomes empty so the text "null" never appears.
    if (destinationAddress != null) {
      destinationAddress = " " + destinationAddress;
    } else {
      destinationAddress = "";
    }
    final TripLegItem tripLegItem = new TripLegItem();
    String time = dateFormat.format(endTimestamp);

    final String destinationTextColor =
        htmlUtil.hexColorFromColor(R.color.trip_planner_destination_text_color);
    final String helperTextColor =
        htmlUtil.hexColorFromColor(R.color.trip_planner_helper_text_color);
    tripLegItem.instruction =
        String.format(context.getString(R.string.arrive_at), destinationTextColor, destination,
            destinationAddress, helperTextColor, time);
    // Marks this row as the end of the trip; no builder reached through create sets this flag.
    tripLegItem.terminating = true;
    return tripLegItem;
  }

  /**
   * Receives the shared formatter from create, so times use whatever time zone was last set on it.
   */
  private TripLegItem createWalkingLeg(Leg currentLeg, DateFormat dateFormat) {
    TripLegItem tripLegItem = new TripLegItem();
    tripLegItem.mode = currentLeg.mode;
    final String time = dateFormat.format(currentLeg.startTimestamp);
    final String helperTextColor =
        htmlUtil.hexColorFromColor(R.color.trip_planner_helper_text_color);
    // The leg distance is converted from meters to a miles string before going into the
    // instruction.
    tripLegItem.instruction =
        String.format(context.getString(R.string.trip_item_instruction), currentLeg.instruction,
            distanceUtil.milesFromMeters(currentLeg.distance), helperTextColor, time);
    tripLegItem.steps = createWalkingLegSteps(currentLeg);
    // The button shows only for two or more steps; createWalkingLegSteps already returns an empty
    // list for fewer, so a one-step walk gets neither step rows nor a button.
    if (tripLegItem.steps.size() >= 2) {
      tripLegItem.showButton = true;
    }
    return tripLegItem;
  }

  private List<TripLegItemStep> createWalkingLegSteps(Leg currentLeg) {
    List<TripLegItemStep> itemSteps = Lists.newArrayList();
    Step[] walkingSteps = currentLeg.steps;

    // A null or one-step array gives an empty list; with two or more, every step becomes a row.
    if (walkingSteps != null && walkingSteps.length >= 2) {
      for (Step walkingStep : walkingSteps) {
        TripLegItemStep step = new TripLegItemStep();
        step.distance = distanceUtil.milesFromMeters(walkingStep.distance);
        step.instruction = walkingStep.instruction;
        // getColor turns the color resource id into an ARGB int for drawing the gutter line.
        step.gutterLineColor = context.getResources().getColor(R.color.trip_planner_dark_blue);
        itemSteps.add(step);
      }
    }
    return itemSteps;
  }

  private TripLegItem createUberLeg(Leg leg, Leg nextLeg, String destination, boolean restarted) {
    TripLegItem tripLegItem = new TripLegItem();
    tripLegItem.mode = leg.mode;
    tripLegItem.instruction = createUberLegInstruction(leg);
    tripLegItem.buttonText = createUberLegButtonText(leg);
    tripLegItem.endPosition = leg.endPosition;
    tripLegItem.startPosition = leg.startPosition;
    tripLegItem.uberProductId = leg.productId;
    tripLegItem.destinationName = "";
    // Prefers the next leg's departure stop, e.g. where a following transit leg boards; otherwise
    // uses the trip destination, and stays empty when that is null too.
    if (nextLeg != null && nextLeg.departure != null && nextLeg.departure.stopName != null) {
      tripLegItem.destinationName = nextLeg.departure.stopName;
    } else {
      if (destination != null) {
        tripLegItem.destinationName = destination;
      }
    }
    tripLegItem.endTimestamp = leg.endTimestamp;
    tripLegItem.restarted = restarted;
    return tripLegItem;
  }

  /**
   * Label precedence: a stored surge confirmation id gives "try again"; a selected leg returns
   * null, meaning no label; otherwise the stored booking status decides, and no status falls back
   * to the booking label.
   */
  private String createUberLegButtonText(Leg leg) {
    String rideId = UberRideId.from(leg);
    // The request is fetched up front but is read only in the not-selected branch.
    Request uberRequest = uberDatabase.getUberBookingStatus(rideId);
    String buttonText = null;
    String confirmationId = uberDatabase.getSurgeConfirmationId(rideId);
    if (confirmationId != null) {
      buttonText = context.getString(R.string.button_try_again);
    } else if (!isSelectedLeg(leg)) {
      if (uberRequest != null) {
        // completed and in_progress return the still-null buttonText, so those rides get no label;
        // any status the switch does not list drops out to the booking label.
        switch (uberRequest.status) {
          case rider_canceled:
            return context.getString(R.string.button_book_again);
          case no_drivers_available:
          case driver_canceled:
            return context.getString(R.string.button_try_again);
          case processing:
          case accepted:
          case arriving:
            return context.getString(R.string.button_cancel_ride);
          case completed:
          case in_progress:
            return buttonText;
        }
      }
      buttonText = context.getString(R.string.button_book_uber);
    }
    return buttonText;
  }

  /**
   * Instruction precedence mirrors the button: surge confirmation first, then a processing message
   * for the selected leg, then the stored booking status, and with no status, or one the switch
   * does not list, a booking prompt with the start time.
   */
  private String createUberLegInstruction(Leg leg) {
    String rideId = UberRideId.from(leg);
    String productType = leg.displayName;
    final String uberBlueColor =
        htmlUtil.hexColorFromColor(R.color.trip_planner_uber_blue_text_color);
    final String helperTextColor =
        htmlUtil.hexColorFromColor(R.color.trip_planner_helper_text_color);

    String surgeConfirmationId = uberDatabase.getSurgeConfirmationId(rideId);
    if (surgeConfirmationId != null) {
      return String.format(context.getString(R.string.uber_bubble_error_surge_confirm),
          uberBlueColor, productType, helperTextColor);
    } else if (isSelectedLeg(leg)) {
      return String.format(context.getString(R.string.uber_bubble_processing_request), uberBlueColor,
          productType, helperTextColor);
    }

    Request uberRequest = uberDatabase.getUberBookingStatus(rideId);
    // Fetched before the switch because the driver-canceled, rider-canceled and booking-prompt
    // texts embed it; it is an empty string when no prediction exists.
    String etaTitle = getArrivalPrediction(leg);
    if (uberRequest != null) {
      switch (uberRequest.status) {
        case driver_canceled:
          return String.format(context.getString(R.string.uber_bubble_driver_canceled),
              uberBlueColor, productType, etaTitle, helperTextColor);
        case no_drivers_available:
          return String.format(context.getString(R.string.uber_bubble_no_drivers), uberBlueColor,
              productType, helperTextColor);
        case rider_canceled:
          return String.format(context.getString(R.string.uber_bubble_rider_canceled),
              uberBlueColor, productType, etaTitle, helperTextColor);
        case processing:
          return String.format(context.getString(R.string.uber_bubble_booking_trip), uberBlueColor,
              productType, helperTextColor);
        case accepted:
          return String.format(context.getString(R.string.uber_bubble_calculating_eta),
              uberBlueColor, productType, helperTextColor);
        case arriving:
          // A positive eta shows the count, e.g. 1 or 4 gives the "arriving in" text with that
          // number; 0 or a negative value fails the first test and meets eta <= 1, giving
          // "arriving now"; a null eta gives the plain arriving text.
          if (uberRequest.eta != null && uberRequest.eta > 0) {
            return String.format(context.getString(R.string.uber_bubble_arriving_in), uberBlueColor,
                productType, helperTextColor, uberRequest.eta);
          } else if (uberRequest.eta != null && uberRequest.eta <= 1) {
            return String.format(context.getString(R.string.uber_bubble_arriving_now),
                uberBlueColor, productType, helperTextColor);
          } else {
            return String.format(context.getString(R.string.uber_bubble_arriving), uberBlueColor,
                productType, helperTextColor);
          }
        case completed:
          return String.format(context.getString(R.string.uber_bubble_ride_completed),
              uberBlueColor, productType, helperTextColor);
        case in_progress:
          return String.format(context.getString(R.string.uber_bubble_enjoy_the_ride),
              uberBlueColor, productType, helperTextColor);
      }
    }
    // Reached with no stored request or an unlisted status, and invites booking at the leg's
    // planned start time.
    String time = dateFormat.format(leg.startTimestamp);
    return String.format(context.getString(R.string.uber_bubble_book_at), uberBlueColor, productType,
        etaTitle, helperTextColor, time);
  }

  private String getArrivalPrediction(Leg leg) {
    // Predictions are looked up by product id, not by ride id, so legs with the same product share
    // one estimate.
    String etaTitle = predictionModel.getArrivalPredictionForProductId(leg.productId);
    if (etaTitle != null) {
      final String grayColor = htmlUtil.hexColorFromColor(R.color.trip_planner_estimate_gray);
      // A prediction text P becomes bold gray HTML for P, then " away" and a line break, so it can
      // lead the text it is placed in front of.
      etaTitle = String.format("<b><font color=\"%s\">%s</font></b> away<br>", grayColor, etaTitle);
    } else {
      etaTitle = "";
    }
    return etaTitle;
  }

  /**
   * A leg is selected when its ride id equals the ride id of the item stored as selected in
   * UberDatabase; with nothing stored, no leg is selected.
   */
  private boolean isSelectedLeg(Leg leg) {
    return uberDatabase.getSelectedTripLegItem() != null
        && UberRideId.from(leg).equals(UberRideId.from(uberDatabase.getSelectedTripLegItem()));
  }

  private TripLegItem createTransitLegs(Leg currentLeg) {
    // Reapplies the locale's time zone to the shared formatter before the departure and arrival
    // times are formatted.
    dateFormat.setTimeZone(locale.getTimezone());
    return createDepartureTransitLeg(currentLeg);
  }

  private List<TripLegItemStep> createArrivalTransitStep(Leg currentLeg) {
    List<TripLegItemStep> arrivalSteps = new ArrayList<>();
    // Without an arrival the list stays empty and the item is not marked expanded.
    if (currentLeg.arrival != null) {
      TripLegItemStep step = new TripLegItemStep();
      String time = dateFormat.format(currentLeg.arrival.timestamp);
      final String helperTextColor =
          htmlUtil.hexColorFromColor(R.color.trip_planner_helper_text_color);
      // route is non-null here because create builds transit items only when route is set.
      step.instruction =
          String.format(context.getString(R.string.get_off_at), currentLeg.route.vehicleName,
              currentLeg.arrival.stopName, helperTextColor, time);
      step.gutterLineColor =
          context.getResources().getColor(R.color.trip_planner_transit_orange_text_color);
      arrivalSteps.add(step);
    }
    return arrivalSteps;
  }

  private TripLegItem createDepartureTransitLeg(Leg currentLeg) {
    TripLegItem tripLegItem = new TripLegItem();
    tripLegItem.mode = currentLeg.mode;
    String routeName = "";
    final String transitTextColor =
        htmlUtil.hexColorFromColor(R.color.trip_planner_transit_orange_text_color);
    final String helperTextColor =
        htmlUtil.hexColorFromColor(R.color.trip_planner_helper_text_color);

    // The short name overrides the long name when both are present, e.g. long "Red Line" and short
    // "10" gives "10"; with neither, the route name stays empty.
    if (!Strings.isNullOrEmpty(currentLeg.route.longName)) {
      routeName = currentLeg.route.longName;
    }
    if (!Strings.isNullOrEmpty(currentLeg.route.shortName)) {
      routeName = currentLeg.route.shortName;
    }
    String boardTime = dateFormat.format(currentLeg.departure.timestamp);

    tripLegItem.instruction =
        String.format(context.getString(R.string.board_heading_towards), currentLeg.route.agencyName,
            transitTextColor, currentLeg.route.vehicleName, routeName, currentLeg.departure.stopName,
            currentLeg.route.headsign, helperTextColor, boardTime);

    tripLegItem.steps = createArrivalTransitStep(currentLeg);
    // A transit item with a get-off step starts with expanded set, so the step is open from the
    // first display.
    if (tripLegItem.steps.size() >= 1) {
      tripLegItem.expanded = true;
    }
    return tripLegItem;
  }
}
