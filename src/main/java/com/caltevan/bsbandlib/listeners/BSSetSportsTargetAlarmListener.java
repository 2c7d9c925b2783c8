package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of writing the sports target alarm.
 */
public interface BSSetSportsTargetAlarmListener {
    void onSetSportsTargetAlarm(EnumCmdStatus status);
}
