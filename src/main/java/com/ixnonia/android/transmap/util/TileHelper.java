package com.ixnonia.android.transmap.util;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for drawing map tiles on a canvas.
 */
public class TileHelper {

    private TileHelper() {
    }

    /**
     * The bounds as a rectangle in degrees: left/right are the west/east longitudes, top/bottom the
     * south/north latitudes, so y grows northward (the caller flips its canvas to match).
     */
    public static RectF boundsToRect(LatLngBounds bounds) {
        // Example: west 170 and east -170 give left 170 and right 190, a width of 20 rather than a
        // negative one.
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west) {
            // the bounds cross the 180th meridian
            east += 360;
        }
        return new RectF((float) west, (float) bounds.southwest.latitude,
                (float) east, (float) bounds.northeast.latitude);
    }

    /**
     * Encodes the bitmap as PNG into a tile of the bitmap's size.
     */
    public static Tile tileFromBitmap(Bitmap bitmap) {
        // PNG is lossless, so the quality of 100 has no effect.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Tile(bitmap.getWidth(), bitmap.getHeight(), out.toByteArray());
    }

    /**
     * Whether the two bounds share at least one point.
     */
    public static boolean intersect(LatLngBounds a, LatLngBounds b) {
        // Edges count: bounds that only touch along a border intersect.
        boolean latitudesOverlap = a.southwest.latitude <= b.northeast.latitude
                && b.southwest.latitude <= a.northeast.latitude;

        // Two longitude ranges overlap when one of them holds the western edge of the other.
        boolean longitudesOverlap = containsLongitude(a, b.southwest.longitude)
                || containsLongitude(b, a.southwest.longitude);

        return latitudesOverlap && longitudesOverlap;
    }

    private static boolean containsLongitude(LatLngBounds bounds, double longitude) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (west <= east) {
            return west <= longitude && longitude <= east;
        }
        // West greater than east means the range crosses the 180th meridian. Example: west 170,
        // east -170 holds 175 and -175 but not 0.
        return longitude >= west || longitude <= east;
    }

    /**
     * Edges of the Web Mercator tiles of one zoom level, in tile coordinates (x eastward from
     * 180 degrees west, y southward from the north edge of the map).
     */
    public static class MercatorProjection {

        private final double tileSizeDegrees;

        /**
         * @param tileSizeDegrees width of one tile in degrees of longitude, 360 / 2^zoom
         */
        public MercatorProjection(double tileSizeDegrees) {
            this.tileSizeDegrees = tileSizeDegrees;
        }

        /**
         * Example at zoom 2, 90 degrees per tile: x 0 is -180, x 2 is 0 and x 4 is 180.
         */
        public double longitude(int x) {
            return -180.0 + x * tileSizeDegrees;
        }

        public double latitude(int y) {
            // The angle is 2*pi*y / 2^zoom, so mercatorY runs from pi at y 0 to -pi at the last
            // edge; atan(sinh) turns it into about 85.05 degrees at the top and 0 at the middle.
            double mercatorY = Math.PI - Math.toRadians(y * tileSizeDegrees);
            return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
        }
    }
}
