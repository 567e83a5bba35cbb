package com.ixnonia.android.rider.util;

import android.text.format.DateUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A helper class for getting the current time
 * and formatting time spans in a friendly way.
 *
 */
@Singleton
public class TimeUtil {

    //=====================================
    //Constructor
    //=====================================

    @Inject
    public TimeUtil() { }

    //=====================================
    //End Constructor
    //=====================================

    /**
     * Get the current UNIX time
     * @return
     *      (double) current unix time in seconds, with milliseconds as the fractional part
     */
    public double getCurrentUnixTimeAsDouble(){
        // Dividing by 1000.00 keeps the milliseconds as a fraction; for example 1500 ms becomes
        // 1.5.
        return (System.currentTimeMillis() / 1000.00);
    }

    public long getCurrentUnixTimeAsLong() {
        // The conversion truncates toward zero, dropping the sub-second part.
        return Double.valueOf(getCurrentUnixTimeAsDouble()).longValue();
    }

    /**
     * Formats the span between now and now + totalSecs as an abbreviated
     * relative time string, without a leading "in".
     *
     * @param  totalSecs
     *      seconds from now.
     * @return
     *      the formatted relative time span
     */
    public String secondsToFormattedString(long totalSecs) {
        // Whole seconds are used, so both times are whole-second multiples once converted back to
        // milliseconds.
        long beginTime = getCurrentUnixTimeAsLong();
        long endTime = beginTime + totalSecs;

        // Minute resolution with abbreviated output. A leading "in " or "In " is stripped, so "in
        // 5 min." becomes "5 min."; past spans such as "5 min. ago" keep their wording.
        String arrivalTime = DateUtils
                .getRelativeTimeSpanString(endTime * 1000, beginTime * 1000, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString()
                .replaceAll("^(i|I)n ", "");
        return arrivalTime;
    }
}
