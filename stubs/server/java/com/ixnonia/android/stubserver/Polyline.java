// Part of the replacement for the app's servers used under Robolectric (stubs/server). This file
// encodes a route segment's [lat, lng] points from data.json as a Google encoded polyline, the
// form the feeds host sends in /3/routes and the app decodes with PolyUtil.decode.
package com.ixnonia.android.stubserver;

import java.util.List;

/** The Google encoded polyline format, encoding only: five decimal places per coordinate. */
final class Polyline {

    private Polyline() {
    }

    /** Encodes points given as [lat, lng] pairs. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            // Each point after the first is written as the difference from the one before it.
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        // Shift left one bit and invert negative values, so the sign ends up in the lowest bit.
        long v = value < 0 ? ~(value << 1) : value << 1;
        // Five bits per character, lowest first; 0x20 marks that another chunk follows.
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
