package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Location broadcast switch as read.
 */
public interface BSGetLocBroadcastSwitchListener {
    void onGetLocBroadcastSwitch(EnumCmdStatus status, boolean enable);
}
