package com.ixnonia.android.rider.util;

import android.view.View;

import javax.inject.Inject;

/**
 * Measures views without any size limit from a parent.
 */
public class ViewUtil {

    @Inject
    public ViewUtil() {}

    /**
     * Gets the measured height of the provided view with an 'unspecified' measure spec.
     */
    public int getUnspecifiedMeasuredHeight(View view) {
        // Measuring changes the view's stored measured size, so a later layout pass may see these
        // values until it measures again.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    /**
     * Gets the measured width of the provided view with an 'unspecified' measure spec.
     */
    public int getUnspecifiedMeasuredWidth(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }
}
