package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of announcing new messages.
 */
public interface BSNoticeSmsListener {
    void onNoticeSms(EnumCmdStatus status);
}
