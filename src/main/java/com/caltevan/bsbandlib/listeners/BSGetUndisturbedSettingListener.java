/*
 * Receives the read status and the do-not-disturb window and switch, which is null when the read
 * fails.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSUndisturbedSetting;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Do-not-disturb setting as read.
 */
public interface BSGetUndisturbedSettingListener {
    void onGetUndisturbedSetting(EnumCmdStatus status, BSUndisturbedSetting setting);
}
