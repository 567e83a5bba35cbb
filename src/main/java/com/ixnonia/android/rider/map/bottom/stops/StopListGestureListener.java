package com.ixnonia.android.rider.map.bottom.stops;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixnonia.android.rider.ui.activity.LegacyBaseActivity;
import com.ixnonia.android.rider.ui.activity.MapActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Gestures on the bottom drawer: a downward fling hides the stop info. Like the other drawer
 * listeners, the LegacyBaseActivity binding has to be a MapActivity.
 */
@Singleton
public class StopListGestureListener extends GestureDetector.SimpleOnGestureListener {

    private MapActivity mapActivity;

    @Inject
    public StopListGestureListener(LegacyBaseActivity activity) {
        // The cast runs at construction, so a LegacyBaseActivity binding that is not a MapActivity
        // fails here rather than on the first fling.
        mapActivity = (MapActivity) activity;
    }

    /**
     * Claims the gesture on touch down; otherwise the detector never sees the fling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Mostly vertical and downward
        if (velocityY > 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
            mapActivity.hideStopInfo();
            return true;
        }
        return false;
    }
}
