/*
 * Holds one arrival prediction: route, stop and vehicle ids, plus a timestamp, a type string and a
 * distance. It orders predictions by timestamp through Comparable, so a sorted list runs earliest
 * first. Values come from a cursor row where each column is optional, from setters, or from a
 * Parcel. predictionForVehicleCount has no accessor and is not read from the cursor. It travels
 * only through the parcel, after the cursor-backed fields.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ArrivalPrediction implements Parcelable, Comparable<ArrivalPrediction> {
    /**
     * Android calls this creator to rebuild predictions and prediction arrays from a Parcel
     * through the private constructor.
     */
    public static final Parcelable.Creator<ArrivalPrediction> CREATOR = new Parcelable.Creator<ArrivalPrediction>() {

        @Override
        public ArrivalPrediction createFromParcel(Parcel source) {
            return new ArrivalPrediction(source);
        }

        @Override
        public ArrivalPrediction[] newArray(int size) {
            return new ArrivalPrediction[size];
        }
    };
    private static final String TAG = ArrivalPrediction.class.getSimpleName();
    protected int predictionId;
    protected int routeId;
    protected int stopId;
    protected int vehicleId;
    protected long timestamp;
    protected String type;
    protected double distance;

    protected int predictionForVehicleCount;

    public ArrivalPrediction() {

    }

    public ArrivalPrediction(Cursor arrivalPredictionCursor) {
        // The _id column fills predictionId. Every missing column leaves its field at 0, 0.0 or
        // null.
        if (arrivalPredictionCursor.getColumnIndex("_id") >= 0)
            this.predictionId = arrivalPredictionCursor.getInt(arrivalPredictionCursor.getColumnIndex("_id"));

        if (arrivalPredictionCursor.getColumnIndex("route_id") >= 0)
            this.routeId = arrivalPredictionCursor.getInt(arrivalPredictionCursor.getColumnIndex("route_id"));

        if (arrivalPredictionCursor.getColumnIndex("stop_id") >= 0)
            this.stopId = arrivalPredictionCursor.getInt(arrivalPredictionCursor.getColumnIndex("stop_id"));

        if (arrivalPredictionCursor.getColumnIndex("vehicle_id") >= 0)
            this.vehicleId = arrivalPredictionCursor.getInt(arrivalPredictionCursor.getColumnIndex("vehicle_id"));

        // timestamp is read with getLong. getInt would cut off values beyond the int range.
        if (arrivalPredictionCursor.getColumnIndex("timestamp") >= 0)
            this.timestamp = arrivalPredictionCursor.getLong(arrivalPredictionCursor.getColumnIndex("timestamp"));

        if (arrivalPredictionCursor.getColumnIndex("type") >= 0)
            this.type = arrivalPredictionCursor.getString(arrivalPredictionCursor.getColumnIndex("type"));

        if (arrivalPredictionCursor.getColumnIndex("distance") >= 0)
            this.distance = arrivalPredictionCursor.getDouble(arrivalPredictionCursor.getColumnIndex("distance"));
    }

    public int getPredictionId() {
        return predictionId;
    }

    public void setPredictionId(int predictionId) {
        this.predictionId = predictionId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Orders by timestamp ascending. Both longs are wrapped in Date, whose compareTo returns -1, 0
     * or 1 as this time is earlier than, equal to or later than the other; timestamps 1000 and
     * 2000 give -1. Only the timestamp counts, so two predictions for different stops with the
     * same time compare as equal. p must not be null.
     */
    @Override
    public int compareTo(ArrivalPrediction p) {
        final Date currentDate = new Date(getTimestamp());
        final Date compareDate = new Date(p.getTimestamp());
        return currentDate.compareTo(compareDate);
    }

    /* Parcelable Methods */
    private ArrivalPrediction(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is positional: readFromParcel reads the same fields, with the same int,
        // long, string and double types, in this sequence.
        dest.writeInt(predictionId);
        dest.writeInt(routeId);
        dest.writeInt(stopId);
        dest.writeInt(vehicleId);
        dest.writeLong(timestamp);
        dest.writeString(type);
        dest.writeDouble(distance);

        // Written last, so readFromParcel reads it last, after distance.
        dest.writeInt(predictionForVehicleCount);
    }

    public void readFromParcel(Parcel source) {
        this.predictionId = source.readInt();
        this.routeId = source.readInt();
        this.stopId = source.readInt();
        this.vehicleId = source.readInt();
        this.timestamp = source.readLong();
        this.type = source.readString();
        this.distance = source.readDouble();

        this.predictionForVehicleCount = source.readInt();
    }
}
