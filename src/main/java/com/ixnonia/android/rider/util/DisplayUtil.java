/*
 * A singleton over the injected application context that fetches the current DisplayMetrics on
 * every call. The values therefore follow the display's present size and density, and dp values
 * are converted with its density.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ixnonia.android.rider.modules.ForApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Screen size and dp to pixel conversion.
 */
@Singleton
public class DisplayUtil {

    private final Context context;

    @Inject
    public DisplayUtil(@ForApplication Context context) {
        this.context = context;
    }

    private DisplayMetrics getMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int pixelsFromDp(int dp) {
        // With density 2.0, 16 dp gives 32 px; with density 1.5, 15 dp gives 22.5, which
        // Math.round turns into 23.
        return Math.round(dp * getMetrics().density);
    }

    public int getScreenWidth() {
        // Width and height are raw pixels, taken from fresh metrics on each call.
        return getMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getMetrics().heightPixels;
    }
}
