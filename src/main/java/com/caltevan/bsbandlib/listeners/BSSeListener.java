package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of switching the secure element.
 */
public interface BSSeListener {
    void onSwitchSE_Async(EnumCmdStatus status, boolean isOpen);
}
