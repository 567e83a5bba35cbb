package com.ixnonia.android.rider.util;

import javax.inject.Inject;

/**
 * Runs a runnable only if at least the given delay has passed since the previous call to debounce.
 */
public class Debouncer {

    private long lastLaunched;

    private TimeUtil timeUtil;

    @Inject
    public Debouncer(TimeUtil timeUtil) {
        this.timeUtil = timeUtil;
    }

    /**
     * Every call, even a suppressed one, resets the window, so rapid repeats keep suppressing.
     * With timeLimit 500, calls at 1000 and 1400 mean the second is dropped and the next allowed
     * call is at 1900 or later. The first call runs, since lastLaunched starts at 0.
     */
    public void debounce(Runnable runnable, long timeLimit) {
        long firstAvailableTime = lastLaunched + timeLimit;
        if (timeUtil.getCurrentUnixTimeAsLong() >= firstAvailableTime) {
            runnable.run();
        }
        lastLaunched = timeUtil.getCurrentUnixTimeAsLong();
    }
}
