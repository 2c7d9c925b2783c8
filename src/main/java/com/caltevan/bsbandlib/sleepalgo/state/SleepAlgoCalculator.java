/*
 * Turns new-protocol band samples into a night's sleep result. Each non-null sample becomes an
 * AlgoInput, fed in list order to a fresh SleepStateTracker. The tracker's per-sample events are
 * then split into parallel time and state arrays for BSSleepAlgoData.fromStates.
 */
package com.caltevan.bsbandlib.sleepalgo.state;

import com.caltevan.bsbandlib.c.BSLogger;
import com.caltevan.bsbandlib.sdk.BSSleepDataParser;
import com.caltevan.bsbandlib.sleepalgo.AlgoType;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.SleepState;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns new-protocol sleep samples (seconds, posture, movement) into a night's sleep through
 * SleepStateTracker.
 */
public class SleepAlgoCalculator {
    private final int protocolVersion;

    public SleepAlgoCalculator(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Samples must be in time order; null entries are skipped.
     */
    public BSSleepAlgoData calculate(List<BSSleepDataParser.Data> data) {
        // A new tracker for each call, so no detector state carries over from an earlier night.
        SleepStateTracker tracker = SleepStateTracker.create();
        tracker.logVersion(AlgoType.VCOMB_NEW_V001);
        BSLogger.debug("SleepAlgoCalculator", "calculate--->protocol version " + protocolVersion);
        List<SleepEvent> events = new ArrayList<SleepEvent>();
        // A null list never reaches the tracker; events stays empty and fromStates gets two
        // zero-length arrays.
        if (data != null) {
            for (BSSleepDataParser.Data d : data) {
                if (d != null) {
                    // Seconds become epoch ms in long arithmetic, e.g. 1600000000 s gives
                    // 1600000000000 ms. Posture codes past the attitude table map to ATTI_00.
                    tracker.classify(new AlgoInput(d.getTimestamp() * 1000L, d.getQuantity(),
                            AlgoInput.Attitude.fromPosture(d.getPosture())));
                }
            }
            events = tracker.getAlgoResult();
        }
        long[] times = new long[events.size()];
        SleepState[] states = new SleepState[events.size()];
        // Index i of both arrays describes the same event, in the order the tracker returned them.
        for (int i = 0; i < times.length; i++) {
            times[i] = events.get(i).getTimestamp();
            states[i] = events.get(i).getState();
        }
        return BSSleepAlgoData.fromStates(times, states);
    }
}
