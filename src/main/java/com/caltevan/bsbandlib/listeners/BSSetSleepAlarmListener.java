package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of writing a sleep alarm.
 */
public interface BSSetSleepAlarmListener {
    void onSetSleepAlarm(EnumCmdStatus status);
}
