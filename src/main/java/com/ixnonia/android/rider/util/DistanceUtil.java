/*
 * Converts meter distances into miles or feet and formats them with string resources from the
 * injected activity context. metersToFormattedDistance uses feet up to 304 m, then
 * mi_decimal_format up to 9.95 miles, and mi_format above that. distanceInMilesBetween measures
 * two UserLocations on the sphere and converts the result to miles.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.model.UserLocation;
import com.ixnonia.android.rider.modules.ForActivity;

import java.util.Locale;

import javax.inject.Inject;

public class DistanceUtil {

    private static final double METERS_IN_A_KILOMETER         = 1000.0d; // use double division for precision
    private static final double MILES_IN_A_KILOMETER          = 0.621371;

    private static final double THOUSAND_FEET_IN_METERS = 304.0;
    private static final double FEET_IN_A_METER         = 3.28084;

    Context context;

    @Inject
    public DistanceUtil(@ForActivity Context context) {
        this.context = context;
    }

    public String milesFromMeters(int meters) {
        return milesFromMeters(meters, context.getString(R.string.miles_format));
    }

    public String milesFromMeters(int meters, String formatString) {
        return String.format(Locale.getDefault(), formatString, metersToMiles(meters));
    }

    public double distanceInMilesBetween(UserLocation fromLocation, UserLocation toLocation) {
        double distanceInMiles;
        // A missing location yields Double.MAX_VALUE, so it compares as farther than any real
        // distance.
        if (fromLocation == null || toLocation == null) {
            distanceInMiles = Double.MAX_VALUE;
        } else {
            LatLng fromLatLng = new LatLng(fromLocation.getLatitude(), fromLocation.getLongitude());
            LatLng toLatLng = new LatLng(toLocation.getLatitude(), toLocation.getLongitude());
            distanceInMiles = metersToMiles(SphericalUtil.computeDistanceBetween(fromLatLng, toLatLng));
        }
        return distanceInMiles;
    }

    private double metersToMiles(double meters) {
        // Meters are converted to kilometers and then to miles; for example, 1609 m gives 1.609 ×
        // 0.621371 ≈ 1.0 mile.
        return meters / METERS_IN_A_KILOMETER * MILES_IN_A_KILOMETER;
    }

    public int metersToFeet(double meters) {
        // The result is rounded to the nearest foot, so 100 m gives 328.08, which becomes 328.
        return (int) Math.round(meters * FEET_IN_A_METER);
    }

    public String feetFromMeters(float meters, String formatString) {
        return String.format(Locale.getDefault(), formatString, metersToFeet(meters));
    }

    public String metersToFormattedDistance(float meters) {
        final String formattedDistance;
        // For example, 300 m becomes 984 ft. 5000 m is about 3.11 miles and takes
        // mi_decimal_format. 20000 m is about 12.43 miles and takes mi_format.
        if (meters <= THOUSAND_FEET_IN_METERS) {
            formattedDistance = feetFromMeters(meters, context.getString(R.string.ft_format));
        } else {
            final String formatString;
            final double miles = metersToMiles(meters);
            if (miles <= 9.95) {
                formatString = context.getString(R.string.mi_decimal_format);
            } else {
                formatString = context.getString(R.string.mi_format);
            }
            formattedDistance = String.format(Locale.getDefault(), formatString, miles);
        }
        return formattedDistance;
    }

}
