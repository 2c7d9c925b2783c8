package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Sports target alarm as read.
 */
public interface BSGetSportsTargetAlarmListener {
    void onGetSportsTargetAlarm(EnumCmdStatus status, boolean isOpen, int target);
}
