/*
 * Receives the read status and the band's display selection, which is null when the read fails.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDeviceDisplay;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Display selection as read.
 */
public interface BSGetDisplaySelectionListener {
    void onGetDisplaySelection(EnumCmdStatus status, BSDeviceDisplay display);
}
