package com.ixnonia.android.transdata.util;

import android.text.TextUtils;

import java.util.List;

public class ListUtils {

    /**
     * Joins the items with commas; null for a null list, so that Retrofit leaves the query
     * parameter out.
     */
    public static String getCommaDelimitedString(List<?> items) {
        if (items == null) {
            return null;
        }
        // An empty list gives an empty string, not null.
        return TextUtils.join(",", items);
    }
}
