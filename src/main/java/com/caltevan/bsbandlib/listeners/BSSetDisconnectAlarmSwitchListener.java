/*
 * Receives the status with the switch state and mode the band echoed back after the write; the
 * mode is null on failure.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDisconnectAlarmMode;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Disconnect alarm as written.
 */
public interface BSSetDisconnectAlarmSwitchListener {
    void onSetDisconnectAlarmSwitch(EnumCmdStatus status, boolean isOpen, BSDisconnectAlarmMode mode);
}
