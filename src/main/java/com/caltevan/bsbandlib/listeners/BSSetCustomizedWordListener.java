package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of writing the custom word.
 */
public interface BSSetCustomizedWordListener {
    void onSetCustomizedWord(EnumCmdStatus status);
}
