/*
 * Carries one announcement row between a database cursor, setters and Parcels: title, HTML body,
 * date string, agency name and urgent, read, content and notified flags. The cursor constructor
 * copies only the columns the cursor contains and leaves the rest at their defaults. writeToParcel
 * and readFromParcel share one positional field order that must stay identical in both.
 */
package com.ixnonia.android.transdata.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Announcement implements Parcelable {
    /**
     * Android calls this creator to rebuild Announcement objects and arrays from a Parcel through
     * the private constructor.
     */
    public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {

        @Override
        public Announcement createFromParcel(Parcel source) {
            return new Announcement(source);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };
    private static final String TAG = Announcement.class.getSimpleName();
    protected int announcementId;
    protected String agencyName;
    protected String date;
    protected boolean hasContent;
    protected String htmlContent;
    protected String title;
    protected boolean urgent;
    protected boolean isRead;
    protected boolean isNotifed;

    /**
     * All fields start at defaults: id 0, strings null and every flag false.
     */
    public Announcement() {

    }

    /**
     * Column names differ from field names in places: html fills htmlContent and is_notified fills
     * isNotifed. Any column that getColumnIndex reports as -1 leaves its field untouched.
     */
    public Announcement(Cursor announcementCursor) {
        if (announcementCursor.getColumnIndex("announcement_id") >= 0)
            this.announcementId = announcementCursor.getInt(announcementCursor.getColumnIndex("announcement_id"));

        if (announcementCursor.getColumnIndex("agency_name") >= 0)
            this.agencyName = announcementCursor.getString(announcementCursor.getColumnIndex("agency_name"));

        if (announcementCursor.getColumnIndex("date") >= 0)
            this.date = announcementCursor.getString(announcementCursor.getColumnIndex("date"));

        // Integer flags become true only above 0, so has_content 1 gives true and 0 gives false.
        // The same rule holds for urgent, is_read and is_notified below.
        if (announcementCursor.getColumnIndex("has_content") >= 0)
            this.hasContent = announcementCursor.getInt(announcementCursor.getColumnIndex("has_content")) > 0;

        if (announcementCursor.getColumnIndex("html") >= 0)
            this.htmlContent = announcementCursor.getString(announcementCursor.getColumnIndex("html"));

        if (announcementCursor.getColumnIndex("title") >= 0)
            this.title = announcementCursor.getString(announcementCursor.getColumnIndex("title"));

        if (announcementCursor.getColumnIndex("urgent") >= 0)
            this.urgent = announcementCursor.getInt(announcementCursor.getColumnIndex("urgent")) > 0;

        if (announcementCursor.getColumnIndex("is_read") >= 0)
            this.isRead = announcementCursor.getInt(announcementCursor.getColumnIndex("is_read")) > 0;

        if (announcementCursor.getColumnIndex("is_notified") >= 0)
            this.isNotifed = announcementCursor.getInt(announcementCursor.getColumnIndex("is_notified")) > 0;
    }

    public int getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(int announcementId) {
        this.announcementId = announcementId;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isHasContent() {
        return hasContent;
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    /**
     * The method and the field share the name isRead, which Java allows because methods and fields
     * are resolved separately.
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isNotifed() {
        return isNotifed;
    }

    public void setIsNotifed(boolean isNotifed) {
        this.isNotifed = isNotifed;
    }

    /* Parcelable Methods */
    private Announcement(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings alternate here, so readFromParcel must call readInt or readString at
        // each matching position. A type or order mismatch reads wrong values from that point on.
        dest.writeInt(announcementId);
        dest.writeString(agencyName);
        dest.writeString(date);
        // Flags are written as 1 or 0, and readFromParcel turns any value above 0 back into true.
        dest.writeInt(hasContent ? 1 : 0);
        dest.writeString(htmlContent);
        dest.writeString(title);
        dest.writeInt(urgent ? 1 : 0);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(isNotifed ? 1 : 0);
    }

    /**
     * Public, so it can refill an existing instance. It overwrites every field in the order
     * writeToParcel wrote them.
     */
    public void readFromParcel(Parcel source) {
        announcementId = source.readInt();
        agencyName = source.readString();
        date = source.readString();
        hasContent = source.readInt() > 0;
        htmlContent = source.readString();
        title = source.readString();
        urgent = source.readInt() > 0;
        isRead = source.readInt() > 0;
        isNotifed = source.readInt() > 0;
    }
}
