package com.ixnonia.android.transmap.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.ixnonia.android.transdata.model.Mappable;
import com.ixnonia.android.transdata.model.Vehicle;

/**
 * A class representing a MapVehicle to be displayed on the transit map
 * This class wraps a Vehicle and adds a color, type, Uri to a local thumbnail icon resource
 * and also is aware of whether it is the current selected item on the transit map.
 */
public class MapVehicle implements Parcelable, Mappable {

    /**
     * The Vehicle associated with this MapVehicle
     */
    protected Vehicle vehicle = null;

    /**
     * The color of the Vehicle
     */
    protected String color;

    /**
     * A Uri pointing to the location of a locally stored marker icon thumbnail for representing the
     * vehicle on the map
     */
    protected Uri bitmapUri;

    /**
     * A String describing the type of vehicle
     */
    protected String type = "Bus";

    /**
     * The name of the route this vehicle represents
     */
    protected String routeName;

    /**
     * The identifier of the route this vehicle is apart of
     */
    protected int routeId;

    /**
     * Boolean that says whether this MapVehicle is the selected marker on the map or not
     */
    protected boolean isSelected = false;

    /**
     * Parcelable CREATOR required for the Parcelable interface
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MapVehicle> CREATOR
            = new Parcelable.Creator<MapVehicle>() {
        public MapVehicle createFromParcel(Parcel in) {
            return new MapVehicle(in);
        }

        public MapVehicle[] newArray(int size) {
            return new MapVehicle[size];
        }
    };


    //end fields

    /**
     * Blank constructor
     */
    public MapVehicle() {
    }


    private MapVehicle(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Constructor with Vehicle and color
     * @param vehicle The vehicle object to reference
     * @param color The color string of the map vehicle
     */
    public MapVehicle(Vehicle vehicle, String color) {
        this.vehicle = vehicle;
        this.color = color;
    }

    /**
     * Full constructor
     * @param vehicle The vehicle object to reference
     * @param color The color string of the map vehicle
     * @param routeName The name of the route this map vehicle belongs to
     * @param isSelected Whether or not this map vehicle is the selected item on the map
     */
    public MapVehicle(Vehicle vehicle, String color, String routeName, boolean isSelected) {
        this.vehicle = vehicle;
        this.color = color;
        this.isSelected = isSelected;
        this.routeName = routeName;

    }

    /**
     * Full constructor without a route name.
     *
     * @param vehicle    vehicle object to reference
     * @param color      color string of this map vehicle
     * @param isSelected whether or not this vehicle is the selected item on the map
     */
    public MapVehicle(Vehicle vehicle, String color, boolean isSelected) {
        this.vehicle = vehicle;
        this.color = color;
        this.isSelected = isSelected;
    }

    /**
     * Getter for the vehicle
     * @return The vehicle encapsulated in this map vehicle
     */
    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * Setter for the vehicle
     * @param vehicle The vehicle to encapsulate in this map vehicle
     */
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * The color of this map vehicle
     * @return The string representing the color of this map vehicle
     */
    public String getColor() {
        return color;
    }

    /**
     * Sets the color of this map vehicle
     * @param color The color of this map vehicle
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Getter for the map vehicle marker thumbnail Uri
     * @return Local Uri pointing to the bitmap for this marker
     */
    public Uri getBitmapUri() {
        return bitmapUri;
    }

    /**
     * Sets the marker thumbnail Uri
     * @param bitmapUri Uri pointing to it's bitmap file on disk
     */
    public void setBitmapUri(Uri bitmapUri) {
        this.bitmapUri = bitmapUri;
    }

    /**
     * Determines if this map vehicle is the current selected item on the transit map
     * @return True if this map vehicle is the selected, false otherwise
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Sets the current map vehicle as the selected item on the transit map
     * @param isSelected If the map vehicle is the current selected map item
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Gets the name of  the route the vehicle is on.
     *
     * @return String representing the route name
     */
    public String getRouteName() {
        return routeName;
    }

    /**
     * Sets the name of the route this map vehicle
     *
     * @param routeName Name to set for the route
     */
    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     * Method for retrieving the vehicle type
     * @return The type of the vehicle
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type of this MapVehicle
     * @param type The type of the vehicle being set
     */
    public void setType(String type) {
        // A null type resets to the field default "Bus" instead of being stored as null.
        if (type == null) {
            this.type = "Bus";
        }
        else {
            // Underscores become spaces and the ends are trimmed, so "light_rail" becomes "light
            // rail" and then "Light rail".
            this.type = type.replace("_", " ").trim();
            // Strings of one character or none are left unchanged, so "b" stays lower case.
            if (this.type.length() > 1) {
                this.type = Character.toUpperCase(this.type.charAt(0)) + this.type.substring(1);
            }
        }
    }

    /**
     * Returns a String representation of the vehicle including the type of vehicle, its call name,
     * how full it is, and how many cars it has.
     *
     * @return Description in the form of "(Type) (Call Name) (% full) (car count)"
     */
    public String getVehicleDescription() {
        // Needs a non-null vehicle; every getter call below dereferences it.
        int carCount = getVehicle().getCarCount();
        String vehicleDescription = getType() + " " + getVehicle().getCallName() + " ";
        // A load of 1.0 or more is capped at "(100% full)", so 1.3 never shows as 130%.
        if (getVehicle().getLoad() >= 1.0f) {
            vehicleDescription += "(100% full)";
        }
        else if (getVehicle().getLoad() > 0.0f) {
            // A load of 0.456 shows as "(46% full)"; a load of zero or below adds no load text.
            vehicleDescription += "(" + String.format("%.0f", getVehicle().getLoad() * 100) + "% full)";
        }

        // A space is always appended, so the result ends in a trailing space when there are no
        // cars.
        vehicleDescription += " " + (carCount > 0 ? "(" + String.format("%d", carCount) + " cars)" : "");
        return vehicleDescription;
    }
    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return Bitmask indicating the set of special object types marshaled by the Parcelable
     */
    @Override
    public int describeContents() {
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
        // The write order is color, selection, route name, type, route id, vehicle, bitmap Uri,
        // and readFromParcel must read in the same order.
        out.writeString(color);
        out.writeInt(isSelected ? 1 : 0);
        out.writeString(routeName);
        out.writeString(type);
        out.writeInt(routeId);
        out.writeParcelable(vehicle, 0);
        out.writeParcelable(bitmapUri, 0);
    }

    /**
     * Reads the values of the MapVehicle from a parcel
     * @param in The parcel to read the MapVehicle from
     */
    public void readFromParcel(Parcel in) {
        color = in.readString();
        // Only a positive int restores isSelected as true.
        isSelected = (in.readInt() > 0) ? true : false;
        routeName = in.readString();
        type = in.readString();
        routeId = in.readInt();
        // The Vehicle class loader is passed so the nested Parcelable can be rebuilt; a null
        // vehicle reads back as null.
        vehicle = in.readParcelable(Vehicle.class.getClassLoader());
        bitmapUri = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Getter for the location of the vehicle
     * @return The current position of the vehicle, or null if there is no vehicle
     */
    @Override
    public LatLng getLocation(){
        // Without a vehicle this returns null, which distance comparators then receive as a
        // location.
        return vehicle != null ? vehicle.getPosition() : null;
    }

    /**
     * The identifier of the route this vehicle is a part of.
     *
     * @return integer representing the route
     */
    public int getRouteId() {
        return routeId;
    }

    /**
     * Sets the route identifier of this map vehicle
     */
    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }
    //end general getters/setters
}
