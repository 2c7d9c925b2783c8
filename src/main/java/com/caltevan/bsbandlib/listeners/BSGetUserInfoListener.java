package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSUserInfo;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of reading the user info.
 */
public interface BSGetUserInfoListener {
    void onGetUserInfo(EnumCmdStatus status, BSUserInfo info);
}
