/*
 * Stand-in for Google Play services (location) used when the app runs under Robolectric, where the
 * real library is absent. Plain settings for a location request (priority, intervals, smallest
 * displacement, max wait time) with chainable setters. The stand-in FusedLocationApi does not
 * throttle or batch by them: every fix from Android's LocationManager is handed on.
 */
package com.google.android.gms.location;

/**
 * Holds one request's settings, starting at a one-hour interval and a fastest interval of one
 * sixth of the interval; unlike the real class it is not Parcelable, so it cannot be written into
 * an Intent or Bundle.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private static final long DEFAULT_INTERVAL_MS = 60L * 60L * 1000L;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = DEFAULT_INTERVAL_MS;
    private long fastestInterval = DEFAULT_INTERVAL_MS / 6;
    private boolean fastestIntervalSet;
    private float smallestDisplacement;
    private long maxWaitTime;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        switch (priority) {
            case PRIORITY_HIGH_ACCURACY:
            case PRIORITY_BALANCED_POWER_ACCURACY:
            case PRIORITY_LOW_POWER:
            case PRIORITY_NO_POWER:
                this.priority = priority;
                return this;
            default:
                throw new IllegalArgumentException("invalid quality: " + priority);
        }
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.interval = millis;
        if (!fastestIntervalSet) {
            fastestInterval = millis / 6;
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        this.fastestInterval = millis;
        this.fastestIntervalSet = true;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        if (meters < 0) {
            throw new IllegalArgumentException("invalid displacement: " + meters);
        }
        this.smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        this.maxWaitTime = millis;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + priority + ", interval=" + interval + ", fastestInterval="
                + fastestInterval + ", smallestDisplacement=" + smallestDisplacement + ", maxWaitTime="
                + maxWaitTime + "}";
    }
}
