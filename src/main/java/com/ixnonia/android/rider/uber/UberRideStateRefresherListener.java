/*
 * Callbacks the ride refresher uses to report a refreshed state, a failed refresh, or an error to
 * show.
 */
package com.ixnonia.android.rider.uber;

import android.view.View;

public interface UberRideStateRefresherListener {
    void onRideStateRefresh();
    void onRideRefreshFailure();
    void onShowError(String message, String actionText, View.OnClickListener clickListener);
}
