package com.caltevan.bsbandlib.sleepalgo;

/**
 * Per-sample states of the sleep detectors. GOTO_SLEEP_ENSURE is only a detector state (sleep
 * pending); the others also label samples.
 */
public enum SleepState {
    WAKE_S, GOTO_SLEEP_ENSURE, GOTO_SLEEP, LOW_SLEEP, DEEP_SLEEP, NIGHT_MOVE, NO_WEAR, WAKEUP
}
