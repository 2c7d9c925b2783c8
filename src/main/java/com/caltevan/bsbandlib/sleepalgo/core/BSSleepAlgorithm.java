package com.caltevan.bsbandlib.sleepalgo.core;

import com.caltevan.bsbandlib.sdk.BSSleepDataOld;
import com.caltevan.bsbandlib.sleepalgo.AlgoType;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.SleepState;
import com.caltevan.bsbandlib.sleepalgo.stage.SleepAlgoBase;
import com.caltevan.bsbandlib.sleepalgo.stage.SleepEpoch;

import java.util.List;

/**
 * Turns old-protocol sleep samples into a night's sleep with the detector variant of the data's
 * sleep protocol (2001, 2002 or 2003; anything else uses 2003's).
 */
public class BSSleepAlgorithm {
    private final AlgoType algoType;

    public BSSleepAlgorithm(int protocolVersion) {
        AlgoType type = AlgoType.VCOMB_NEW_V001;
        for (AlgoType t : AlgoType.values()) {
            if (t.getVersion().equals(String.valueOf(protocolVersion))) {
                type = t;
            }
        }
        algoType = type;
    }

    /**
     * Samples must be in time order; null entries are skipped and the list is left unchanged.
     */
    public BSSleepAlgoData analyze(List<BSSleepDataOld> data) {
        List<SleepEpoch> epochs = SleepAlgoBase.analyze(data, algoType);
        long[] times = new long[epochs.size()];
        SleepState[] states = new SleepState[epochs.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = epochs.get(i).getTime();
            states[i] = epochs.get(i).getState();
        }
        return BSSleepAlgoData.fromStates(times, states);
    }
}
