package com.caltevan.bsbandlib.sleepalgo;

import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData.SleepStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * One night's sleep: the go-to-sleep and get-up points (epoch ms), the time spent awake, in light
 * and in deep sleep (ms), and the points where the status changes.
 */
public class BSSleepAlgoData {
    private long gotoSleepPoint = 0;
    private long getUpPoint = 0;
    private long wakeupTime = 0;
    private long lightSleepTime = 0;
    private long deepSleepTime = 0;
    private final List<BSSleepAlgoOriData> listSleepData = new ArrayList<BSSleepAlgoOriData>();

    BSSleepAlgoData() {
    }

    /**
     * Sums up the night from a detector's per-sample states (times ascending, epoch ms). The night
     * runs from the first GOTO_SLEEP to the first WAKEUP after it, and each sample's state lasts
     * until the next sample. Light sleep counts the onset sample and night moves too; awake counts
     * WAKE_S and NO_WEAR inside the night. Without a WAKEUP the night is still going: it ends at
     * the last sample and the get-up point stays 0. Without a GOTO_SLEEP everything stays 0.
     */
    public static BSSleepAlgoData fromStates(long[] times, SleepState[] states) {
        BSSleepAlgoData night = new BSSleepAlgoData();
        int start = 0;
        while (start < states.length && states[start] != SleepState.GOTO_SLEEP) {
            start++;
        }
        SleepStatus last = null;
        for (int i = start; i < states.length; i++) {
            SleepStatus status = i == start ? SleepStatus.BSSleepStateGotoSleep : toStatus(states[i]);
            if (status != last) {
                night.listSleepData.add(new BSSleepAlgoOriData(times[i], status));
                last = status;
            }
            if (status == SleepStatus.BSSleepStateGetUp) {
                night.getUpPoint = times[i];
                break;
            }
            long span = i + 1 < times.length ? times[i + 1] - times[i] : 0;
            if (status == SleepStatus.BSSleepStateDeepSleep) {
                night.deepSleepTime += span;
            } else if (status == SleepStatus.BSSleepStateWakeup) {
                night.wakeupTime += span;
            } else {
                night.lightSleepTime += span;
            }
        }
        if (start < states.length) {
            night.gotoSleepPoint = times[start];
        }
        return night;
    }

    private static SleepStatus toStatus(SleepState state) {
        switch (state) {
            case GOTO_SLEEP:
            case LOW_SLEEP:
            case NIGHT_MOVE:
                return SleepStatus.BSSleepStateLightSleep;
            case DEEP_SLEEP:
                return SleepStatus.BSSleepStateDeepSleep;
            case WAKEUP:
                return SleepStatus.BSSleepStateGetUp;
            default:
                return SleepStatus.BSSleepStateWakeup;
        }
    }

    public long getGotoSleepPoint() {
        return gotoSleepPoint;
    }

    public long getGetUpPoint() {
        return getUpPoint;
    }

    public long getWakeupTime() {
        return wakeupTime;
    }

    public long getLightSleepTime() {
        return lightSleepTime;
    }

    public long getDeepSleepTime() {
        return deepSleepTime;
    }

    public List<BSSleepAlgoOriData> getListSleepData() {
        return listSleepData;
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + "]:[gotoSleep]:" + gotoSleepPoint + "[getUp]:" + getUpPoint
                + "[wake]:" + wakeupTime + "[light]:" + lightSleepTime + "[deep]:" + deepSleepTime
                + "[changes]:" + listSleepData;
    }
}
