/*
 * Holds one feedback message: its kind, agency name, sender email, text, send time and delivery
 * status. It moves between a cursor row, setters and a Parcel. type takes the TYPE_ constants and
 * status the STATUS_ constants. writeToParcel and readFromParcel share one positional field order.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Feedback implements Parcelable {
    /**
     * Android calls this creator to rebuild Feedback objects and arrays from a Parcel through the
     * private constructor.
     */
    public static final Parcelable.Creator<Feedback> CREATOR = new Parcelable.Creator<Feedback>() {

        @Override
        public Feedback createFromParcel(Parcel source) {
            return new Feedback(source);
        }

        @Override
        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };
    private static final String TAG = Feedback.class.getSimpleName();
    public static final int TYPE_AGENCY_FEEDBACK = 1;
    public static final int TYPE_APP_FEEDBACK = 2;
    /**
     * STATUS_UNSENT is 0, the int default. A Feedback made with the no-arg constructor, or read
     * from a cursor without a status column, therefore starts as unsent.
     */
    public static final int STATUS_UNSENT = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_ERROR = 2;
    int id;
    int type;
    String agencyName;
    String email;
    String message;
    long sentTimestamp;
    int status;

    public Feedback() {
    }

    /**
     * The _id column fills id, and the agency column fills agencyName. Any missing column leaves
     * its field at 0 or null.
     */
    public Feedback(Cursor feedbackCursor) {
        if (feedbackCursor.getColumnIndex("_id") >= 0)
            this.id = feedbackCursor.getInt(feedbackCursor.getColumnIndex("_id"));

        if (feedbackCursor.getColumnIndex("type") >= 0)
            this.type = feedbackCursor.getInt(feedbackCursor.getColumnIndex("type"));

        if (feedbackCursor.getColumnIndex("agency") >= 0)
            this.agencyName = feedbackCursor.getString(feedbackCursor.getColumnIndex("agency"));

        if (feedbackCursor.getColumnIndex("email") >= 0)
            this.email = feedbackCursor.getString(feedbackCursor.getColumnIndex("email"));

        if (feedbackCursor.getColumnIndex("message") >= 0)
            this.message = feedbackCursor.getString(feedbackCursor.getColumnIndex("message"));

        if (feedbackCursor.getColumnIndex("sent_timestamp") >= 0)
            this.sentTimestamp = feedbackCursor.getLong(feedbackCursor.getColumnIndex("sent_timestamp"));

        if (feedbackCursor.getColumnIndex("status") >= 0)
            this.status = feedbackCursor.getInt(feedbackCursor.getColumnIndex("status"));
    }

    public int getType() {
        return type;
    }

    /**
     * Takes any int; nothing here limits it to TYPE_AGENCY_FEEDBACK or TYPE_APP_FEEDBACK.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSentTimestamp() {
        return sentTimestamp;
    }

    public void setSentTimestamp(long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Takes any int; nothing here limits it to the three STATUS_ values.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    /* Parcelable Methods */
    private Feedback(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written first, then the other fields. readFromParcel must read them in this same
        // order, with readInt, readString or readLong at each matching position.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(agencyName);
        dest.writeString(email);
        dest.writeString(message);
        dest.writeLong(sentTimestamp);
        dest.writeInt(status);
    }

    /**
     * Public, so it can refill an existing instance. It overwrites all seven fields in the order
     * writeToParcel wrote them.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.type = source.readInt();
        this.agencyName = source.readString();
        this.email = source.readString();
        this.message = source.readString();
        this.sentTimestamp = source.readLong();
        this.status = source.readInt();
    }
}
