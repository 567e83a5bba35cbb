/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. Makes CameraUpdate objects for the stand-in GoogleMap: move to a target,
 * set or change the zoom, use a given CameraPosition, or fit LatLngBounds (centre of the bounds in
 * Web-Mercator, largest zoom that fits, tilt and bearing reset). Bounds are fitted to the map's
 * view size, or the display size before layout; the real library's "map size can't be 0" error
 * is not raised.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * These methods work before any map exists, while the real factory throws until the maps library
 * is initialised.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    /** Fits the bounds, with {@code padding} pixels on each side, into the padded map area. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                int[] size = map.viewportSize();
                int[] mapPadding = map.padding();
                int availableWidth = size[0] - mapPadding[0] - mapPadding[2] - 2 * padding;
                int availableHeight = size[1] - mapPadding[1] - mapPadding[3] - 2 * padding;
                return fit(bounds, availableWidth, availableHeight, map.density());
            }
        });
    }

    /** Fits the bounds, with {@code padding} pixels on each side, into a width x height box. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
            final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return fit(bounds, width - 2 * padding, height - 2 * padding, map.density());
            }
        });
    }

    private static CameraPosition fit(LatLngBounds bounds, int availableWidth, int availableHeight, float density) {
        double west = Projection.toX(bounds.southwest.longitude);
        double east = Projection.toX(bounds.northeast.longitude);
        double spanX = east - west;
        if (spanX < 0) {
            spanX += 1.0;
        }
        double north = Projection.toY(bounds.northeast.latitude);
        double south = Projection.toY(bounds.southwest.latitude);
        double spanY = south - north;

        LatLng center = new LatLng(Projection.toLat((north + south) / 2.0), Projection.toLng(west + spanX / 2.0));

        float zoom;
        if (availableWidth <= 0 || availableHeight <= 0) {
            zoom = GoogleMap.MIN_ZOOM;
        } else {
            double zoomX = spanX > 0 ? log2(availableWidth / (spanX * 256.0 * density)) : Double.POSITIVE_INFINITY;
            double zoomY = spanY > 0 ? log2(availableHeight / (spanY * 256.0 * density)) : Double.POSITIVE_INFINITY;
            double best = Math.min(zoomX, zoomY);
            zoom = Double.isInfinite(best) ? GoogleMap.MAX_ZOOM : (float) best;
        }
        return new CameraPosition(center, zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
