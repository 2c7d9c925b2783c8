package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import java.util.TimeZone;

/**
 * Result of reading the band's time (epoch ms) and zone.
 */
public interface BSGetTimeListener {
    void onGetDeviceTime(EnumCmdStatus status, long time, TimeZone timeZone);
}
