/*
 * Receives only the status of writing the do-not-disturb window and switch.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of writing do-not-disturb.
 */
public interface BSSetUndisturbedSettingListener {
    void onSetUndisturbedSetting(EnumCmdStatus status);
}
