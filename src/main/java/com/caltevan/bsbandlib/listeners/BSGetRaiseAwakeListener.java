/*
 * Receives the read status and the raise-to-wake window and switch, null when the read fails.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSRaiseAwake;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Raise-to-wake setting as read.
 */
public interface BSGetRaiseAwakeListener {
    void onGetRaise2AwakeSetting(EnumCmdStatus status, BSRaiseAwake raiseAwake);
}
