/*
 * Gathers the start position and product id of each Uber leg in a trip plan, in result order and
 * then leg order within each result. A null plan or a null results list gives an empty list, and a
 * result with null legs is skipped.
 */
package com.ixnonia.android.rider.uber;

import android.util.Pair;

import com.ixnonia.android.rider.dto.get.tripplan.LatLong;
import com.ixnonia.android.rider.dto.get.tripplan.Leg;
import com.ixnonia.android.rider.dto.get.tripplan.Mode;
import com.ixnonia.android.rider.dto.get.tripplan.Result;
import com.ixnonia.android.rider.dto.get.tripplan.TripPlan;

import java.util.ArrayList;
import java.util.List;

public class UberStartPositionToProductId {

    public static List<Pair<LatLong, String>> from(TripPlan tripPlan) {

        List<Pair<LatLong, String>> ids = new ArrayList<>();

        if (tripPlan == null || tripPlan.results == null) {
            return ids;
        }

        for (Result result : tripPlan.results) {
            if (result.legs == null) {
                continue;
            }

            for (Leg leg : result.legs) {
                // Calling equals on Mode.uber is safe when leg.mode is null. Legs without a
                // productId are dropped, duplicates are kept, and startPosition is added as is,
                // even when it is null.
                if (Mode.uber.equals(leg.mode) && leg.productId != null) {
                    ids.add(new Pair<>(leg.startPosition, leg.productId));
                }
            }
        }

        return ids;
    }


}
