package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of switching the band to its update mode.
 */
public interface BSChangeDfuModeListener {
    void onChangeDfuMode(EnumCmdStatus status);
}
