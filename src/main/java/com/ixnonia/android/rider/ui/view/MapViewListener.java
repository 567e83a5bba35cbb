/*
 * Callbacks that MapView fires when its on-demand or clownfish toggle is tapped.
 */
package com.ixnonia.android.rider.ui.view;

public interface MapViewListener {
    void onDemandPressed();
    void onClownfishPressed();
}
