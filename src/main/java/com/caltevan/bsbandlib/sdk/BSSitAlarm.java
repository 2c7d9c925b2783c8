/*
 * Holds a sit-too-long reminder: an on/off switch, a start and end hour in 24-hour form, a
 * per-weekday repeat array and an interval. The public constructor clamps both hours to 0–23 and
 * rounds the interval to the nearest multiple of 10 within 10–120. The setters store values as
 * given.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.utils.AttrUtil;

public class BSSitAlarm {

    private boolean sportAlarmOpen;//闹钟是否开启
    private int sportStartHour24H;//24小时制开始时间-小时
    private int sportEndHour24H;//24小时制结束时间-小时
    private boolean[] sportRepeatWeek;//每周重复设置
    private int sportInterval;//久坐闹钟间隔时间

    BSSitAlarm() {
    }

    public BSSitAlarm(boolean isSportAlarmOpen, int mStartTimeOfSportAlarm_24H, int mEndTimeOfSportAlarm_24H, boolean[] mSportAlarmRepeat_week, int mSportInterval) {
        this.sportAlarmOpen = isSportAlarmOpen;
        this.sportStartHour24H = Math.max(0, Math.min(23, mStartTimeOfSportAlarm_24H));
        this.sportEndHour24H = Math.max(0, Math.min(23, mEndTimeOfSportAlarm_24H));
        // The array is kept by reference, not copied.
        this.sportRepeatWeek = mSportAlarmRepeat_week;
        this.sportInterval = normalizeInterval(mSportInterval);
    }

    /**
     * Math.round on tenths rounds half up: 34 gives 30, 35 gives 40, 5 or 0 give 10, and 200 gives
     * 120.
     */
    private int normalizeInterval(int rawInterval) {
        int adjusted = Math.round(rawInterval / 10.0f) * 10;
        return Math.max(10, Math.min(adjusted, 120));
    }

    public boolean isSportAlarmOpen() {
        return sportAlarmOpen;
    }

    public void setSportAlarmOpen(boolean sportAlarmOpen) {
        this.sportAlarmOpen = sportAlarmOpen;
    }

    public int getmEndTimeOfSportAlarm_24H() {
        return sportEndHour24H;
    }

    public void setmEndTimeOfSportAlarm_24H(int mEndTimeOfSportAlarm_24H) {
        this.sportEndHour24H = mEndTimeOfSportAlarm_24H;
    }

    public boolean[] getmSportAlarmRepeat_week() {
        return sportRepeatWeek;
    }

    public void setmSportAlarmRepeat_week(boolean[] mSportAlarmRepeat_week) {
        this.sportRepeatWeek = mSportAlarmRepeat_week;
    }

    public int getmSportInterval() {
        return sportInterval;
    }

    public void setmSportInterval(int mSportInterval) {
        this.sportInterval = mSportInterval;
    }

    public int getmStartTimeOfSportAlarm_24H() {
        return sportStartHour24H;
    }

    public void setmStartTimeOfSportAlarm_24H(int mStartTimeOfSportAlarm_24H) {
        this.sportStartHour24H = mStartTimeOfSportAlarm_24H;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[SitStart_24H]:" + sportStartHour24H);//开始时间-小时
        sb.append("\n[SitEnd_24H]:" + sportEndHour24H);//结束时间-小时
        sb.append("\n[SitInterval]:" + sportInterval);//间隔时间
        sb.append("\n[SitRepeat]:" + (sportRepeatWeek == null ? "null" : AttrUtil.formatRepeatWeek(sportRepeatWeek)));
        sb.append("\n[SitOpen]:" + sportAlarmOpen);
        return sb.toString();
    }

    /**
     * Builds the copy through the public constructor, so hours and interval are clamped again; an
     * interval set to 45 comes back as 50. The repeat array is shared with the original, not
     * copied. Null gives null.
     */
    public static BSSitAlarm copy(BSSitAlarm alarm) {
        return alarm == null ? null :
                new BSSitAlarm(alarm.sportAlarmOpen, alarm.sportStartHour24H, alarm.sportEndHour24H, alarm.sportRepeatWeek, alarm.sportInterval);
    }
}
