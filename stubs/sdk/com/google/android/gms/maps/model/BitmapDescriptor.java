/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. Made by BitmapDescriptorFactory; it only remembers where the image came
 * from (a Bitmap, a drawable resource id, or a default-marker hue) so tests can look at it. It
 * loads, scales and draws nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The bitmap given to fromBitmap, or null. (Stand-in getter for tests.) */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource id given to fromResource, or 0. (Stand-in getter for tests.) */
    public int getResourceId() {
        return resourceId;
    }

    /** The hue of a default marker, or -1 when this is not one. (Stand-in getter for tests.) */
    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{bitmap=" + bitmap + ", resourceId=" + resourceId + ", hue=" + hue + "}";
    }
}
