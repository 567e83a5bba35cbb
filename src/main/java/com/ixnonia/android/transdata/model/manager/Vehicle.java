/*
 * Holds a short vehicle record of id, call name and description. It is filled from the current row
 * of a Cursor or from a Parcel in a fixed field order, and sorts by call name.
 */
package com.ixnonia.android.transdata.model.manager;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Vehicle implements Parcelable, Comparable<Vehicle> {
    private static final String TAG = Vehicle.class.getSimpleName();

    protected int vehicleId;
    protected String callName;
    protected String description;

    public Vehicle() {
    }

    /**
     * Reads each field only when the cursor's projection has that column. Absent columns leave
     * vehicleId at 0 and the strings at null.
     */
    public Vehicle(Cursor data) {
        if (data.getColumnIndex("vehicle_id") >= 0) {
            vehicleId = data.getInt(data.getColumnIndex("vehicle_id"));
        }

        if (data.getColumnIndex("call_name") >= 0) {
            callName = data.getString(data.getColumnIndex("call_name"));
        }

        if (data.getColumnIndex("description") >= 0) {
            description = data.getString(data.getColumnIndex("description"));
        }
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Parcelable Implementation
     */


    private Vehicle(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(vehicleId);
        out.writeString(callName);
        out.writeString(description);
    }

    public void readFromParcel(Parcel in) {
        vehicleId = in.readInt();
        callName = in.readString();
        description = in.readString();
    }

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
}
