/*
 * Links a route id to a segment id with an order number and a direction value, read from a
 * database row or passed through a Parcel. All four fields are plain ints that stay 0 when their
 * column is missing.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class RouteSegment implements Parcelable {

    protected int routeId;

    protected int segmentId;

    /**
     * Filled from the order_num column.
     */
    protected int order;

    protected int direction;

    public RouteSegment() {

    }

    /**
     * The cursor must already sit on a row; each field is read only when its column exists and
     * otherwise stays 0.
     */
    public RouteSegment(Cursor data) {
        if (data.getColumnIndex("route_id") >= 0) {
            this.routeId = data.getInt(data.getColumnIndex("route_id"));
        }

        if (data.getColumnIndex("segment_id") >= 0) {
            this.segmentId = data.getInt(data.getColumnIndex("segment_id"));
        }

        if (data.getColumnIndex("order_num") >= 0) {
            this.order = data.getInt(data.getColumnIndex("order_num"));
        }

        if (data.getColumnIndex("direction") >= 0) {
            this.direction = data.getInt(data.getColumnIndex("direction"));
        }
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    private RouteSegment(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Four ints in a fixed order, which readFromParcel reads back the same way.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(routeId);
        out.writeInt(segmentId);
        out.writeInt(order);
        out.writeInt(direction);
    }

    public void readFromParcel(Parcel in) {
        routeId = in.readInt();
        segmentId = in.readInt();
        order = in.readInt();
        direction = in.readInt();
    }

    /**
     * Recreates instances through the private Parcel constructor.
     */
    public static final Creator<RouteSegment> CREATOR
            = new Creator<RouteSegment>() {
        public RouteSegment createFromParcel(Parcel in) {
            return new RouteSegment(in);
        }

        public RouteSegment[] newArray(int size) {
            return new RouteSegment[size];
        }
    };
}
