package com.caltevan.bsbandlib.sleepalgo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point of the night where the sleep status changes: epoch milliseconds and the new status.
 */
public class BSSleepAlgoOriData {
    private final long time;
    private final SleepStatus status;

    BSSleepAlgoOriData(long time, SleepStatus status) {
        this.time = time;
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public SleepStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)) + "|" + status;
    }

    public enum SleepStatus {
        BSSleepStateGotoSleep, BSSleepStateLightSleep, BSSleepStateDeepSleep, BSSleepStateWakeup, BSSleepStateGetUp
    }
}
