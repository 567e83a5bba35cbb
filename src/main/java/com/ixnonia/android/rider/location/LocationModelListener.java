/*
 * Receives each UserLocation that LocationModel builds from a provider update while subscribed.
 */
package com.ixnonia.android.rider.location;

import com.ixnonia.android.rider.model.UserLocation;

public interface LocationModelListener {

    void onLocation(UserLocation userLocation);

}
