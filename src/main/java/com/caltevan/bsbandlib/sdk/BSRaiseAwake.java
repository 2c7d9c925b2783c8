/*
 * Holds a daily time window, given as a start and end hour and minute, plus an on/off switch. The
 * public constructor clamps hours to 0–23 and minutes to 0–59, so an hour of 25 becomes 23 and -3
 * becomes 0. The setters store values unchanged.
 */
package com.caltevan.bsbandlib.sdk;

public class BSRaiseAwake {
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    private boolean open = false;

    /**
     * Leaves every time field at 0 and the switch off.
     */
    BSRaiseAwake() {
    }

    public BSRaiseAwake(int startHour, int startMin, int endHour, int endMin, boolean isOpen) {
        this.startHour = Math.max(0, Math.min(23, startHour));
        this.startMin = Math.max(0, Math.min(59, startMin));
        this.endHour = Math.max(0, Math.min(23, endHour));
        this.endMin = Math.max(0, Math.min(59, endMin));
        this.open = isOpen;
    }

    public int getmStartHour() {
        return startHour;
    }

    public void setmStartHour(int mStartHour) {
        this.startHour = mStartHour;
    }

    public int getmStartMin() {
        return startMin;
    }

    public void setmStartMin(int mStartMin) {
        this.startMin = mStartMin;
    }

    public int getmEndHour() {
        return endHour;
    }

    public void setmEndHour(int mEndHour) {
        this.endHour = mEndHour;
    }

    public int getmEndMin() {
        return endMin;
    }

    public void setmEndMin(int mEndMin) {
        this.endMin = mEndMin;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n[StartHour]:" + startHour);
        sb.append("\n[StartMin]:" + startMin);
        sb.append("\n[EndHour]:" + endHour);
        sb.append("\n[EndMin]:" + endMin);
        sb.append("\n[isOpen]:" + open);
        return sb.toString();
    }

    /**
     * Builds the copy through the public constructor, so values set out of range through the
     * setters come back clamped. Null gives null.
     */
    public static BSRaiseAwake copy(BSRaiseAwake data) {
        return data == null ? null :
                new BSRaiseAwake(data.startHour, data.startMin, data.endHour, data.endMin, data.open);
    }
}
