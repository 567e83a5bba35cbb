/*
 * Turns transit route segments into Google Maps polylines. Callers record which routes use each
 * segment ID, add the segments themselves, and then call build. build groups segments by the
 * ordered colors of the routes that share them and chains the segments in each group that meet end
 * to end into one point list. A single-color chain becomes one solid polyline, and a multi-color
 * chain becomes alternating 64 m dashes. Both collections persist across builds until reset is
 * called.
 */
package com.ixnonia.android.rider.util;

import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.ixnonia.android.transdata.model.Route;
import com.ixnonia.android.transdata.model.RouteSegment;
import com.ixnonia.android.transdata.model.Segment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SegmentBuilder {

    private static final String TAG = SegmentBuilder.class.getSimpleName();
    
    /**
     * Maps a segment ID to the distinct routes that use it, in the order they were first added;
     * that order fixes both the grouping key and the dash color order in build.
     */
    private SparseArray<List<Route>> mSegmentRoutes;
    private List<Segment> mSegments;
    
    public SegmentBuilder() {        
        mSegmentRoutes = new SparseArray<>();
        mSegments = new LinkedList<>();
    }
    
    public void reset() {
        mSegmentRoutes.clear();
        mSegments.clear();
    }
        
    public void addRouteSegment(Route route, RouteSegment rs) {
        List<Route> routes = mSegmentRoutes.get(rs.getSegmentId());
        if(routes == null) {
            routes = new LinkedList<>();
            mSegmentRoutes.put(rs.getSegmentId(), routes);
        }
        // Duplicates are detected with equals, so adding the same route to a segment twice keeps a
        // single entry.
        if(!routes.contains(route)) {
            routes.add(route);
        }
    }
    
    public void addSegment(Segment segment) {
        mSegments.add(segment);
    }
    
    public List<PolylineOptions> build() {
        
        long start = System.currentTimeMillis();

        Map<String, MapSegment> routeMap = new HashMap<>();
        for(Segment s : mSegments) {
            List<Route> routes = mSegmentRoutes.get(s.getSegmentId());
            List<Integer> colors = new LinkedList<>();
            StringBuilder sb = new StringBuilder();
            if(routes != null && routes.size() > 0) {
                for(Route r : routes) {
                    if(r != null) {
                        // Color.parseColor throws IllegalArgumentException if the route color,
                        // with "#" prefixed, is not a valid color string.
                        colors.add(Color.parseColor("#" + r.getColor()));
                        sb.append(r.getColor()).append('|');
                    }
                }
            }            
            // For example, routes colored "FF0000" then "00FF00" give the key "FF0000|00FF00|",
            // and the same colors in the other order form a separate group. A segment with no
            // known routes gets an empty key and no colors, and its chains produce no polyline
            // because neither color branch applies.
            String key = sb.toString();
            MapSegment segment = routeMap.get(key);
            if(segment == null) {
                segment = new MapSegment();
                routeMap.put(key, segment);
            }
            // Overwriting is harmless: segments that share a key have the same color strings in
            // the same order, so the parsed list is the same.
            segment.colors = colors;
            segment.segments.add(s);
            
        }

        List<PolylineOptions> options = new LinkedList<>();
        for(Entry<String, MapSegment> e : routeMap.entrySet()) {
            MapSegment ms = e.getValue();
            List<Segment> segments = ms.segments;
            // Each outer pass seeds a chain with the first remaining segment. Segments are removed
            // from the group as they join a chain, so the loop ends once every segment has been
            // placed.
            while(!segments.isEmpty()) {
                List<LatLng> points = new LinkedList<>();
                points.addAll(segments.remove(0).getDecodedPoints());
                boolean foundExtender = true;
                // Rescans the remaining segments after every join, because extending either end
                // can make another segment touch. A pass that adds no points means nothing
                // touches, and the chain is done.
                while(foundExtender) {
                    int size = points.size();
                    Iterator<Segment> segItr = segments.iterator();
                    for( int i=0; segItr.hasNext(); i++ ) {
                        Segment segment = segItr.next();
                        if(isLinkedSegment(points, segment)) {
                            // i advances in step with the iterator, so it is the index of the
                            // matched segment. The loop breaks right after the removal so the
                            // now-stale iterator is not used again.
                            segments.remove(i);
                            break;
                        }
                    }
                    foundExtender = size != points.size();
                }
                
                if(ms.colors.size() == 1) {
                    PolylineOptions opts = new PolylineOptions()
                            .width(8)
                            .geodesic(true)
                            .zIndex(1)
                            .color(ms.colors.get(0))
                            .addAll(points);
                    options.add(opts);
                } else if(ms.colors.size() > 1) {

                    // interleave appends one or more polylines to options itself.
                    interleave(ms, options, points);
                }
            }
        }

        Log.d(TAG, "Converted " + mSegments.size() + " to " + options.size() + " in " + (System.currentTimeMillis() - start) + " " + Thread.currentThread().getName());
        return options;
    }

    private PolylineOptions createPolylineOptions() {
        // Same styling as the single-color polyline in build: width 8, geodesic, z-index 1; the
        // caller sets the color.
        return new PolylineOptions()
                .width(8)
                .geodesic(true)
                .zIndex(1);
    }

    private void interleave(MapSegment ms, List<PolylineOptions> options,
            List<LatLng> points) {

        // Sum of the great-circle distances, in meters, between consecutive points.
        double totalDistance = 0;
        for(int i=1; i<points.size(); i++) {
            LatLng a = points.get(i-1);
            LatLng b = points.get(i);
            totalDistance += SphericalUtil.computeDistanceBetween(a, b);
        }

        double d = totalDistance/ms.colors.size();
        double segmentDistance = 0;
        // Dash length in meters; each dash takes the next color in turn.
        double distance = 64;

        int colorIndex = 0;
        LatLng prev = null;
        PolylineOptions opts = createPolylineOptions();
        for(LatLng point : points) {
            if(prev == null) {
                opts.add(point);
                prev = point; 
                continue;
            }

            double pointDistance = SphericalUtil.computeDistanceBetween(prev, point);
            // While the current leg would carry the dash past 64 m, cut at the exact point. For
            // example, with 50 m already drawn and a 30 m leg, fraction is 14/30, so the cut lies
            // 14 m along the leg; that dash is closed and colored, and a new one starts at the cut
            // with 16 m left to reach the point. segmentDistance never exceeds 64 after a leg, so
            // a zero-length leg never enters this loop and the division stays defined.
            while(segmentDistance + pointDistance > distance) {
                double fraction = (distance-segmentDistance)/pointDistance;
                prev = SphericalUtil.interpolate(prev, point, fraction);
                opts.add(prev);
                // colorIndex cycles through the colors, so two colors alternate first, second,
                // first and so on along the line.
                options.add(opts.color(ms.colors.get(colorIndex++%ms.colors.size())));
                opts = createPolylineOptions();
                opts.add(prev);

                segmentDistance = 0;
                pointDistance = SphericalUtil.computeDistanceBetween(prev, point);
            }

            opts.add(point);
            prev = point;

            segmentDistance += pointDistance;
        }
        // The leftover tail, shorter than a full dash, takes the next color in the cycle.
        options.add(opts.color(ms.colors.get(colorIndex++%ms.colors.size())));
    }

    /**
     * Joins segment onto whichever end of points it touches, changing points in place, and returns
     * whether a join happened. LatLng.equals is used, so endpoints must match exactly, and the
     * shared endpoint then appears twice in points.
     */
    private boolean isLinkedSegment(List<LatLng> points, Segment segment) {
        LatLng start = points.get(0);
        LatLng end = points.get(points.size()-1);

        List<LatLng> segmentPoints = segment.getDecodedPoints();
        LatLng segmentStart = segmentPoints.get(0);
        LatLng segmentEnd = segmentPoints.get(segmentPoints.size()-1);
        
        boolean isLinked = true;
        if(end.equals(segmentStart)) {
            points.addAll(segmentPoints);
        } else if(start.equals(segmentEnd)) {
            points.addAll(0, segmentPoints);
        } else if(end.equals(segmentEnd)) {
            int i = segmentPoints.size();
            while(i-->0) {
                points.add(segmentPoints.get(i));
            }
        } else if(start.equals(segmentStart)) {
            for(LatLng p : segmentPoints) {
                points.add(0, p);
            }
        } else {
            isLinked = false;
        }
        
        return isLinked;
    }
    
    /**
     * Per-group state: the parsed colors and the segments still to be chained, a list that build
     * empties as it forms chains.
     */
    private static class MapSegment {

        public List<Integer> colors;
        public List<Segment> segments = new LinkedList<>();
    }
}
