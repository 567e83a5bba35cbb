/*
 * Carries one transit agency row (a name, a location, a slug string and a selected flag) and
 * parcels it for Android. The parcel layout does not follow the field or constructor order: the
 * three strings come first and the flag comes last as an int. writeToParcel and readFromParcel
 * must keep that same sequence.
 */
package com.ixnonia.android.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransitChooserAdapterItem implements Parcelable {
    protected String agencyName;
    protected String agencyLocation;
    protected boolean isSelected;
    protected String agencySlug;

    /**
     * Leaves all three strings null and the flag false.
     */
    public TransitChooserAdapterItem() {
    }

    public TransitChooserAdapterItem(String agencyName,
                                     String agencyLocation,
                                     boolean isSelected,
                                     String agencySlug) {
        this.agencyName = agencyName;
        this.agencyLocation = agencyLocation;
        this.isSelected = isSelected;
        this.agencySlug = agencySlug;
    }

    private TransitChooserAdapterItem(Parcel in) {
        readFromParcel(in);
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getAgencyLocation() {
        return agencyLocation;
    }

    public void setAgencyLocation(String agencyLocation) {
        this.agencyLocation = agencyLocation;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getAgencySlug() {
        return agencySlug;
    }

    public void setAgencySlug(String agencySlug) {
        this.agencySlug = agencySlug;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(agencyName);
        out.writeString(agencyLocation);
        out.writeString(agencySlug);
        // The flag travels as an int: true is written as 1 and false as 0.
        out.writeInt(isSelected ? 1 : 0);
    }

    public void readFromParcel(Parcel in) {
        agencyName = in.readString();
        agencyLocation = in.readString();
        agencySlug = in.readString();
        // Any positive int reads as true, so 1 gives true and 0 gives false.
        isSelected = in.readInt() > 0;
    }

    /**
     * createFromParcel builds the item through the private Parcel constructor; newArray returns an
     * array of nulls.
     */
    public static final Creator<TransitChooserAdapterItem> CREATOR =
            new Creator<TransitChooserAdapterItem>() {
                public TransitChooserAdapterItem createFromParcel(Parcel in) {
                    return new TransitChooserAdapterItem(in);
                }

                public TransitChooserAdapterItem[] newArray(int size) {
                    return new TransitChooserAdapterItem[size];
                }
            };
}
