/*
 * Declares one method that returns a map position as a LatLng.
 */
package com.ixnonia.android.transdata.model;

import com.google.android.gms.maps.model.LatLng;

public interface Mappable {
    LatLng getLocation();
}
