/*
 * Derives stable string ids for ride legs, which UberModel uses to key booking statuses and surge
 * confirmation ids. Each id is a name-based UUID built from mode, product id, start and end
 * coordinates and end timestamp. The two single-leg overloads assemble that string the same way,
 * so a Leg and a TripLegItem with equal fields get the same id. The trip-plan overload collects
 * the ids of the plan's uber legs.
 */
package com.ixnonia.android.rider.uber;

import com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItem;
import com.ixnonia.android.rider.dto.get.tripplan.Leg;
import com.ixnonia.android.rider.dto.get.tripplan.Mode;
import com.ixnonia.android.rider.dto.get.tripplan.Result;
import com.ixnonia.android.rider.dto.get.tripplan.TripPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UberRideId {

    /**
     * Coordinates are written with ten decimal places, so 1.5 and 2.25 become
     * "1.5000000000,2.2500000000". Two legs differing only past the tenth decimal place therefore
     * share an id.
     */
    public static String from(Leg leg) {
        // Mixes mode, product ID,
        // start position, end position,
        // and end time.
        String s = leg.mode.toString() + leg.productId
                + String.format("%.10f,%.10f", leg.startPosition.latitude, leg.startPosition.longitude)
                + String.format("%.10f,%.10f", leg.endPosition.latitude, leg.endPosition.longitude)
                + leg.endTimestamp.toString();

        // nameUUIDFromBytes returns a type 3 (MD5-based) UUID, so equal input strings always give
        // equal ids. The bytes come from the platform default charset.
        return UUID.nameUUIDFromBytes(s.getBytes()).toString();
    }

    public static String from(TripLegItem legItem) {
        // Mixes mode, product ID,
        // start position, end position,
        // and end time.
        String s = legItem.mode.toString() + legItem.uberProductId
                + String.format("%.10f,%.10f", legItem.startPosition.latitude, legItem.startPosition.longitude)
                + String.format("%.10f,%.10f", legItem.endPosition.latitude, legItem.endPosition.longitude)
                + legItem.endTimestamp.toString();

        return UUID.nameUUIDFromBytes(s.getBytes()).toString();
    }

    /**
     * A null plan, null results or null legs give an empty list. Only legs whose mode is uber are
     * kept, in result-then-leg order. Two identical legs yield the same id twice.
     */
    public static List<String> from(TripPlan tripPlan) {
        List<String> ids = new ArrayList<String>();
        if (tripPlan != null && tripPlan.results != null) {
            for(Result result : tripPlan.results) {
                if (result.legs != null) {
                    for(Leg leg : result.legs) {
                        if (Mode.uber.equals(leg.mode)) {
                            ids.add(from(leg));
                        }
                    }
                }
            }
        }

        return ids;
    }

}
