package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Today's running totals; -1 each when not read.
 */
public interface BSGetActualSportDataListener {
    void onGetActualSportData(EnumCmdStatus status, int step, int heat, int distance);
}
