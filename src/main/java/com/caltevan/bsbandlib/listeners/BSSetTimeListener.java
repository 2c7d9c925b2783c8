package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of setting the band's time and zone.
 */
public interface BSSetTimeListener {
    void onSetDeviceTime(EnumCmdStatus status);
}
