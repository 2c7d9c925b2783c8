package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of reading the sleep alarm.
 */
public interface BSGetSleepAlarmListener {
    void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm alarm);
}
