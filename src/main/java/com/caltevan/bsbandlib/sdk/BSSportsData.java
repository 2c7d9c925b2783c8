/*
 * Holds one sports session decoded by BSSportsDataParser (start time, duration, type, steps,
 * calories, distance), with chaining package-private setters so outside code can only read it.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BSSportsData {
    /**
     * Milliseconds since the epoch; the parser multiplies the device's seconds by 1000.
     */
    private long timestamp = 0;
    /**
     * Also in milliseconds, from the device's seconds times 1000.
     */
    private int duration = 0;
    private BSSportsType type = null;
    private int quantity = 0;
    private float kCalorie = 0;
    /**
     * The raw 16-bit value from the record, 0..65535.
     */
    private int distance = 0;

    BSSportsData() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    BSSportsData setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    BSSportsData setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public BSSportsType getType() {
        return type;
    }

    BSSportsData setType(BSSportsType type) {
        this.type = type;
        return this;
    }

    public int getQuantity() {
        return quantity;
    }

    BSSportsData setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public float getkCalorie() {
        return kCalorie;
    }

    BSSportsData setkCalorie(float kCalorie) {
        this.kCalorie = kCalorie;
        return this;
    }

    public int getDistance_m() {
        return distance;
    }

    BSSportsData setDistance_m(int distance_m) {
        this.distance = distance_m;
        return this;
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer sb = new StringBuffer("[" + getClass().getSimpleName() + "]:");
        sb.append("\t[time]:" + format.format(new Date(timestamp)));
        sb.append("\t[duration]:" + duration);
        // type must be set before this is called, since name() is called on it directly.
        sb.append("\t[type]:" + type.name());
        sb.append("\t[quantity]:" + quantity);
        sb.append("\t[kCalorie]:" + kCalorie);
        sb.append("\t[distance_m]:" + distance);
        return sb.toString();
    }

    /**
     * Declaration order matters: BSSportsDataParser maps device codes 0, 1 and 2 to OTHER, WALK
     * and RUN by ordinal.
     */
    public enum BSSportsType {
        SPORTS_TYPE_OTHER, SPORTS_TYPE_WALK, SPORTS_TYPE_RUN,
    }
}
