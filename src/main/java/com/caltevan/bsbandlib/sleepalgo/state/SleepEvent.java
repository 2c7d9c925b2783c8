package com.caltevan.bsbandlib.sleepalgo.state;

import com.caltevan.bsbandlib.sleepalgo.SleepState;

/**
 * The state given to one sample (epoch ms); later samples may rewrite it.
 */
public class SleepEvent {
    private final long timestamp;
    private SleepState state;

    SleepEvent(long timestamp, SleepState state) {
        this.timestamp = timestamp;
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SleepState getState() {
        return state;
    }

    void setState(SleepState state) {
        this.state = state;
    }
}
