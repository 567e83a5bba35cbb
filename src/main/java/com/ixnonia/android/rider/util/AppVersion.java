/*
 * Returns the versionName from the PackageManager's record for the app's own package, using the
 * injected application context, or null when the package lookup fails.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixnonia.android.rider.modules.ForApplication;

import javax.inject.Inject;

/**
 * The app's version name, as the manifest gives it.
 */
public class AppVersion {

    private final Context context;

    @Inject
    public AppVersion(@ForApplication Context context) {
        this.context = context;
    }

    public String getVersion() {
        try {
            // Flags 0, because only the basic package info is needed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
