package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Results of reading one, one indexed or all of the band's sleep alarms.
 */
public interface BSGetSleepAlarmListener2 {
    void onGetSleepAlarmArray(EnumCmdStatus status, BSSleepAlarm[] alarms);
    void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm alarm);
    void onGetSleepAlarmByIndex(EnumCmdStatus status, int index, BSSleepAlarm alarm);
}
