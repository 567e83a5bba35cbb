package com.ixnonia.android.transmap.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.ixnonia.android.transdata.model.Mappable;

/**
 * A parcelable implementation of a class representing a user marker on the map
 */
public class MapUser implements Parcelable, Mappable {

    /**
     * Color of the user marker
     */
    protected String color;

    /**
     * A Uri pointing to a local file URL of the user's thumbnail icon
     */
    protected Uri bitmapUri;

    /**
     * Stores whether or not the user is the selected item in the transit map
     */
    protected boolean isSelected;

    /**
     * The user's position
     */
    protected LatLng position = null;

    /**
     * Parcelable CREATOR required for the Parcelable interface
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MapUser> CREATOR
            = new Parcelable.Creator<MapUser>() {
        public MapUser createFromParcel(Parcel in) {
            return new MapUser(in);
        }

        public MapUser[] newArray(int size) {
            return new MapUser[size];
        }
    };

    /**
     * Base constructor
     */
    public MapUser(){}

    /**
     * Private constructor for Parcel creation
     * @param in The parcel to create the MapUser from
     */
    private MapUser(Parcel in){
        // All fields are restored here, in the order writeToParcel wrote them.
        readFromParcel(in);
    }

    /**
     * Constructor that tracks an active user's location
     * @param position User's current location
     */
    public MapUser(LatLng position){
        // Color, bitmap Uri and selection keep their defaults: null, null and false.
        this.position = position;
    }

    /**
     * Constructor that tracks an active user's location
     * @param position User's current location
     * @param isSelected Whether the user is selected on the transit map
     */
    public MapUser(LatLng position, boolean isSelected){
        this.position = position;
        this.isSelected = isSelected;
    }

    /**
     * Getter for the user's position in LatLng
     * @return The user's position in LatLng
     */
    public LatLng getPosition() {
        return position;
    }

    /**
     * Setter for the user's position
     * @param position The position to set to the user
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Getter for the color-string of the user marker
     * @return The string of color of the user
     */
    public String getColor() {
        return color;
    }

    /**
     * Sets the color of the user marker
     * @param color Color to set
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Getter for the Uri of the thumbnail icon for the user
     * @return The Uri of the thumbnail icon for the user
     */
    public Uri getBitmapUri() {
        return bitmapUri;
    }

    /**
     * Sets the Uri of the thumbnail icon for the user
     * @param bitmapUri Uri to set for the user
     */
    public void setBitmapUri(Uri bitmapUri) {
        this.bitmapUri = bitmapUri;
    }

    /**
     * Returns if the user is currently the selected item on the transit map
     * @return True if the user is selected on the map, false otherwise
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Sets if the user is the current selected item on the transit map
     * @param isSelected Whether the user is selected on the transit map
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    //Mappable methods

    /**
     * Getter for the location of the user
     * @return The current position of the user
     */
    public LatLng getLocation(){
        // Mappable location is the same value as getPosition, so it is null until a position is
        // set.
        return getPosition();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return Bitmask indicating the set of special object types marshaled by the Parcelable
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     *
     * @param out The Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must match readFromParcel exactly; a Parcel has no names, so reordering
        // one side misreads every later field.
        out.writeString(color);
        // Booleans travel as 1 or 0; the reader treats any value above zero as true.
        out.writeInt(isSelected ? 1 : 0);
        // Null LatLng and Uri values can be written, so position and bitmapUri may come back null.
        out.writeParcelable(position, 0);
        out.writeParcelable(bitmapUri, 0);
    }

    /**
     * Reads the values of the MapUser from a parcel
     * @param in The parcel to read the MapUser from
     */
    public void readFromParcel(Parcel in) {
        color = in.readString();
        // Reads the int written for isSelected; 1 gives true and 0 gives false.
        isSelected = (in.readInt() > 0) ? true : false;
        // The LatLng class loader is passed so the nested Parcelable can be resolved on read.
        position = in.readParcelable(LatLng.class.getClassLoader());
        bitmapUri = in.readParcelable(Uri.class.getClassLoader());
    }

}
