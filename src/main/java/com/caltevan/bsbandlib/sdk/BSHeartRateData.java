/*
 * Holds one reading built and filled only by code in this package, since the constructor and
 * setters are package-private; other code only reads it.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One heart rate sample: epoch milliseconds and beats per minute.
 */
public class BSHeartRateData {
    private long timestamp = 0;
    private int heartRate = 0;

    BSHeartRateData() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    BSHeartRateData setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public int getHeartRate() {
        return heartRate;
    }

    /**
     * Returns this so it chains after setTimestamp.
     */
    BSHeartRateData setHeartRate(int heartRate) {
        this.heartRate = heartRate;
        return this;
    }

    @Override
    public String toString() {
        // A new formatter on each call means no formatter instance is shared between threads.
        return "[" + getClass().getSimpleName() + "]:\t[time]:"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp))
                + "\t[heartRate]:" + heartRate;
    }
}
