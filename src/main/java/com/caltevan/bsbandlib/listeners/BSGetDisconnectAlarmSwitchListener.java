/*
 * Receives the status, on/off state and mode of the disconnect alarm as read; the mode is null
 * when the read fails.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDisconnectAlarmMode;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Disconnect alarm as read.
 */
public interface BSGetDisconnectAlarmSwitchListener {
    void onGetDisconnectAlarmSwitch(EnumCmdStatus status, boolean isOpen, BSDisconnectAlarmMode mode);
}
