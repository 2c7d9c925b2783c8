package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of updating the unread-message count.
 */
public interface BSModifiyUnreadSmsListener {
    void onModifiyUnreadSms(EnumCmdStatus status);
}
