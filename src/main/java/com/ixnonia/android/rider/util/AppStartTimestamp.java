package com.ixnonia.android.rider.util;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class provides a way to grab a date which is cached in the system so all app parts will always be on the same page
 * The app will need a way to reset the date (like app restart) to set the date again
 */
@Singleton
public class AppStartTimestamp {
    /**
     * Stays null until start() runs, so both getters return null before then.
     */
    private Double   timestamp;
    private TimeUtil timeUtil;

    @Inject
    public AppStartTimestamp(TimeUtil timeUtil) {
        this.timeUtil = timeUtil;
    }

    /**
     * Only the first call records a time; later calls keep the original value until the singleton
     * is recreated.
     */
    public void start() {
        updateTimeStamp();
    }

    public Double getTimeStampAsDouble() {
        return timestamp;
    }

    public Long getTimeStampAsLong() {
        // Truncates any fractional part, for example 1500000000.9 becomes 1500000000.
        return (timestamp != null) ? Double.valueOf(timestamp).longValue() : null;
    }

    private void updateTimeStamp() {
        if (timestamp == null) {
            timestamp = timeUtil.getCurrentUnixTimeAsDouble();
        }
    }
}
