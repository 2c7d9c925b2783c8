package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of clearing today's running totals.
 */
public interface BSClearActualSportDataListener {
    void onClearActualSportData(EnumCmdStatus status);
}
