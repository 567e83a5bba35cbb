/*
 * Converts color resources into HTML hex color strings.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;

import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;

public class HtmlUtil {
    private Context context;

    @Inject
    public HtmlUtil(@ForActivity Context context) {
        this.context = context;
    }

    public String hexColorFromColor(int colorResourceId) {
        // Masking drops alpha: 0xFF336699 becomes "#336699". %06X keeps six uppercase digits.
        return String.format("#%06X", (0xFFFFFF & context.getResources().getColor(colorResourceId)));
    }

}
