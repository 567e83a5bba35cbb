/*
 * Holds one announcement's id, agency name, title, display date text, numeric date-time and read
 * and urgent flags, and passes them through a Parcel. writeToParcel and readFromParcel share one
 * field order, and both booleans are stored as ints. In the parcel, urgent comes before read even
 * though the fields are declared in the other order, so both methods must keep that order.
 */
package com.ixnonia.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AnnouncementAdapterItem implements Parcelable {

	protected int	announcementId;
	protected String	agencyName;
	protected String	title;
	protected String	date;
	protected long		dateTime;
	protected boolean isRead;
	protected boolean isUrgent;

	/**
	 * dateTime is a boxed Long that is unboxed when assigned, so passing null throws a
	 * NullPointerException.
	 */
	public AnnouncementAdapterItem(int announcementId, String agencyName, String title,
			String date, Long dateTime, boolean isRead, boolean isUrgent) {
		this.announcementId = announcementId;
		this.agencyName = agencyName;
		this.title = title;
		this.date = date;
		this.dateTime = dateTime;
		this.isRead = isRead;
		this.isUrgent = isUrgent;
	}

	/**
	 * Leaves the strings null, the id and dateTime 0, and both flags false, for filling in through
	 * the setters.
	 */
	public AnnouncementAdapterItem() {
	}

	private AnnouncementAdapterItem(Parcel in) {
		readFromParcel(in);
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isUrgent() {
		return isUrgent;
	}

	public void setUrgent(boolean isUrgent) {
		this.isUrgent = isUrgent;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public int getAnnouncementId() {
		return announcementId;
	}

	public void setAnnouncementId(int announcementId) {
		this.announcementId = announcementId;
	}

	public static final Parcelable.Creator<AnnouncementAdapterItem> CREATOR = new Parcelable.Creator<AnnouncementAdapterItem>() {
		@Override
		public AnnouncementAdapterItem createFromParcel(Parcel in) {
			return new AnnouncementAdapterItem(in);
		}

		@Override
		public AnnouncementAdapterItem[] newArray(int size) {
			return new AnnouncementAdapterItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(announcementId);
		out.writeString(agencyName);
		out.writeString(title);
		out.writeString(date);
		// Each flag is written as 1 or 0; readFromParcel turns any positive int back into true.
		out.writeInt(isUrgent ? 1 : 0);
		out.writeInt(isRead ? 1 : 0);
		// dateTime is written last, after the two flags, and readFromParcel reads it in the same
		// final position.
		out.writeLong(dateTime);
	}

	public void readFromParcel(Parcel in) {
		announcementId = in.readInt();
		agencyName = in.readString();
		title = in.readString();
		date = in.readString();
		// urgent is read before read, mirroring writeToParcel; swapping these two lines would
		// quietly exchange the flags.
		isUrgent = in.readInt() > 0;
		isRead = in.readInt() > 0;
		dateTime = in.readLong();
	}
}
