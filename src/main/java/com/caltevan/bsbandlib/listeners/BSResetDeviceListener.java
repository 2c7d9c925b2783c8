package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of a factory reset.
 */
public interface BSResetDeviceListener {
    void onResetDevice(EnumCmdStatus status);
}
