/*
 * Reads the installation identifier once, at construction with the application context, and
 * returns that same string from every getId call.
 */
package com.ixnonia.android.rider.util;

import android.content.Context;

import com.ixnonia.android.rider.modules.ForApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeviceId {

    private final String id;

    @Inject
    public DeviceId(@ForApplication Context context) {
        id = InstallationIdentifierHelper.id(context);
    }

    public String getId() {
        return id;
    }
}
