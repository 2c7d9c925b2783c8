package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSRemoteMode;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of entering remote mode; the mode entered, or null.
 */
public interface BSEnterRemoteModeListener {
    void onEnterRemoteMode(EnumCmdStatus status, BSRemoteMode.RemoteMode mode);
}
