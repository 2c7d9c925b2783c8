package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSHealthDataCollector;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Health records (heart rate, blood oxygen, blood pressure).
 */
public interface BSGetHealthDataListener {
    void onGetHealthData(EnumCmdStatus status, BSHealthDataCollector collector);
}
