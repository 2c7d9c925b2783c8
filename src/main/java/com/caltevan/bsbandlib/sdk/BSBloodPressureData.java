/*
 * Holds one reading that only code in this package can build and fill, because the constructor and
 * setters are package-private; outside code only reads it. Both pressures stay 0 until set.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One blood pressure sample: epoch milliseconds, high (systolic) and low (diastolic) in mmHg.
 */
public class BSBloodPressureData {
    private long timestamp = 0;
    private int highPressure = 0;
    private int lowPressure = 0;

    BSBloodPressureData() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    BSBloodPressureData setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public int getHighPressure() {
        return highPressure;
    }

    /**
     * Each setter returns this, so all three values can be set in one chained expression.
     */
    BSBloodPressureData setHighPressure(int highPressure) {
        this.highPressure = highPressure;
        return this;
    }

    public int getLowPressure() {
        return lowPressure;
    }

    BSBloodPressureData setLowPressure(int lowPressure) {
        this.lowPressure = lowPressure;
        return this;
    }

    @Override
    public String toString() {
        // Uses the default time zone, so a timestamp left at 0 prints as the 1970 epoch shifted by
        // that zone.
        return "[" + getClass().getSimpleName() + "]:\t[time]:"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp))
                + "\t[high]:" + highPressure + "\t[low]:" + lowPressure;
    }
}
