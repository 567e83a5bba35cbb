/*
 * Holds one agency record: id, names, time zone, colours, capability flags, URL and map geometry.
 * It can be filled from a database cursor row, from a Parcel, or through setters. The cursor
 * constructor reads each known column only if the cursor has it. It then builds two corner points,
 * a bounding box and a center point from six coordinate columns. writeToParcel and readFromParcel
 * move fields by position, so both must list the same fields in the same order. CREATOR sends
 * Android's unparcelling through the private Parcel constructor into readFromParcel.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class Agency implements Parcelable {
    /**
     * Android calls this creator to rebuild single Agency objects and arrays when a Parcel is
     * unpacked, for example from Intent extras or saved instance state.
     */
    public static final Parcelable.Creator<Agency> CREATOR = new Parcelable.Creator<Agency>() {

        @Override
        public Agency createFromParcel(Parcel source) {
            return new Agency(source);
        }

        @Override
        public Agency[] newArray(int size) {
            return new Agency[size];
        }
    };
    private static final String TAG = Agency.class.getSimpleName();
    protected int agencyId;
    protected int timezoneOffset;
    protected int color;
    protected int textColor;
    protected boolean hasArrivalPredictions;
    protected boolean hasNotifications;
    protected boolean hasSchedules;
    protected String location;
    protected String longName;
    protected String shortName;
    protected String name;
    protected String timezone;
    protected String url;
    /**
     * Both corners come from the bound_one and bound_two columns. boundingBox is built from them
     * only in the cursor constructor. centerPosition is read from its own columns rather than
     * computed from the box.
     */
    protected LatLng boundingBoxPtOne;
    protected LatLng boundingBoxPtTwo;
    protected LatLngBounds boundingBox;
    protected LatLng centerPosition;

    /**
     * Leaves every field at its Java default: ints 0, booleans false, strings and every LatLng or
     * LatLngBounds value null. getBoundingBox therefore returns null until a setter fills it.
     */
    public Agency() {

    }

    /**
     * Each column is optional: when getColumnIndex returns -1 the field keeps its default, so a
     * query that selects only some columns still yields an object. The index is looked up twice
     * per column, once for the check and once for the read.
     */
    public Agency(Cursor agencyCursor) {
        // Coordinate locals start at 0.0, so a missing coordinate column puts that point on the
        // equator or prime meridian instead of leaving it null. The LatLng objects are therefore
        // never null after this constructor.
        double boundOneLat = 0.0, boundOneLng = 0.0, boundTwoLat = 0.0, boundTwoLng = 0.0, centerPointLat = 0.0, centerPointLng = 0.0;

        if (agencyCursor.getColumnIndex("agency_id") >= 0)
            agencyId = agencyCursor.getInt(agencyCursor.getColumnIndex("agency_id"));

        if (agencyCursor.getColumnIndex("timezone_offset") >= 0)
            timezoneOffset = agencyCursor.getInt(agencyCursor.getColumnIndex("timezone_offset"));

        if (agencyCursor.getColumnIndex("color") >= 0)
            color = agencyCursor.getInt(agencyCursor.getColumnIndex("color"));

        if (agencyCursor.getColumnIndex("text_color") >= 0)
            textColor = agencyCursor.getInt(agencyCursor.getColumnIndex("text_color"));

        // Flags are stored as integers, and only a value above 0 counts as true: 1 gives true,
        // while 0 or a negative value gives false.
        if (agencyCursor.getColumnIndex("arrival_predictions") >= 0)
            hasArrivalPredictions = agencyCursor.getInt(agencyCursor.getColumnIndex("arrival_predictions")) > 0;

        if (agencyCursor.getColumnIndex("has_notifications") >= 0)
            hasNotifications = agencyCursor.getInt(agencyCursor.getColumnIndex("has_notifications")) > 0;

        if (agencyCursor.getColumnIndex("has_schedules") >= 0)
            hasSchedules = agencyCursor.getInt(agencyCursor.getColumnIndex("has_schedules")) > 0;

        if (agencyCursor.getColumnIndex("location") >= 0)
            location = agencyCursor.getString(agencyCursor.getColumnIndex("location"));

        if (agencyCursor.getColumnIndex("long_name") >= 0)
            longName = agencyCursor.getString(agencyCursor.getColumnIndex("long_name"));

        if (agencyCursor.getColumnIndex("short_name") >= 0)
            shortName = agencyCursor.getString(agencyCursor.getColumnIndex("short_name"));

        if (agencyCursor.getColumnIndex("name") >= 0)
            name = agencyCursor.getString(agencyCursor.getColumnIndex("name"));

        if (agencyCursor.getColumnIndex("timezone") >= 0)
            timezone = agencyCursor.getString(agencyCursor.getColumnIndex("timezone"));

        if (agencyCursor.getColumnIndex("url") >= 0)
            url = agencyCursor.getString(agencyCursor.getColumnIndex("url"));

        if (agencyCursor.getColumnIndex("bound_one_lat") >= 0)
            boundOneLat = agencyCursor.getDouble(agencyCursor.getColumnIndex("bound_one_lat"));

        if (agencyCursor.getColumnIndex("bound_one_lng") >= 0)
            boundOneLng = agencyCursor.getDouble(agencyCursor.getColumnIndex("bound_one_lng"));

        if (agencyCursor.getColumnIndex("bound_two_lat") >= 0)
            boundTwoLat = agencyCursor.getDouble(agencyCursor.getColumnIndex("bound_two_lat"));

        if (agencyCursor.getColumnIndex("bound_two_lng") >= 0)
            boundTwoLng = agencyCursor.getDouble(agencyCursor.getColumnIndex("bound_two_lng"));

        if (agencyCursor.getColumnIndex("position_lat") >= 0)
            centerPointLat = agencyCursor.getDouble(agencyCursor.getColumnIndex("position_lat"));

        if (agencyCursor.getColumnIndex("position_lng") >= 0)
            centerPointLng = agencyCursor.getDouble(agencyCursor.getColumnIndex("position_lng"));

        this.boundingBoxPtOne = new LatLng(boundOneLat, boundOneLng);
        this.boundingBoxPtTwo = new LatLng(boundTwoLat, boundTwoLng);

        // The builder makes the smallest bounds that hold both points, so the order of the corners
        // in the row does not matter. Corners (40.9, -73.7) and (40.5, -74.3) give southwest
        // (40.5, -74.3) and northeast (40.9, -73.7).
        this.boundingBox = new LatLngBounds.Builder().include(boundingBoxPtOne).include(boundingBoxPtTwo).build();
        this.centerPosition = new LatLng(centerPointLat, centerPointLng);
    }

    public int getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(int agencyId) {
        this.agencyId = agencyId;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isHasArrivalPredictions() {
        return hasArrivalPredictions;
    }

    public void setHasArrivalPredictions(boolean hasArrivalPredictions) {
        this.hasArrivalPredictions = hasArrivalPredictions;
    }

    public boolean isHasNotifications() {
        return hasNotifications;
    }

    public void setHasNotifications(boolean hasNotifications) {
        this.hasNotifications = hasNotifications;
    }

    public boolean isHasSchedules() {
        return hasSchedules;
    }

    public void setHasSchedules(boolean hasSchedules) {
        this.hasSchedules = hasSchedules;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LatLng getBoundingBoxPtOne() {
        return boundingBoxPtOne;
    }

    /**
     * Replaces only this corner. boundingBox keeps the value it had, since no setter rebuilds it.
     */
    public void setBoundingBoxPtOne(LatLng boundingBoxPtOne) {
        this.boundingBoxPtOne = boundingBoxPtOne;
    }

    public LatLng getBoundingBoxPtTwo() {
        return boundingBoxPtTwo;
    }

    public void setBoundingBoxPtTwo(LatLng boundingBoxPtTwo) {
        this.boundingBoxPtTwo = boundingBoxPtTwo;
    }

    public LatLng getCenterPosition() {
        return centerPosition;
    }

    public void setCenterPosition(LatLng centerPosition) {
        this.centerPosition = centerPosition;
    }

    public LatLngBounds getBoundingBox() {
        return boundingBox;
    }

    /**
     * Sets the box directly. The two corner fields are left as they were.
     */
    public void setBoundingBox(LatLngBounds boundingBox) {
        this.boundingBox = boundingBox;
    }

    /* Parcelable Methods */
    private Agency(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format. readFromParcel reads back by position without
        // names, so a write added, removed or moved here without the same change there shifts
        // every later value.
        dest.writeInt(agencyId);
        dest.writeInt(timezoneOffset);
        // Booleans go out as 1 or 0. readFromParcel turns any value above 0 back into true.
        dest.writeInt(hasArrivalPredictions ? 1 : 0);
        dest.writeInt(hasNotifications ? 1 : 0);
        dest.writeInt(hasSchedules ? 1 : 0);
        dest.writeInt(color);
        dest.writeInt(textColor);

        // writeString accepts null, so names and the URL that were never set come back as null
        // after the round trip.
        dest.writeString(location);
        dest.writeString(longName);
        dest.writeString(shortName);
        dest.writeString(name);
        dest.writeString(timezone);
        dest.writeString(url);

        // writeParcelable also accepts null, so an Agency made with the no-arg constructor can
        // still be parcelled. The box is written after the center point, and readFromParcel reads
        // them back in that order.
        dest.writeParcelable(boundingBoxPtOne, 0);
        dest.writeParcelable(boundingBoxPtTwo, 0);
        dest.writeParcelable(centerPosition, 0);
        dest.writeParcelable(boundingBox, 0);
    }

    /**
     * Public, so an existing instance can be refilled from a Parcel. It overwrites every field in
     * the order writeToParcel wrote them.
     */
    public void readFromParcel(Parcel source) {
        agencyId = source.readInt();
        timezoneOffset = source.readInt();
        hasArrivalPredictions = source.readInt() > 0;
        hasNotifications = source.readInt() > 0;
        hasSchedules = source.readInt() > 0;
        color = source.readInt();
        textColor = source.readInt();

        location = source.readString();
        longName = source.readString();
        shortName = source.readString();
        name = source.readString();
        timezone = source.readString();
        url = source.readString();

        // The LatLng and LatLngBounds class loaders are passed so readParcelable can find the Maps
        // classes' creators when it rebuilds these values.
        boundingBoxPtOne = source.readParcelable(LatLng.class.getClassLoader());
        boundingBoxPtTwo = source.readParcelable(LatLng.class.getClassLoader());
        centerPosition = source.readParcelable(LatLng.class.getClassLoader());
        boundingBox = source.readParcelable(LatLngBounds.class.getClassLoader());
    }
}
