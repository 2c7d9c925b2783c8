/*
 * Holds one reading that only code in this package can build and fill, since the constructor and
 * setters are package-private; code elsewhere only reads it.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One blood oxygen sample: epoch milliseconds and saturation in percent.
 */
public class BSBloodOxygenData {
    private long timestamp = 0;
    private int bloodOxygen = 0;

    BSBloodOxygenData() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns this so a builder can chain setTimestamp(...).setBloodOxygen(...).
     */
    BSBloodOxygenData setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    BSBloodOxygenData setBloodOxygen(int bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
        return this;
    }

    @Override
    public String toString() {
        // Formats in the default time zone, with a new formatter on each call.
        return "[" + getClass().getSimpleName() + "]:\t[time]:"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp))
                + "\t[bloodOxygen]:" + bloodOxygen;
    }
}
