package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of writing the user info.
 */
public interface BSSetUserInfoListener {
    void onSetUserInfo(EnumCmdStatus status);
}
