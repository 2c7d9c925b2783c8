package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;

import java.util.List;

/**
 * Sports records and the sleep result of one sync. An implementing class may also declare
 * onGetSportsAndSleepDataWithOriData(status, sports, oriSleepData, sleepData); the SDK then calls
 * that one by reflection instead.
 */
public interface BSGetSportsAndSleepDataListener {
    void onGetSportsAndSleepData(EnumCmdStatus status, List<BSSportsData> sportsData, BSSleepAlgoData sleepData);
}
