package com.ixnonia.android.rider.ondemand;

import com.ixnonia.android.rider.ui.view.MapView;

import javax.inject.Inject;

/**
 * Passes the on-demand status of the preferred agencies to MapView.
 */
public class OnDemandPresenter {

    private final MapView mapView;

    @Inject
    public OnDemandPresenter(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * The app has no on-demand feed, so no agency offers the service and the toggle stays hidden.
     */
    public void refresh() {
        // The call keeps no state and always sets the same value, so repeated calls are harmless.
        mapView.setOnDemandStatus(OnDemandStatus.NotAvailable);
    }
}
