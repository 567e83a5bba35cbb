/*
 * Pairs a stop name with an arrival prediction text and an optional color string, so they can be
 * parcelled and compared by value. equals and hashCode cover all three fields. color is compared
 * null-safely, but stop name and prediction are dereferenced directly, so both must be non-null
 * before an instance is compared or hashed.
 */
package com.ixnonia.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleArrivalPrediction implements Parcelable {
    String stopName;
    String arrivalPrediction;
    /**
     * Neither the constructor nor a setter here sets this field. It stays null unless
     * readFromParcel or code in the same package fills it.
     */
    String color;

    public VehicleArrivalPrediction(String stopName, String arrivalPrediction) {
        this.stopName = stopName;
        this.arrivalPrediction = arrivalPrediction;
    }

    private VehicleArrivalPrediction(Parcel in) {
        readFromParcel(in);
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public String getArrivalPrediction() {
        return arrivalPrediction;
    }

    public void setArrivalPrediction(String arrivalPrediction) {
        this.arrivalPrediction = arrivalPrediction;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(stopName);
        out.writeString(arrivalPrediction);
        // writeString accepts null, so a color that was never set round-trips as null.
        out.writeString(color);
    }

    public void readFromParcel(Parcel in) {
        stopName = in.readString();
        arrivalPrediction = in.readString();
        color = in.readString();
    }

    public static final Creator<VehicleArrivalPrediction> CREATOR =
            new Creator<VehicleArrivalPrediction>() {
                public VehicleArrivalPrediction createFromParcel(Parcel in) {
                    return new VehicleArrivalPrediction(in);
                }

                public VehicleArrivalPrediction[] newArray(int size) {
                    return new VehicleArrivalPrediction[size];
                }
            };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass comparison, so an instance of a subclass never equals a plain instance.
        if (o == null || getClass() != o.getClass()) return false;

        VehicleArrivalPrediction that = (VehicleArrivalPrediction) o;

        if (!getStopName().equals(that.getStopName())) return false;
        if (!getArrivalPrediction().equals(that.getArrivalPrediction())) return false;

        // Two null colors count as equal; a null color and a non-null color do not.
        if (color != null ? !color.equals(that.color) : that.color != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals uses with the 31 multiplier, and a null color
        // adds 0, so equal objects get equal hashes.
        int result = getStopName().hashCode();
        result = 31 * result + getArrivalPrediction().hashCode();
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }
}
