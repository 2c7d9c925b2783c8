package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Location broadcast switch as written.
 */
public interface BSSetLocBroadcastSwitchListener {
    void onSetLocBroadcastSwitch(EnumCmdStatus status, boolean enable);
}
