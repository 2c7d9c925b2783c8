package com.caltevan.bsbandlib.sleepalgo;

import java.util.Calendar;

public class TimeUtils {
    /**
     * Hour of day (0..23) of epoch milliseconds, in the default time zone.
     */
    public static int getHour(long timeMs) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMs);
        return cal.get(Calendar.HOUR_OF_DAY);
    }
}
