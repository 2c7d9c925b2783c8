package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import java.util.List;

/**
 * Sports records read with the new protocol.
 */
public interface BSGetSportsDataListener {
    void onGetSportsData(EnumCmdStatus status, List<BSSportsData> sportsData);
}
