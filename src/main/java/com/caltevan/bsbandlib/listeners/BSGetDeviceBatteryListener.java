package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of reading the battery level; -1 when unknown.
 */
public interface BSGetDeviceBatteryListener {
    void onGetDeviceBattery(EnumCmdStatus status, int battery);
}
