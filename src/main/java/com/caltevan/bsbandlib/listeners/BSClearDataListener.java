package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of clearing stored records on the band.
 */
public interface BSClearDataListener {
    void onClearData(EnumCmdStatus status);
}
