/*
 * Holds one stop row's data (an id, a raw distance in meters beside its preformatted distance text
 * and unit label, a name and a route count) and lets it cross Android Parcel boundaries.
 * writeToParcel and readFromParcel must handle the six fields in the same order, because a Parcel
 * is read back by position. CREATOR rebuilds an item through the private Parcel constructor, which
 * hands off to readFromParcel.
 */
package com.ixnonia.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StopListAdapterItem implements Parcelable {
    protected int stopId;
    /**
     * The numeric distance is kept apart from the display strings below. No code here derives one
     * from the other, so each setter changes only its own field.
     */
    protected float rawDistanceInMeters;
    protected String distanceFromUser;
    protected String distanceDisplayUnits;
    protected String stopName;
    protected int routeCount;

    /**
     * Leaves every field at its Java default: 0 for the id and route count, 0.0 for the distance,
     * and null for all three strings.
     */
    public StopListAdapterItem(){}

    public StopListAdapterItem(int stopId,
                               float rawDistanceInMeters,
                               String distanceFromUser,
                               String distanceUnits,
                               String stopName,
                               int routeCount) {
        this.stopId = stopId;
        this.rawDistanceInMeters = rawDistanceInMeters;
        this.distanceFromUser = distanceFromUser;
        this.distanceDisplayUnits = distanceUnits;
        this.stopName = stopName;
        this.routeCount = routeCount;
    }

    private StopListAdapterItem(Parcel in) {
        readFromParcel(in);
    }

    public String getDistanceFromUser() {
        return distanceFromUser;
    }

    public void setDistanceFromUser(String distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }

    public String getDistanceDisplayUnits() {
        return distanceDisplayUnits;
    }

    public void setDistanceDisplayUnits(String distanceDisplayUnits) {
        this.distanceDisplayUnits = distanceDisplayUnits;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public int getRouteCount() {
        return routeCount;
    }

    public void setRouteCount(int routeCount) {
        this.routeCount = routeCount;
    }
    public float getRawDistanceInMeters() {
        return rawDistanceInMeters;
    }

    public void setRawDistanceInMeters(float rawDistanceInMeters) {
        this.rawDistanceInMeters = rawDistanceInMeters;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields go out as int, float, three strings, then int. A new field must be added at the
        // same position here and in readFromParcel, or every later value is read from the wrong
        // slot.
        out.writeInt(stopId);
        out.writeFloat(rawDistanceInMeters);
        out.writeString(distanceFromUser);
        out.writeString(distanceDisplayUnits);
        out.writeString(stopName);
        out.writeInt(routeCount);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. It is public, so an
     * existing instance can be refilled in place.
     */
    public void readFromParcel(Parcel in) {
        stopId = in.readInt();
        rawDistanceInMeters = in.readFloat();
        distanceFromUser = in.readString();
        distanceDisplayUnits = in.readString();
        stopName = in.readString();
        routeCount = in.readInt();
    }

    /**
     * Android uses this to unparcel the type. createFromParcel goes through the private
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<StopListAdapterItem> CREATOR =
            new Creator<StopListAdapterItem>() {
        public StopListAdapterItem createFromParcel(Parcel in) {
            return new StopListAdapterItem(in);
        }

        public StopListAdapterItem[] newArray(int size) {
            return new StopListAdapterItem[size];
        }
    };
}
