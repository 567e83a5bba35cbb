/*
 * Stand-in for Google Play services (maps) used when the app runs under Robolectric, where the
 * real library is absent. Holds a latitude/longitude pair: latitude is clamped to [-90, 90] and
 * longitude wrapped into [-180, 180). Value equality and Parcelable support are provided; nothing
 * else of the real class is.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = wrapLongitude(longitude);
    }

    static double wrapLongitude(double lng) {
        if (lng >= -180.0 && lng < 180.0) {
            return lng;
        }
        double shifted = (lng + 180.0) % 360.0;
        if (shifted < 0) {
            shifted += 360.0;
        }
        return shifted - 180.0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LatLng)) {
            return false;
        }
        LatLng that = (LatLng) other;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(that.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(that.longitude);
    }

    @Override
    public int hashCode() {
        long lat = Double.doubleToLongBits(latitude);
        long lng = Double.doubleToLongBits(longitude);
        int result = 17;
        result = 31 * result + (int) (lat ^ (lat >>> 32));
        result = 31 * result + (int) (lng ^ (lng >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the two doubles, latitude first, and CREATOR reads them back in that order; the
     * public LatLng writes its own tagged parcel layout instead, so a parcel made by one cannot be
     * read by the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            double lat = source.readDouble();
            double lng = source.readDouble();
            return new LatLng(lat, lng);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
