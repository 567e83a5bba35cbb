package com.ixnonia.android.rider.clownfish;

/**
 * Receives the trip planning status reported by ClownfishModel.
 */
public interface ClownfishListener {
    /**
     * Invoked whenever the Clownfish status is reported.
     *
     * @param status of tripplanning.
     */
    public void onStatusChanged(ClownfishStatus status, boolean firstRunWithClownfish);
}
