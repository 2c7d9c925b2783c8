package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Call and SMS reminder switches as written.
 */
public interface BSSetAncsSwitchListener {
    void onSetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isSmsOpen);
}
