/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. A latitude/longitude rectangle given by its south-west and north-east
 * corners; a west longitude greater than the east one means the box crosses the 180th meridian.
 * Supports contains, including, getCenter, a Builder, value equality and Parcelable; nothing more.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBounds implements Parcelable {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest == null || northeast == null) {
            throw new NullPointerException("southwest and northeast must not be null");
        }
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        if (point == null) {
            return false;
        }
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && longitudeInside(southwest.longitude, northeast.longitude, point.longitude);
    }

    /** Returns the smallest bounds holding these bounds and the point (choosing the shorter way round). */
    public LatLngBounds including(LatLng point) {
        double south = Math.min(southwest.latitude, point.latitude);
        double north = Math.max(northeast.latitude, point.latitude);
        double west = southwest.longitude;
        double east = northeast.longitude;
        double lng = point.longitude;
        if (!longitudeInside(west, east, lng)) {
            if (eastwardDistance(lng, west) < eastwardDistance(east, lng)) {
                west = lng;
            } else {
                east = lng;
            }
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (west > east) {
            east += 360.0;
        }
        return new LatLng(lat, (west + east) / 2.0);
    }

    static boolean longitudeInside(double west, double east, double lng) {
        if (west <= east) {
            return lng >= west && lng <= east;
        }
        return lng >= west || lng <= east;
    }

    /** Degrees travelled going east from {@code from} to {@code to}, in [0, 360). */
    static double eastwardDistance(double from, double to) {
        double d = (to - from) % 360.0;
        return d < 0 ? d + 360.0 : d;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds that = (LatLngBounds) other;
        return southwest.equals(that.southwest) && northeast.equals(that.northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four plain doubles, south-west before north-east and latitude before longitude, and
     * CREATOR rebuilds through the constructors, so the north/south check runs again on reading;
     * the public class parcels its two LatLng corners in its own tagged layout, so the formats do
     * not match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(southwest.latitude);
        dest.writeDouble(southwest.longitude);
        dest.writeDouble(northeast.latitude);
        dest.writeDouble(northeast.longitude);
    }

    public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel source) {
            double swLat = source.readDouble();
            double swLng = source.readDouble();
            double neLat = source.readDouble();
            double neLng = source.readDouble();
            return new LatLngBounds(new LatLng(swLat, swLng), new LatLng(neLat, neLng));
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    /** Collects points and builds the smallest bounds holding them all. */
    public static final class Builder {
        private LatLngBounds bounds;

        public Builder() {
        }

        public Builder include(LatLng point) {
            if (bounds == null) {
                bounds = new LatLngBounds(point, point);
            } else {
                bounds = bounds.including(point);
            }
            return this;
        }

        public LatLngBounds build() {
            if (bounds == null) {
                throw new IllegalStateException("no included points");
            }
            return bounds;
        }
    }
}
