package com.ixnonia.android.rider.db;

import android.content.Context;

import com.ixnonia.android.rider.modules.ForApplication;

import javax.inject.Inject;

/**
 * Key-value store of the rider's own settings, such as the rider account token.
 */
public class RiderDatabase extends BaseDatabase {
    /**
     * Changing the name opens a different file, so settings already stored, such as the token,
     * would not be found.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "rider.db";

    @Inject
    public RiderDatabase(@ForApplication Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
