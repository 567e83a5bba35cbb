/*
 * Callbacks through which UberModel reports ride status changes, confirmed button presses, token
 * results, account info and cancel failures to its host.
 */
package com.ixnonia.android.rider.uber;

import com.ixnonia.android.rider.clownfish.tripplanner.details.TripLegItem;
import com.ixnonia.android.rider.uber.account.Account;

public interface UberModelListener {
    void onRideStatusChanged();
    void confirmButtonPress(TripLegItem tripLegItem);
    void onAuthTokenGranted();
    void onAuthTokenFailure();
    void onAccount(Account account);
    void onCancelFailure();
}
