package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSleepDataParser;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import java.util.List;

/**
 * Sleep result and the raw records read with the new protocol.
 */
public interface BSGetSleepDataListener {
    void onGetSleepData(EnumCmdStatus status, BSSleepAlgoData sleepData, List<BSSleepDataParser.Data> oriData);
}
