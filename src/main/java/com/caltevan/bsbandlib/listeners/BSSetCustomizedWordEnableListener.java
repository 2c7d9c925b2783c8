package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of switching the custom word.
 */
public interface BSSetCustomizedWordEnableListener {
    void onSetCustomizedWordEnable(EnumCmdStatus status);
}
