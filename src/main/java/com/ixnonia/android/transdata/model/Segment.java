/*
 * Holds one polyline segment: its id, a levels string and an encoded points string from the
 * database, plus a list of LatLng points that callers fill through setDecodedPoints or through the
 * list that getDecodedPoints returns. The Cursor never supplies decoded points, so a segment read
 * from the database starts with an empty list. Every constructor calls init first, so the list
 * exists before readFromParcel appends to it. The parcel form carries the strings and the decoded
 * points as a LatLng array.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Segment implements Parcelable {

    protected int segmentId;

    protected String levels;

    protected String encodedPoints;

    /**
     * Never filled from the Cursor; getDecodedPoints returns this same list, so changes made
     * through it show up here.
     */
    protected List<LatLng> decodedPoints;

    public Segment() {
        init();
    }


    public Segment(Cursor data) {
        init();

        if (data.getColumnIndex("segment_id") >= 0) {
            this.segmentId = data.getInt(data.getColumnIndex("segment_id"));
        }

        if (data.getColumnIndex("levels") >= 0) {
            this.levels = data.getString(data.getColumnIndex("levels"));
        }

        if (data.getColumnIndex("points") >= 0) {
            this.encodedPoints = data.getString(data.getColumnIndex("points"));
        }

    }

    /**
     * Replaces the point list with a new empty one; it must run before readFromParcel, which only
     * appends.
     */
    protected void init() {
        decodedPoints = new ArrayList<LatLng>();
    }

    public int getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(int segmentID) {
        this.segmentId = segmentID;
    }

    public String getLevels() {
        return levels;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public String getEncodedPoints() {
        return encodedPoints;
    }

    public void setEncodedPoints(String encodedPoints) {
        this.encodedPoints = encodedPoints;
    }

    public List<LatLng> getDecodedPoints() {
        return this.decodedPoints;
    }

    public void setDecodedPoints(List<LatLng> decodedPoints) {
        this.decodedPoints = decodedPoints;
    }

    private Segment(Parcel in) {
        init();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(segmentId);
        out.writeString(levels);
        out.writeString(encodedPoints);

        // Always written, even when empty, so readFromParcel stays in step
        final int pointCount = decodedPoints.size();
        // The points are copied into an array because writeParcelableArray takes an array, not a
        // List.
        LatLng[] decodedPointsStorage = new LatLng[pointCount];
        for (int i = 0; i < pointCount; ++i) {
            decodedPointsStorage[i] = decodedPoints.get(i);
        }
        out.writeParcelableArray(decodedPointsStorage, 0);
    }

    /**
     * Points are appended to whatever the list already holds, so a segment with 3 points that
     * reads 2 more ends with 5; a null array adds nothing.
     */
    public void readFromParcel(Parcel in) {
        segmentId = in.readInt();
        levels = in.readString();
        encodedPoints = in.readString();

        Parcelable[] decodedPointsStorage = in.readParcelableArray(LatLng.class.getClassLoader());
        if (decodedPointsStorage != null) {
            final int pointCount = decodedPointsStorage.length;
            for (int i = 0; i < pointCount; ++i) {
                decodedPoints.add(decodedPoints.size(), (LatLng) decodedPointsStorage[i]);
            }
        }
    }

    public static final Creator<Segment> CREATOR
            = new Creator<Segment>() {
        public Segment createFromParcel(Parcel in) {
            return new Segment(in);
        }

        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };

}
