/*
 * Receives only the status of writing the raise-to-wake window and switch.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of writing raise-to-wake.
 */
public interface BSSetRaiseAwakeListener {
    void onSetRaise2AwakeSetting(EnumCmdStatus status);
}
