/*
 * Holds one vehicle's service status: its route, block, status string, AVL status and position. It
 * is filled from the current row of a Cursor, reading only the columns that are present, or from a
 * Parcel in the order writeToParcel uses. Two public constants give status strings, but nothing in
 * this class checks status against them.
 */
package com.ixnonia.android.transdata.model.manager;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class VehicleStatus implements Parcelable {
    /**
     * These are possible values for the status field; setStatus and the cursor constructor accept
     * any string.
     */
    public static final String STATUS_IN_SERVICE = "in_service";
    public static final String STATUS_OUT_OF_SERVICE = "out_of_service";
    private static final String TAG = VehicleStatus.class.getSimpleName();

    protected int vehicleId;
    protected int routeId;
    protected int vehicleBlockId;
    protected String status;
    protected String avlStatus;
    protected LatLng position;

    public VehicleStatus() {
    }

    /**
     * Each column is read only if getColumnIndex finds it. A column outside the query's projection
     * leaves the int fields at 0 and the string fields at null.
     */
    public VehicleStatus(Cursor data) {
        if (data.getColumnIndex("vehicle_id") >= 0) {
            vehicleId = data.getInt(data.getColumnIndex("vehicle_id"));
        }

        if (data.getColumnIndex("route_id") >= 0) {
            routeId = data.getInt(data.getColumnIndex("route_id"));
        }

        if (data.getColumnIndex("vehicle_block_id") >= 0) {
            vehicleBlockId = data.getInt(data.getColumnIndex("vehicle_block_id"));
        }

        if (data.getColumnIndex("status") >= 0) {
            status = data.getString(data.getColumnIndex("status"));
        }

        if (data.getColumnIndex("avl_status") >= 0) {
            avlStatus = data.getString(data.getColumnIndex("avl_status"));
        }

        // Missing latitude or longitude columns default to 0, so position is always set. A row
        // lacking both yields LatLng(0, 0).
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

    public int getVehicleBlockId() {
        return vehicleBlockId;
    }

    public void setVehicleBlockId(int vehicleBlockId) {
        this.vehicleBlockId = vehicleBlockId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getAvlStatus() {
        return avlStatus;
    }

    public void setAvlStatus(String avlStatus) {
        this.avlStatus = avlStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Parcelable Implementation
     */


    private VehicleStatus(Parcel in) {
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
        out.writeInt(vehicleBlockId);
        out.writeString(status);
        out.writeString(avlStatus);
        out.writeParcelable(position, 0);
    }

    public void readFromParcel(Parcel in) {
        vehicleId = in.readInt();
        routeId = in.readInt();
        vehicleBlockId = in.readInt();
        status = in.readString();
        avlStatus = in.readString();
        // Uses the LatLng class loader to unmarshal the nested position parcelable written by
        // writeToParcel.
        position = in.readParcelable(LatLng.class.getClassLoader());
    }

    /**
     * Android's Parcelable mechanism requires this static field to recreate statuses from a
     * Parcel.
     */
    public static final Parcelable.Creator<VehicleStatus> CREATOR
            = new Parcelable.Creator<VehicleStatus>() {
        public VehicleStatus createFromParcel(Parcel in) {
            return new VehicleStatus(in);
        }

        public VehicleStatus[] newArray(int size) {
            return new VehicleStatus[size];
        }
    };
}
