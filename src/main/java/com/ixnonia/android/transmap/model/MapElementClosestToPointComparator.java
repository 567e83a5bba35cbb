package com.ixnonia.android.transmap.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.ixnonia.android.transdata.model.Mappable;

import java.util.Comparator;

/**
 * Simple comparator for two Mappable items based on their distances from a point
 */
public class MapElementClosestToPointComparator implements Comparator<Mappable> {

    /**
     * Reference point for every distance; it is held as given and must be set before any
     * comparison.
     */
    final LatLng mPoint;

     /**
     * Constructor
      *
      * @param point The LatLng from which distance will be calculated
     */
    public MapElementClosestToPointComparator(LatLng point){
        mPoint = point;
    }

    @Override
    public int compare(Mappable lhs, Mappable rhs) {
        // Distances are in meters, so the difference is truncated toward zero: items 1200.7 m and
        // 1200.2 m apart differ by 0.5 and compare equal.
        return (int)(getDistanceFromPoint(lhs.getLocation()) - getDistanceFromPoint(rhs.getLocation()));
    }

    /**
     * Calculates the distance from the comparator's point
     * @param point The starting point
     * @return The distance from the comparator's point
     */
    protected double getDistanceFromPoint(LatLng point){
        // Great-circle distance in meters between the stored point and the given one.
        return SphericalUtil.computeDistanceBetween(mPoint, point);
    }

}
