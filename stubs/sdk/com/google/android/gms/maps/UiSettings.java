/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. Keeps the on/off state of the map's controls and gestures (all on by
 * default, or as set in GoogleMapOptions) so tests can read it back; no control is shown and no
 * gesture is handled.
 */
package com.google.android.gms.maps;

/**
 * Only seven settings are kept here; the public UiSettings also has the my-location button, the
 * indoor level picker and scroll gestures during rotate or zoom, which this stub lacks, so code
 * that calls them will not compile against it.
 */
public final class UiSettings {

    private boolean compassEnabled = true;
    private boolean mapToolbarEnabled = true;
    private boolean zoomControlsEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;

    UiSettings(GoogleMapOptions options) {
        if (options == null) {
            return;
        }
        if (options.getCompassEnabled() != null) {
            compassEnabled = options.getCompassEnabled();
        }
        if (options.getMapToolbarEnabled() != null) {
            mapToolbarEnabled = options.getMapToolbarEnabled();
        }
        if (options.getZoomControlsEnabled() != null) {
            zoomControlsEnabled = options.getZoomControlsEnabled();
        }
        if (options.getRotateGesturesEnabled() != null) {
            rotateGesturesEnabled = options.getRotateGesturesEnabled();
        }
        if (options.getTiltGesturesEnabled() != null) {
            tiltGesturesEnabled = options.getTiltGesturesEnabled();
        }
        if (options.getScrollGesturesEnabled() != null) {
            scrollGesturesEnabled = options.getScrollGesturesEnabled();
        }
        if (options.getZoomGesturesEnabled() != null) {
            zoomGesturesEnabled = options.getZoomGesturesEnabled();
        }
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        tiltGesturesEnabled = enabled;
        scrollGesturesEnabled = enabled;
        zoomGesturesEnabled = enabled;
    }
}
