package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of writing the sedentary alarm.
 */
public interface BSSetSitAlarmListener {
    void onSetSitAlarm(EnumCmdStatus status);
}
