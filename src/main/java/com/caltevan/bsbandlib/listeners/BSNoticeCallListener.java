package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of announcing an incoming call.
 */
public interface BSNoticeCallListener {
    void onNoticeCall(EnumCmdStatus status);
}
