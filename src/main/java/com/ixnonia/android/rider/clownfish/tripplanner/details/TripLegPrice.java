/*
 * Holder pairing a travel mode with its price text for one leg, which TripOptionView passes to
 * TripLegDetailView.
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import com.ixnonia.android.rider.dto.get.tripplan.Mode;

public class TripLegPrice {
    public Mode mode;
    public String price;
}
