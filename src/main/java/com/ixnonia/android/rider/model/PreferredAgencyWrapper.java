/*
 * Wraps a PreferredAgency so it can travel through a Parcel as a nested parcelable. The wrapper
 * only holds the reference and writes or reads that one value.
 */
package com.ixnonia.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnonia.android.transdata.model.PreferredAgency;

public class PreferredAgencyWrapper implements Parcelable {

	protected PreferredAgency mAgency;

	/**
	 * Leaves the agency null; writeToParcel then writes a null parcelable, and reading it back
	 * gives null.
	 */
	public PreferredAgencyWrapper() {

	}

	public PreferredAgencyWrapper(PreferredAgency agency) {
		mAgency = agency;
	}

	private PreferredAgencyWrapper(Parcel in) {
		readFromParcel(in);
	}

	public PreferredAgency getAgency() {
		return mAgency;
	}

	public void setAgency(PreferredAgency agency) {
		this.mAgency = agency;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(mAgency, 0);
	}

	public void readFromParcel(Parcel in) {
		// The PreferredAgency class loader lets readParcelable find the class named in the parcel;
		// without it the lookup can fail to resolve the class.
		mAgency = in.readParcelable(PreferredAgency.class.getClassLoader());
	}

	public static final Parcelable.Creator<PreferredAgencyWrapper> CREATOR = new Parcelable.Creator<PreferredAgencyWrapper>() {
		@Override
		public PreferredAgencyWrapper createFromParcel(Parcel in) {
			return new PreferredAgencyWrapper(in);
		}

		@Override
		public PreferredAgencyWrapper[] newArray(int size) {
			return new PreferredAgencyWrapper[size];
		}
	};
}
