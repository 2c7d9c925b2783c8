/*
 * Holds a do-not-disturb window, with an enable flag and start and stop times as separate hour and
 * minute fields, chaining setters and a field-by-field copy.
 */
package com.caltevan.bsbandlib.sdk;

public class BSUndisturbedSetting {
    /**
     * All fields default to off and 00:00 when built with the package-private constructor.
     */
    private boolean enable = false;
    private int startHour = 0;
    private int startMin = 0;
    private int stopHour = 0;
    private int stopMin = 0;

    BSUndisturbedSetting() {
    }

    /**
     * Values are stored as given, with no range check on hours or minutes and no rule that start
     * comes before stop.
     */
    public BSUndisturbedSetting(boolean isEnable, int startHour, int startMin, int stopHour, int stopMin) {
        this.enable = isEnable;
        this.startHour = startHour;
        this.startMin = startMin;
        this.stopHour = stopHour;
        this.stopMin = stopMin;
    }

    public BSUndisturbedSetting setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public BSUndisturbedSetting setStartHour(int startHour) {
        this.startHour = startHour;
        return this;
    }

    public BSUndisturbedSetting setStartMin(int startMin) {
        this.startMin = startMin;
        return this;
    }

    public BSUndisturbedSetting setStopHour(int stopHour) {
        this.stopHour = stopHour;
        return this;
    }

    public BSUndisturbedSetting setStopMin(int stopMin) {
        this.stopMin = stopMin;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public int getStopHour() {
        return stopHour;
    }

    public int getStopMin() {
        return stopMin;
    }

    @Override
    public String toString() {
        // Produces one tab-separated line prefixed with the class name.
        StringBuffer sb = new StringBuffer("[" + getClass().getSimpleName() + "]:");
        sb.append("\t[isEnable]:" + enable);
        sb.append("\t[startHour]:" + startHour);
        sb.append("\t[startMin]:" + startMin);
        sb.append("\t[stopHour]:" + stopHour);
        sb.append("\t[stopMin]:" + stopMin);
        return sb.toString();
    }

    /**
     * Returns null for null; all five fields are primitives, so the copy is fully independent of
     * src.
     */
    public static BSUndisturbedSetting copy(BSUndisturbedSetting src) {
        BSUndisturbedSetting dst;
        if (src == null) {
            dst = null;
        } else {
            dst = new BSUndisturbedSetting(src.enable, src.startHour, src.startMin, src.stopHour, src.stopMin);
        }
        return dst;
    }
}
