/*
 * Connects ClownfishModel and MapView in both directions. Status changes from the model go to the
 * map view, and a clownfish press on the map view launches the trip planner through the model.
 * Building a presenter replaces the model's listener, and refresh only forwards to the model.
 */
package com.ixnonia.android.rider.clownfish;

import com.ixnonia.android.rider.ui.view.MapView;
import com.ixnonia.android.rider.ui.view.MapViewListener;

import javax.inject.Inject;

public class ClownfishPresenter {

    private ClownfishModel model;

    @Inject
    ClownfishPresenter(
        ClownfishModel model,
        final MapView mapView
    ) {
        this.model = model;

        // Listen to model updates and pass to MapView
        model.setListener(new ClownfishListener() {
            @Override
            public void onStatusChanged(ClownfishStatus status, boolean firstRunWithClownfish) {
                // Passes the first-run flag through, so the map view decides what to show for the
                // showcase.
                mapView.setClownfishStatus(status, firstRunWithClownfish);
            }
        });

        // Listen to MapView updates and pass to the model
        mapView.addListener(new MapViewListener() {
            @Override
            public void onDemandPressed() {
            }

            @Override
            public void onClownfishPressed() {
                model.launchClownfish();
            }


        });
    }

    public void refresh() {
        model.refresh();
    }
}
