/*
 * Receives the status and the WeChat switch state, which is false when the command fails.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * The band's WeChat switch.
 */
public interface BSOnWeChatSwitchListener {
    void onWeChatSwitch(EnumCmdStatus status, boolean isOpen);
}
