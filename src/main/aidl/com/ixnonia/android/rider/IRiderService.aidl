package com.ixnonia.android.rider;

import com.ixnonia.android.rider.ILocationUpdateListener;
import com.ixnonia.android.rider.model.AgencyIdentifier;
import com.ixnonia.android.rider.model.UserLocation;

// RiderService as bound by RiderServiceHelper.
interface IRiderService {
    boolean isServiceReady();
    void refreshService();
    List<AgencyIdentifier> getPreferredAgencies();
    List<AgencyIdentifier> getNearestAgencies();
    UserLocation getLastKnownPosition();
    boolean isWaitingForGPS();
    void subscribeToLocationUpdates(ILocationUpdateListener client);
    void unSubscribeToLocationUpdates();
}
