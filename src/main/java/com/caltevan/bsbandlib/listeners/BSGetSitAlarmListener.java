package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSitAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of reading the sedentary alarm.
 */
public interface BSGetSitAlarmListener {
    void onGetSitAlarm(EnumCmdStatus status, BSSitAlarm alarm);
}
