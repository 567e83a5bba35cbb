/*
 * Injectable settings object whose repeatEnabled always returns true.
 */
package com.ixnonia.android.rider.uber;

import javax.inject.Inject;

public class UberRefesherConfig {

    @Inject
    UberRefesherConfig() {}

    public boolean repeatEnabled() {
        return true;
    }
}
