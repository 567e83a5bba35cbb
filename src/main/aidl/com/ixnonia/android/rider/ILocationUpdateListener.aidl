package com.ixnonia.android.rider;

import com.ixnonia.android.rider.model.UserLocation;

// Told of each new position through the location subscription of RiderService.
interface ILocationUpdateListener {
    void locationUpdated(in UserLocation location);
}
