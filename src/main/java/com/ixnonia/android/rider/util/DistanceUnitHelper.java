/*
 * Holds unit constants and static helpers that measure the distance between two LatLng points.
 * getDistanceAndLabel reads the user's distance unit from preferences and computes meters with
 * Location.distanceBetween. It returns those meters together with a display number and a unit word
 * chosen by size, switching from feet to miles or from meters to kilometers at 1000.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

public class DistanceUnitHelper {

    public static final int    MILLISECONDS_PER_DAY     = 86400000;
    public static final int    MILLISECONDS_PER_HOUR    = 3600000;
    public static final int    MILLISECONDS_PER_SECOND  = 1000;
    public static final int    NEARBY_FAVORITE_THRESHOLD = 48270;  // this is 30 miles (in meters)
    public static final int    METERS_PER_KILOMETER      = 1000;
    public static final int    METERS_PER_MILE           = 1609;
    public static final int    FEET_IN_A_MILE            = 5280;
    public static final double FEET_IN_A_METER           = 3.28084;

    /**
     * Uses the spherical-earth distance from the maps utility library, measured in meters.
     */
    public static double getDistanceBetweenPoints(LatLng point1, LatLng point2) {
        return SphericalUtil.computeDistanceBetween(point1, point2);
    }

    public static Pair<Float, ArrayList<String>> getDistanceAndLabel(Context context, LatLng fromPostion, LatLng toPosition) {

        int distanceUnit = PreferenceHelper.getDistanceUnit(context);
        String distanceDisplay = null;
        String distanceLabel = null;

        // Location.distanceBetween writes the distance in meters into slot 0 and the initial
        // bearing into slot 1; only slot 0 is read here.
        float[] distance = new float[2];;

        // If either position is null, the pair carries 0 meters and both strings are null.
        if (fromPostion != null && toPosition != null) {
            //compute distance between the two positions
            Location.distanceBetween(fromPostion.latitude,
                                     fromPostion.longitude,
                                     toPosition.latitude,
                                     toPosition.longitude,
                                     distance);
            // 1 is the miles distance unit
            if (distanceUnit == 1) {
                // For example, 400 m gives 1312 ft, which is 1000 or more, so it shows as
                // 1312/5280 = "0.2" miles.
                double feetAway = (distance[0]) * FEET_IN_A_METER;
                if (feetAway < 1000) {
                    //use feet
                    distanceLabel = "feet";
                    // String.format without a Locale uses the device's default locale. Math.round
                    // of a double yields a long, which fits %d; for example, 200 m is 656.17 ft
                    // and displays as "656".
                    distanceDisplay = String.format("%d", Math.round(feetAway));
                } else {
                    //use miles
                    distanceDisplay = String.format("%.1f", feetAway / FEET_IN_A_MILE);
                    distanceLabel = "miles";
                }
            } else {
                // Any unit value other than 1 is treated as metric. For example, 1500 m becomes
                // "1.5" kilometers, while 850 m stays "850.0" meters.
                if (distance[0] < 1000) {
                    //use meters
                    distanceDisplay = String.format("%.1f", distance[0]);
                    distanceLabel = "meters";
                } else {
                    //use kilometers
                    distanceDisplay = String.format("%.1f", distance[0] / METERS_PER_KILOMETER);
                    distanceLabel = "kilometers";
                }
            }

        }
        // The list always holds two entries, the number and then the unit word, even when both are
        // null.
        ArrayList<String> displayStrings = new ArrayList<String>();
        displayStrings.add(distanceDisplay);
        displayStrings.add(distanceLabel);

        return new Pair<Float, ArrayList<String>>(distance[0], displayStrings);
    }
}
