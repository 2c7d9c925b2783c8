package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of ending a call announcement.
 */
public interface BSStopNoticeCallListener {
    void onStopNoticeCall(EnumCmdStatus status);
}
