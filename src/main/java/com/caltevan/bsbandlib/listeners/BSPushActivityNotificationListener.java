package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of pushing an activity notification.
 */
public interface BSPushActivityNotificationListener {
    void onPushActivityNotification(EnumCmdStatus status);
}
