package com.ixnonia.android.rider.uber;

/**
 * Implementations are called on the main thread.
 */
public interface UberArrivalPredictionRefresherListener {
    /**
     * Called when one or more arrival predictions have been updated on {@link UberArrivalPredictionRefresher}
     */
    void onUpdate();
}
