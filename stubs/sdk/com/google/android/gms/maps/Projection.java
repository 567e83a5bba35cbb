/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. A snapshot of the map's screen/world mapping taken when
 * GoogleMap.getProjection is called: plain Web-Mercator with a world 256dp wide at zoom 0, the
 * camera target at the centre of the padded map area. Tilt and bearing are ignored.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Largest latitude Web-Mercator can show. */
    private static final double MAX_LATITUDE = 85.05112877980659;

    private final double targetX;
    private final double targetY;
    private final double worldSize;
    private final int width;
    private final int height;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.targetX = toX(camera.target.longitude);
        this.targetY = toY(camera.target.latitude);
        this.worldSize = worldSize(camera.zoom, density);
        this.width = width;
        this.height = height;
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = toX(location.longitude) - targetX;
        // take the shorter way round the world
        if (dx >= 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = toY(location.latitude) - targetY;
        return new Point((int) Math.round(centerX + dx * worldSize), (int) Math.round(centerY + dy * worldSize));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreen(0, 0);
        LatLng farRight = fromScreen(width, 0);
        LatLng nearLeft = fromScreen(0, height);
        LatLng nearRight = fromScreen(width, height);
        double west;
        double east;
        if (width >= worldSize) {
            west = -180.0;
            east = 180.0 - 1e-9;
        } else {
            west = farLeft.longitude;
            east = farRight.longitude;
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, west), new LatLng(farLeft.latitude, east));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    private LatLng fromScreen(double px, double py) {
        double x = targetX + (px - centerX) / worldSize;
        double y = targetY + (py - centerY) / worldSize;
        y = Math.max(0.0, Math.min(1.0, y));
        return new LatLng(toLat(y), toLng(x));
    }

    /** Width of the whole world in pixels at this zoom. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude to a world x in [0, 1). */
    static double toX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    /** Latitude to a world y in [0, 1], 0 at the north edge. */
    static double toY(double lat) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double toLng(double x) {
        return x * 360.0 - 180.0;
    }

    static double toLat(double y) {
        return 90.0 - Math.toDegrees(2.0 * Math.atan(Math.exp((y - 0.5) * 2.0 * Math.PI)));
    }
}
