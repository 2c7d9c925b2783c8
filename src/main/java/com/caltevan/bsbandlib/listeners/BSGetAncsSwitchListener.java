package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Call and SMS reminder switches as read.
 */
public interface BSGetAncsSwitchListener {
    void onGetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isSmsOpen);
}
