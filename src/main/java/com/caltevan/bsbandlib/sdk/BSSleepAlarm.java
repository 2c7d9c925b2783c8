/*
 * Holds one sleep alarm: an on/off flag, an hour, a minute and a per-day repeat array. The public
 * constructor clamps the time into range, but the setters store whatever they are given. copy
 * returns null for null and otherwise builds a new alarm through that same constructor.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.utils.AttrUtil;

public class BSSleepAlarm {

    public static final int MAX_ALARM_SIZE = 3;//最大闹钟数量
    public static final int MAX_MUTIPLE_ALARM_SIZE = 2;//最大多次重复闹钟数量

    BSSleepAlarm() {
    }

    public BSSleepAlarm(boolean isSleepAlarmOpen, int mSleepAlarmHour, int mSleepAlarmMinute, boolean[] mSleepAlarmRepeat_week) {
        sleepAlarmOpen = isSleepAlarmOpen;
        // Clamps into 0..23, so 25 becomes 23 and -5 becomes 0; the minute below is clamped the
        // same way into 0..59.
        alarmHour = Math.max(0, Math.min(23, mSleepAlarmHour));
        alarmMinute = Math.max(0, Math.min(59, mSleepAlarmMinute));
        // The array is kept by reference, not copied, so later changes to the caller's array show
        // through here.
        repeatWeek = mSleepAlarmRepeat_week;
    }

    private boolean sleepAlarmOpen;                //睡眠报警开启关闭
    private int alarmHour;                    //设置闹钟的小时
    private int alarmMinute;                //设置闹钟的分钟
    private boolean[] repeatWeek;                //闹钟的重复日期

    public boolean isSleepAlarmOpen() {
        return sleepAlarmOpen;
    }

    public void setSleepAlarmOpen(boolean sleepAlarmOpen) {
        this.sleepAlarmOpen = sleepAlarmOpen;
    }

    public int getmSleepAlarmHour() {
        return alarmHour;
    }

    /**
     * No clamping here, unlike the constructor.
     */
    public void setmSleepAlarmHour(int mSleepAlarmHour) {
        this.alarmHour = mSleepAlarmHour;
    }

    public int getmSleepAlarmMinute() {
        return alarmMinute;
    }

    public void setmSleepAlarmMinute(int mSleepAlarmMinute) {
        this.alarmMinute = mSleepAlarmMinute;
    }

    public boolean[] getmSleepAlarmRepeat_week() {
        return repeatWeek;
    }

    public void setmSleepAlarmRepeat_week(boolean[] mSleepAlarmRepeat_week) {
        this.repeatWeek = mSleepAlarmRepeat_week;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n[AlarmHour]:" + alarmHour);
        sb.append("\n[AlarmMinute]:" + alarmMinute);
        // A null repeat array is printed as the text null instead of being passed to the
        // formatter.
        sb.append("\n[AlarmRepeat]:" + (repeatWeek == null ? "null" : AttrUtil.formatRepeatWeek(repeatWeek)));
        sb.append("\n[AlarmOpen]:" + sleepAlarmOpen);
        return sb.toString();
    }

    public static BSSleepAlarm copy(BSSleepAlarm src) {
        BSSleepAlarm dst;
        if (null == src) {
            dst = null;
        } else {
            // Going through the constructor re-applies the clamps, and the new alarm shares the
            // same repeatWeek array as src.
            dst = new BSSleepAlarm(src.sleepAlarmOpen, src.alarmHour, src.alarmMinute, src.repeatWeek);
        }
        return dst;
    }
}
