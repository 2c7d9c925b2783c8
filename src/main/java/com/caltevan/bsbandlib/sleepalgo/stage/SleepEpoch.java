package com.caltevan.bsbandlib.sleepalgo.stage;

import com.caltevan.bsbandlib.sleepalgo.SleepState;

/**
 * The state given to one sample (epoch ms); later samples may rewrite it.
 */
public class SleepEpoch {
    private final long time;
    private SleepState state;

    SleepEpoch(long time, SleepState state) {
        this.time = time;
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public SleepState getState() {
        return state;
    }

    void setState(SleepState state) {
        this.state = state;
    }
}
