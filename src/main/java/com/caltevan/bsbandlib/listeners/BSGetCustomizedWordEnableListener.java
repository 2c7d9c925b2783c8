package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Custom word switch as read.
 */
public interface BSGetCustomizedWordEnableListener {
    void onGetCustomizedWordEnable(EnumCmdStatus status, boolean enable);
}
