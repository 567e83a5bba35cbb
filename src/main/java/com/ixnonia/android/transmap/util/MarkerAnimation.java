package com.ixnonia.android.transmap.util;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixnonia.android.transdata.model.Vehicle;
import com.ixnonia.android.transmap.model.LatLngInterpolator;

/**
 * Moves markers smoothly to their new positions.
 */
public class MarkerAnimation {

    /**
     * Shorter than the 5 s between vehicle updates, so one move ends before the next starts.
     */
    public static final int VEHICLE_ANIMATION_DURATION_MS = 3000;

    private MarkerAnimation() {
    }

    /**
     * Turns the marker to the vehicle's heading and moves it to the vehicle's position. The
     * listener is always told when it is over: if there is no marker to move, it is told at once
     * that the animation was cancelled.
     */
    public static void animateVehicleMarker(final Marker marker, Vehicle vehicle,
            final LatLngInterpolator interpolator, Animator.AnimatorListener listener) {

        // A missing marker, vehicle or position ends here and leaves the marker where it is.
        LatLng start = marker != null ? marker.getPosition() : null;
        LatLng end = vehicle != null ? vehicle.getPosition() : null;

        if (start == null || end == null) {
            if (listener != null) {
                // A fresh, never-started animator is passed as the source because there is none;
                // on this path onAnimationEnd is never called, only onAnimationCancel.
                listener.onAnimationCancel(new ValueAnimator());
            }
            return;
        }

        // Each frame's fraction goes to the given interpolator, so it alone decides the path
        // between the two points.
        ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng from, LatLng to) {
                return interpolator.interpolate(fraction, from, to);
            }
        }, start, end);
        animator.setDuration(VEHICLE_ANIMATION_DURATION_MS);

        if (listener != null) {
            animator.addListener(listener);
        }

        // Only the position is animated; the heading is applied once, at the start.
        marker.setRotation(vehicle.getHeading());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                marker.setPosition((LatLng) animation.getAnimatedValue());
            }
        });
        // Must run on a thread with a Looper, as ValueAnimator requires.
        animator.start();
    }
}
