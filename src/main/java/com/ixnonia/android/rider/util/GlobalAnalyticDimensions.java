/*
 * App-wide custom analytics dimensions keyed by index, shared as a singleton. AnalyticUtil copies
 * them into every event and screen view hit.
 */
package com.ixnonia.android.rider.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Analytics dimensions set here
 */
@Singleton
public class GlobalAnalyticDimensions {
    private AtomicReference<HashMap<Integer, String>> mAnalyticDimensions = new AtomicReference<HashMap<Integer, String>>(new HashMap<Integer, String>());

    @Inject
    GlobalAnalyticDimensions(){
    }

    public void setAnalyticDimension(Integer index, String value) {
        // Writes into the single shared map; a repeated index overwrites the earlier value.
        mAnalyticDimensions.get().put(index, value);

    }
    public Map<Integer, String> getAnalyticDimensions(){
        // Returns a shallow copy, so callers can iterate it while other code keeps writing.
        return (Map<Integer, String>) mAnalyticDimensions.get().clone();
    }
}
