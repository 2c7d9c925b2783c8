package com.caltevan.bsbandlib.sleepalgo.stage;

import com.caltevan.bsbandlib.sdk.BSSleepDataOld;
import com.caltevan.bsbandlib.sleepalgo.AlgoType;
import com.caltevan.bsbandlib.sleepalgo.SleepState;

import java.util.List;

/**
 * State shared by the old-protocol sleep stage detectors, and the entry point that runs one.
 */
public abstract class SleepAlgoBase {
    List<SleepEpoch> epochs;
    SleepState state;
    /** Samples since the pending sleep began (and low samples in light sleep). */
    int wakeCounter;
    /** Consecutive near-zero samples. */
    int noWearCounter;
    /** Consecutive low samples. */
    int stillCounter;
    /** Consecutive quiet samples while sleep is pending. */
    int quietCounter;
    int pendingCounter;
    int wakeUpFlag;
    /** Index of the GOTO_SLEEP epoch; 0 means no sleep started. */
    int gotoSleepIndex;
    int hourOfDay;
    int wakeUpMarked;
    boolean noWearPending;
    int[] motionWindow = new int[3];

    /**
     * Runs a fresh detector of the given type over the samples (in time order; nulls skipped) and
     * returns its epochs. The samples are copied, because a detector may rewrite their motion.
     */
    public static List<SleepEpoch> analyze(List<BSSleepDataOld> samples, AlgoType algotype) {
        CombinedSleepAlgo algo = CombinedSleepAlgo.create();
        algo.printChangeLog(algotype);
        for (BSSleepDataOld sample : samples) {
            if (sample != null) {
                algo.processData(BSSleepDataOld.copy(sample), algotype);
            }
        }
        return algo.getResults(algotype);
    }

    abstract void processData(BSSleepDataOld mAlgoIn, AlgoType algotype);

    abstract List<SleepEpoch> getResults(AlgoType algotype);

    abstract String getVersion(AlgoType algotype);

    abstract void printChangeLog(AlgoType algotype);

    protected abstract void reset();

    protected abstract void checkNoWear(int hour, BSSleepDataOld mAlgoIn, AlgoType algotype);

    protected abstract void markWakeUp(AlgoType algotype);

    protected abstract void flushPendingSleep(int hour, AlgoType algotype);

    abstract void applyNoWear(int hour, AlgoType algotype);
}
