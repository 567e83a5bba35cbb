/*
 * Holds one vehicle's live state: route, segment, stops, position, heading, speed, car count, load
 * and timestamp. An instance is filled either from the current row of a database Cursor, reading
 * only the columns that row's query includes, or from a Parcel produced by writeToParcel. The
 * Parcel write and read must visit the fields in the same order. compareTo sorts vehicles by call
 * name, and getLocation hands the position to Mappable callers.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Vehicle implements Parcelable, Mappable, Comparable<Vehicle> {
    private static final String TAG = Vehicle.class.getSimpleName();

    protected int vehicleId;
    protected int routeId;
    /**
     * Starts at -1 so a vehicle built without a segment_id column, or with the empty constructor,
     * reports -1 rather than 0, unlike the other int fields.
     */
    protected int segmentId = -1;
    protected String apcStatus;
    protected String callName;
    protected int currentStopId;
    protected int lastKnownStopId;
    protected LatLng position;
    protected int heading;
    protected int speed;
    protected int carCount;
    protected float load;
    protected long timestamp;

    public Vehicle() {
    }

    /**
     * The cursor must already sit on a row. getColumnIndex returns -1 for a column outside the
     * projection, so each field is read only when its column is present and otherwise keeps its
     * default, letting partial queries build a vehicle.
     */
    public Vehicle(Cursor data) {
        if (data.getColumnIndex("vehicle_id") >= 0) {
            vehicleId = data.getInt(data.getColumnIndex("vehicle_id"));
        }

        if (data.getColumnIndex("route_id") >= 0) {
            routeId = data.getInt(data.getColumnIndex("route_id"));
        }

        if (data.getColumnIndex("segment_id") >= 0) {
            segmentId = data.getInt(data.getColumnIndex("segment_id"));
        }

        if (data.getColumnIndex("apc_status") >= 0) {
            apcStatus = data.getString(data.getColumnIndex("apc_status"));
        }

        if (data.getColumnIndex("call_name") >= 0) {
            callName = data.getString(data.getColumnIndex("call_name"));
        }

        if (data.getColumnIndex("current_stop_id") >= 0) {
            currentStopId = data.getInt(data.getColumnIndex("current_stop_id"));
        }

        if (data.getColumnIndex("last_known_stop_id") >= 0) {
            lastKnownStopId = data.getInt(data.getColumnIndex("last_known_stop_id"));
        }

        if (data.getColumnIndex("heading") >= 0) {
            heading = data.getInt(data.getColumnIndex("heading"));
        }

        if (data.getColumnIndex("speed") >= 0) {
            speed = data.getInt(data.getColumnIndex("speed"));
        }

        if (data.getColumnIndex("car_count") >= 0) {
            carCount = data.getInt(data.getColumnIndex("car_count"));
        }

        if (data.getColumnIndex("load") >= 0) {
            load = data.getFloat(data.getColumnIndex("load"));
        }

        if (data.getColumnIndex("timestamp") >= 0) {
            timestamp = data.getLong(data.getColumnIndex("timestamp"));
        }

        // A missing coordinate column falls back to 0, so position is never null after this
        // constructor. For example, a row with only position_lat = 40.1 yields LatLng(40.1, 0).
        double lat = 0d;
        double lng = 0d;

        if (data.getColumnIndex("position_lat") >= 0) {
            lat = data.getDouble(data.getColumnIndex("position_lat"));
        }

        if (data.getColumnIndex("position_lng") >= 0) {
            lng = data.getDouble(data.getColumnIndex("position_lng"));
        }

        position = new LatLng(lat, lng);
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(int segmentId) {
        this.segmentId = segmentId;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getApcStatus() {
        return apcStatus;
    }

    public void setApcStatus(String apcStatus) {
        this.apcStatus = apcStatus;
    }

    public int getCurrentStopId() {
        return currentStopId;
    }

    public void setCurrentStopId(int currentStopId) {
        this.currentStopId = currentStopId;
    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public float getLoad() {
        return load;
    }

    public void setLoad(float load) {
        this.load = load;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public int getLastKnownStopId() {
        return lastKnownStopId;
    }

    public void setLastKnownStopId(int lastKnownStopId) {
        this.lastKnownStopId = lastKnownStopId;
    }

    public int getCarCount() {
        return carCount;
    }

    public void setCarCount(int carCount) {
        this.carCount = carCount;
    }

    /**
     * Parcelable Implementation
     */


    private Vehicle(Parcel in) {
        // Only CREATOR calls this constructor, which rebuilds a vehicle from a Parcel.
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(vehicleId);
        out.writeInt(routeId);
        out.writeInt(segmentId);
        out.writeString(apcStatus);
        out.writeString(callName);
        out.writeInt(currentStopId);
        out.writeInt(lastKnownStopId);
        out.writeInt(heading);
        out.writeInt(speed);
        out.writeInt(carCount);
        out.writeFloat(load);
        out.writeParcelable(position, 0);
        out.writeLong(timestamp);
    }

    /**
     * Public, so an existing instance can be refilled in place. It reads in the same order that
     * writeToParcel writes.
     */
    public void readFromParcel(Parcel in) {
        vehicleId = in.readInt();
        routeId = in.readInt();
        segmentId = in.readInt();
        apcStatus = in.readString();
        callName = in.readString();
        currentStopId = in.readInt();
        lastKnownStopId = in.readInt();
        heading = in.readInt();
        speed = in.readInt();
        carCount = in.readInt();
        load = in.readFloat();
        // The LatLng class loader is passed so the nested parcelable can be unmarshalled.
        position = in.readParcelable(LatLng.class.getClassLoader());
        timestamp = in.readLong();
    }

    /**
     * Android's Parcelable mechanism looks up this static field to recreate vehicles and arrays of
     * them.
     */
    public static final Parcelable.Creator<Vehicle> CREATOR
            = new Parcelable.Creator<Vehicle>() {
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    @Override
    public int compareTo(Vehicle vehicle) {
        if (getCallName().matches("\\d+") && vehicle.getCallName().matches("\\d+")) {
            return Integer.parseInt(getCallName()) - Integer.parseInt(vehicle.getCallName());
        } else {
            return getCallName().compareTo(vehicle.getCallName());
        }
    }

    @Override
    public LatLng getLocation() {
        return getPosition();
    }
}
