package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of leaving remote mode.
 */
public interface BSExitRemoteModeListener {
    void onExitRemoteMode(EnumCmdStatus status);
}
