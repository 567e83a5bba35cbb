package com.ixnonia.android.transmap.model;

import com.google.android.gms.maps.model.LatLng;
import com.ixnonia.android.transdata.model.Mappable;

/**
 * A container for all the information pertaining to a selected map item to pass across fragments
 * rather than a bundle
 */
public class SelectedMapItem implements Mappable {

    //Types
    public static final int MARKER_TYPE_USER = 0;
    /**
     * Type codes are kept by the caller; the constructor does not check that the value is one of
     * these.
     */
    public static final int MARKER_TYPE_VEHICLE = 1;
    public static final int MARKER_TYPE_STOP = 2;

    /**
     * The Id of the map item
     */
    protected final String itemId;
    /**
     * The type of the map item
     */
    protected final int type;
    /**
     * The Mappable data associated with the map item
     */
    protected final Mappable data;

    //end fields


    /**
     * Base constructor for a selected map item
     * @param itemId The Id of the map item
     * @param type The type of the map item
     * @param data The Mappable data associated with the map item
     */
    public SelectedMapItem(String itemId, int type, Mappable data){
        this.itemId = itemId;
        this.type = type;
        this.data = data;
    }

    /**
     * Returns the item id of this selected map item
     * @return The item id of the map item
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * Gets the data associated with this selected map item
     * @return The data associated with this map item
     */
    public Mappable getData() {
        return data;
    }

    /**
     * Returns the marker type of this selected map item
     * @return The marker type of the map item
     */
    public int getType() {
        return type;
    }

    @Override
    public LatLng getLocation() {
        // Delegates to the wrapped data, so data must be non-null.
        return data.getLocation();
    }
}
