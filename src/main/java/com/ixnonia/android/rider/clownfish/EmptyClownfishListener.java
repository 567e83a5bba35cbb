/*
 * Listener that ignores every status, so ClownfishModel can be injected before a real listener is
 * set.
 */
package com.ixnonia.android.rider.clownfish;

import javax.inject.Inject;

public class EmptyClownfishListener implements ClownfishListener {
    @Inject
    public EmptyClownfishListener() {
    }

    @Override
    public void onStatusChanged(ClownfishStatus status, boolean firstRunWithClownfish) {
        // do nothing
    }
}
