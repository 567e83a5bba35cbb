/*
 * Stores a tag string for a URL, with a row id and a timestamp. It is loaded from a cursor, built
 * with setters, or passed in a Parcel. toContentValues turns it back into a row for writing, but
 * only when both url and tag are set.
 */
package com.ixnonia.android.transdata.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ETag implements Parcelable {
    /**
     * Android calls this creator to rebuild ETag objects and arrays from a Parcel through the
     * private constructor.
     */
    public static final Parcelable.Creator<ETag> CREATOR = new Parcelable.Creator<ETag>() {

        @Override
        public ETag createFromParcel(Parcel source) {
            return new ETag(source);
        }

        @Override
        public ETag[] newArray(int size) {
            return new ETag[size];
        }
    };
    private static final String TAG = ETag.class.getSimpleName();

    int rowId;
    String url;
    String tag;
    long timestamp;

    public ETag() {
    }

    public ETag(Cursor eTagCursor) {
        if (eTagCursor.getColumnIndex("_id") >= 0)
            this.rowId = eTagCursor.getInt(eTagCursor.getColumnIndex("_id"));

        if (eTagCursor.getColumnIndex("url") >= 0)
            this.url = eTagCursor.getString(eTagCursor.getColumnIndex("url"));

        if (eTagCursor.getColumnIndex("tag") >= 0)
            this.tag = eTagCursor.getString(eTagCursor.getColumnIndex("tag"));

        if (eTagCursor.getColumnIndex("timestamp") >= 0)
            this.timestamp = eTagCursor.getLong(eTagCursor.getColumnIndex("timestamp"));
    }

    /**
     * Returns null rather than a partial row when url or tag is missing, so callers must check the
     * result. _id is left out, so only url, tag and timestamp are put. For example, url set and
     * tag null gives null, while both set with timestamp 0 gives three entries with timestamp 0.
     */
    public ContentValues toContentValues() {
        if (url == null || tag == null)
            return null;

        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("tag", tag);
        values.put("timestamp", timestamp);
        return values;
    }

    @Override
    public String toString() {
        // Shows only the tag; url, row id and timestamp are left out.
        return "ETag{" + "tag='" + tag + '\'' + '}';
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /* Parcelable Methods */
    private ETag(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel reads these four values back in exactly this order and with these types.
        dest.writeInt(rowId);
        dest.writeString(url);
        dest.writeString(tag);
        dest.writeLong(timestamp);
    }

    public void readFromParcel(Parcel source) {
        this.rowId = source.readInt();
        this.url = source.readString();
        this.tag = source.readString();
        this.timestamp = source.readLong();
    }
}
