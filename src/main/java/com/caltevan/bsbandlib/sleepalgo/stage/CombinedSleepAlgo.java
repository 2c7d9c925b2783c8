/*
 * Turns a time-ordered stream of motion samples into a labelled sleep timeline, using one of three
 * threshold sets picked by the AlgoType passed to each call (VCOMB_2_AIX, VCOMB_3_AIX or
 * VCOMB_NEW_V001). processData takes one sample per call and drives a state machine kept in
 * inherited fields (state, several counters, motionWindow, gotoSleepIndex). It appends SleepEpoch
 * entries to epochs and often rewrites earlier entries once sleep onset, wake-up or an unworn band
 * is confirmed. checkNoWear, applyNoWear and flushPendingSleep are reached from processData and
 * edit already-recorded epochs from gotoSleepIndex or from the end of the list. getResults runs
 * markWakeUp before returning the list. All state carries over between calls until reset clears
 * it.
 */
package com.caltevan.bsbandlib.sleepalgo.stage;

import com.caltevan.bsbandlib.c.BSLogger;
import com.caltevan.bsbandlib.sdk.BSSleepDataOld;
import com.caltevan.bsbandlib.sleepalgo.AlgoType;
import com.caltevan.bsbandlib.sleepalgo.SleepState;
import com.caltevan.bsbandlib.sleepalgo.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every variant follows one cycle: WAKE_S, then GOTO_SLEEP_ENSURE, then DEEP_SLEEP or LOW_SLEEP,
 * and back to WAKE_S on a WAKEUP, with NO_WEAR as a side state that is left on renewed motion. The
 * variants differ in their thresholds and in how far back the relabelling reaches.
 */
public final class CombinedSleepAlgo extends SleepAlgoBase {

    private final String logTag = getClass().getSimpleName();
    private static CombinedSleepAlgo sInstance = null;

    /**
     * Package-private factory; each call builds a new instance whose list and counters the
     * constructor has already cleared.
     */
    static CombinedSleepAlgo create() {
        return new CombinedSleepAlgo();
    }

    private CombinedSleepAlgo() {
        reset();
    }

    @Override
    protected void reset() {
        if (epochs == null) {
            epochs = new ArrayList<>();
        } else {
            epochs.clear();
        }

        state = SleepState.WAKE_S;
        wakeCounter = 0;
        noWearCounter = 0;
        stillCounter = 0;
        quietCounter = 0;
        pendingCounter = 0;
        wakeUpFlag = 0;
        // A gotoSleepIndex of 0 stands for "no onset recorded"; every method that rewrites from
        // onset tests it against 0 before touching epochs.
        gotoSleepIndex = 0;
        hourOfDay = 0;
        // While true, processData skips the state machine and records NO_WEAR until motion crosses
        // the variant's release level.
        noWearPending = false;
        wakeUpMarked = 0;
    }

    @Override
    void processData(BSSleepDataOld mAlgoIn, AlgoType algotype) {
        SleepState tmpstate = null;
        int movescale = 0;
        int i, hour; // 临时变量

        // VCOMB_2_AIX judges on the raw sample: 1000 counts as strong motion, 100 or less as
        // still, 200 or less as quiet, and onset is confirmed after five quiet samples in a row.
        if (algotype == AlgoType.VCOMB_2_AIX) {
            // hourOfDay is stored before the hour filter, so markWakeUp later sees the hour of the
            // very last sample, including one from 13 to 18 that produced no epoch.
            hour = TimeUtils.getHour(mAlgoIn.getmTime());
            hourOfDay = hour;

            // 13 ~ 18 点之间的数据不作处理
            if (hour >= 19 || hour <= 12) {
                // Each pending sample is recorded as NO_WEAR until one reaches 1000; that one is
                // recorded as WAKE_S and normal handling resumes with the next sample. The motion
                // window is not shifted during this stretch.
                if (noWearPending) {
                    if (mAlgoIn.getmQuantityOfMotion() < 1000) {
                        tmpstate = SleepState.NO_WEAR;
                    } else {
                        tmpstate = SleepState.WAKE_S;
                        state = SleepState.WAKE_S;
                        noWearPending = false;
                    }
                    epochs.add(new SleepEpoch(mAlgoIn.getmTime(), tmpstate));
                } else {
                    // 移动长度为3的体动窗口
                    for (i = 0; i < 2; i++) {
                        motionWindow[i] = motionWindow[i + 1];
                    }
                    motionWindow[2] = mAlgoIn.getmQuantityOfMotion();

                    movescale = mAlgoIn.getmQuantityOfMotion();

                    // A still sample feeds the no-wear counters, and anything above 100 breaks the
                    // run, so both counters count only the current run of still samples.
                    // checkNoWear may append its own NO_WEAR epoch and set state to NO_WEAR before
                    // the switch below runs.
                    if (movescale <= 100) {
                        checkNoWear(hour, mAlgoIn, algotype);
                    } else {
                        noWearCounter = 0;
                        stillCounter = 0;
                    }

                    // Strong motion first lets flushPendingSleep cancel an evening onset; if it
                    // does, state is already WAKE_S when the switch runs.
                    if (movescale >= 1000) {
                        flushPendingSleep(hour, algotype);
                    }

                    switch (state) {
                        // Among processed hours this daytime test holds for 6 to 12 and for 19, so
                        // onset is searched for only from 20 to 5. At night any sample under 1000
                        // opens the confirmation window: wakeCounter counts its samples starting
                        // with this one, and quietCounter counts consecutive samples at or below
                        // 200.
                        case WAKE_S://非睡眠状态
                            if (hour >= 6 && hour <= 19) {
                                tmpstate = SleepState.WAKE_S;
                            } else {
                                wakeCounter++;// 醒计数
                                if (movescale < 1000) {
                                    tmpstate = SleepState.WAKE_S;
                                    state = SleepState.GOTO_SLEEP_ENSURE;
                                    if (movescale <= 200) {
                                        quietCounter++;
                                    } else {
                                        quietCounter = 0;
                                    }
                                } else {
                                    wakeCounter = 0;
                                    tmpstate = SleepState.WAKE_S;
                                }
                            }
                            break;
                        // A sample of 1000 or more abandons confirmation and drops both counters.
                        // Otherwise the window keeps growing until quietCounter reaches five.
                        case GOTO_SLEEP_ENSURE://睡眠确认状态
                            if (movescale < 1000) {
                                wakeCounter++;
                                if (movescale <= 200) {
                                    quietCounter++;
                                } else {
                                    quietCounter = 0;
                                }

                                if (quietCounter >= 5) {
                                    // The confirming sample is appended as LOW_SLEEP first so that
                                    // the relabelling below includes it. The branch then returns
                                    // early, so no second epoch is added for this sample.
                                    epochs.add(new SleepEpoch(mAlgoIn.getmTime(), SleepState.LOW_SLEEP));

                                    int indexS, lenC, indexA, indexSPre, lenCPre;

                                    // The last wakeCounter epochs are the whole confirmation
                                    // window: its first three stay WAKE_S, the fourth becomes
                                    // GOTO_SLEEP and is kept in gotoSleepIndex, and later ones
                                    // become LOW_SLEEP. Example: with 20 epochs and wakeCounter 8,
                                    // epochs 12 to 14 are WAKE_S, 15 is GOTO_SLEEP and 16 to 19
                                    // are LOW_SLEEP.
                                    if (epochs.size() >= wakeCounter) {
                                        indexS = epochs.size() - wakeCounter;
                                        lenC = wakeCounter;
                                    } else {
                                        indexS = 0;
                                        lenC = epochs.size();
                                    }

                                    if (indexS >= 0) {
                                        indexSPre = indexS;
                                        lenCPre = wakeCounter;
                                    } else {
                                        indexSPre = 0;
                                        lenCPre = indexS;
                                    }

                                    if (lenCPre > 0) {
                                        for (i = 0; i < lenCPre; i++) {

                                            indexA = indexSPre + i;

                                            if (i == 3) {
                                                epochs.get(indexA).setState(SleepState.GOTO_SLEEP);
                                                gotoSleepIndex = indexA;
                                            } else if (i < 3) {
                                                epochs.get(indexA).setState(SleepState.WAKE_S);
                                            } else {
                                                epochs.get(indexA).setState(SleepState.LOW_SLEEP);
                                            }
                                        }
                                    }

                                    // The last quietCounter epochs then become DEEP_SLEEP, but
                                    // never at or before gotoSleepIndex. Continuing the example
                                    // with quietCounter 5: the window 15 to 19 overlaps onset at
                                    // 15, so lenC drops to 4 and epochs 16 to 19 become
                                    // DEEP_SLEEP.
                                    if (epochs.size() >= quietCounter) {
                                        indexS = epochs.size() - quietCounter;
                                        lenC = quietCounter;
                                    } else {
                                        indexS = 0;
                                        lenC = epochs.size();
                                    }
                                    if (indexS <= gotoSleepIndex) {
                                        lenC = lenC - (gotoSleepIndex - indexS + 1);
                                        indexS = gotoSleepIndex + 1;
                                    }

                                    if (lenC > 0)
                                        for (i = 0; i < lenC; i++) {
                                            epochs.get(indexS + i).setState(SleepState.DEEP_SLEEP);
                                        }
                                    // Both counters are cleared because LOW_SLEEP reuses
                                    // wakeCounter to count quiet samples.
                                    wakeCounter = 0;
                                    quietCounter = 0;
                                    state = SleepState.DEEP_SLEEP;
                                    return;
                                } else {
                                    tmpstate = SleepState.WAKE_S;
                                }
                            } else {
                                wakeCounter = 0;
                                quietCounter = 0;
                                tmpstate = SleepState.WAKE_S;
                                state = SleepState.WAKE_S;
                            }
                            break;
                        // Motion of 1000 or more ends the night only from 6 to 12, the only
                        // processed hours inside 5 < hour < 19. Before that it is recorded as
                        // NIGHT_MOVE without leaving sleep. Here wakeCounter counts samples under
                        // 200 in a row: the fourth moves to DEEP_SLEEP, and any sample from 200 to
                        // 999 restarts the count.
                        case LOW_SLEEP:
                            if (movescale >= 1000) {
                                wakeCounter = 0;
                                if (hour > 5 && hour < 19) {
                                    tmpstate = SleepState.WAKEUP;
                                    state = SleepState.WAKE_S;
                                } else {
                                    tmpstate = SleepState.NIGHT_MOVE;
                                }
                            } else if (movescale < 200) {
                                wakeCounter++;
                                if (wakeCounter > 3) {
                                    tmpstate = SleepState.DEEP_SLEEP;
                                    state = SleepState.DEEP_SLEEP;
                                } else {
                                    tmpstate = SleepState.LOW_SLEEP;
                                }
                            } else {
                                wakeCounter = 0;
                                tmpstate = SleepState.LOW_SLEEP;
                            }
                            break;
                        // Same wake-up rule as LOW_SLEEP. Any sample from 200 to 999 drops back to
                        // LOW_SLEEP at once, with no counting.
                        case DEEP_SLEEP:
                            if (movescale >= 1000) {
                                wakeCounter = 0;
                                if (hour > 5 && hour < 19) {
                                    tmpstate = SleepState.WAKEUP;
                                    state = SleepState.WAKE_S;
                                } else {
                                    tmpstate = SleepState.NIGHT_MOVE;
                                }
                            } else if (movescale >= 200) {
                                wakeCounter = 0;
                                tmpstate = SleepState.LOW_SLEEP;
                                state = SleepState.LOW_SLEEP;
                            } else {
                                wakeCounter = 0;
                                tmpstate = SleepState.DEEP_SLEEP;
                            }
                            break;
                        // Entered through checkNoWear or applyNoWear, and left as soon as motion
                        // rises above 100.
                        case NO_WEAR:
                            if (movescale <= 100) {
                                tmpstate = SleepState.NO_WEAR;
                            } else {
                                tmpstate = SleepState.WAKE_S;
                                state = SleepState.WAKE_S;
                            }
                            break;
                        default:
                            break;
                    }

                    // One epoch for this sample is appended here. When checkNoWear fired during
                    // this sample it already appended a NO_WEAR epoch for the same time, so that
                    // sample ends up with two.
                    epochs.add(new SleepEpoch(mAlgoIn.getmTime(), tmpstate));

                    // A WAKEUP is moved back two epochs: of the last three, the oldest becomes
                    // WAKEUP and the other two, including the one just appended, become WAKE_S.
                    // With 10 epochs, epoch 7 becomes WAKEUP and 8 and 9 WAKE_S. In this variant
                    // wakeUpFlag stays 1 afterwards until flushPendingSleep or reset clears it,
                    // which keeps applyNoWear from rewriting the night.
                    if (tmpstate == SleepState.WAKEUP) { // 修正起床前后的记录
                        wakeUpFlag = 1;
                        int indexS, lenC, indexA;
                        if (epochs.size() >= 3) {
                            indexS = epochs.size() - 3;
                            lenC = 3;
                        } else {
                            indexS = 0;
                            lenC = epochs.size();
                        }

                        if (lenC > 0) {
                            for (i = 0; i < lenC; i++) {
                                indexA = indexS + i;
                                if (i != 0) {
                                    epochs.get(indexA).setState(SleepState.WAKE_S);
                                } else {
                                    epochs.get(indexA).setState(SleepState.WAKEUP);
                                }
                            }
                        }
                    }
                }
            }


        } else if (algotype == AlgoType.VCOMB_3_AIX) {
            hour = TimeUtils.getHour(mAlgoIn.getmTime());
            hourOfDay = hour;

            // 13 ~ 18 点之间的数据不作处理
            if (hour >= 19 || hour <= 12) {
                // Pending samples stay NO_WEAR until one reaches 2000.
                if (noWearPending) {
                    if (mAlgoIn.getmQuantityOfMotion() < 2000) {
                        tmpstate = SleepState.NO_WEAR;
                    } else {
                        tmpstate = SleepState.WAKE_S;
                        state = SleepState.WAKE_S;
                        noWearPending = false;
                    }
                    epochs.add(new SleepEpoch(mAlgoIn.getmTime(), tmpstate));
                } else {
                    // 移动长度为3的体动窗口
                    for (i = 0; i < 2; i++) {
                        motionWindow[i] = motionWindow[i + 1];
                    }
                    motionWindow[2] = mAlgoIn.getmQuantityOfMotion();

                    movescale = mAlgoIn.getmQuantityOfMotion();

                    // The still threshold here is 128; above it both no-wear counters restart.
                    if (movescale <= 128) {
                        checkNoWear(hour, mAlgoIn, algotype);
                    } else {
                        noWearCounter = 0;
                        stillCounter = 0;
                    }

                    if (movescale >= 2000) {
                        flushPendingSleep(hour, algotype);
                    }

                    switch (state) {
                        // The daytime hold works as in VCOMB_2_AIX; at night a sample under 500
                        // opens the confirmation window and one at or below 200 counts as quiet.
                        case WAKE_S://非睡眠状态
                            if (hour >= 6 && hour <= 19) {
                                tmpstate = SleepState.WAKE_S;
                            } else {
                                wakeCounter++;// 醒计数
                                if (movescale < 500) {
                                    tmpstate = SleepState.WAKE_S;
                                    state = SleepState.GOTO_SLEEP_ENSURE;
                                    if (movescale <= 200) {
                                        quietCounter++;
                                    } else {
                                        quietCounter = 0;
                                    }
                                } else {
                                    wakeCounter = 0;
                                    tmpstate = SleepState.WAKE_S;
                                }
                            }
                            break;
                        case GOTO_SLEEP_ENSURE://睡眠确认状态
                            if (movescale < 500) {
                                wakeCounter++;
                                if (movescale <= 200) {
                                    quietCounter++;
                                } else {
                                    quietCounter = 0;
                                }

                                // Onset needs five quiet samples in a row, all staying under 500.
                                if (quietCounter >= 5) {
                                    epochs.add(new SleepEpoch(mAlgoIn.getmTime(), SleepState.LOW_SLEEP));

                                    int indexS, lenC, indexA, indexSPre, lenCPre;

                                    // Here the epoch just before the confirmation window becomes
                                    // GOTO_SLEEP and every epoch in the window becomes LOW_SLEEP.
                                    // Example: with 20 epochs and wakeCounter 8, indexS is 12, so
                                    // epoch 11 is GOTO_SLEEP and 12 to 19 are LOW_SLEEP. If the
                                    // window starts at index 0 there is no epoch before it:
                                    // lenCPre is 0, and nothing is relabelled or stored as onset.
                                    if (epochs.size() >= wakeCounter) {
                                        indexS = epochs.size() - wakeCounter;
                                        lenC = wakeCounter;
                                    } else {
                                        indexS = 0;
                                        lenC = epochs.size();
                                    }

                                    if (indexS >= 1) {
                                        indexSPre = indexS - 1;
                                        lenCPre = wakeCounter + 1;
                                    } else {
                                        indexSPre = 0;
                                        lenCPre = indexS;
                                    }

                                    if (lenCPre > 0) {
                                        for (i = 0; i < lenCPre; i++) {

                                            indexA = indexSPre + i;

                                            if (i == 0) {
                                                epochs.get(indexA).setState(SleepState.GOTO_SLEEP);
                                                gotoSleepIndex = indexA;
                                            } else {
                                                epochs.get(indexA).setState(SleepState.LOW_SLEEP);
                                            }
                                        }
                                    }

                                    // The last quietCounter epochs become DEEP_SLEEP with no check
                                    // against onset, since onset lies before the window. In the
                                    // example above that is 15 to 19.
                                    if (epochs.size() >= quietCounter) {
                                        indexS = epochs.size() - quietCounter;
                                        lenC = quietCounter;
                                    } else {
                                        indexS = 0;
                                        lenC = epochs.size();
                                    }

                                    if (lenC > 0) {
                                        for (i = 0; i < lenC; i++) {
                                            epochs.get(indexS + i).setState(SleepState.DEEP_SLEEP);
                                        }
                                    }

                                    wakeCounter = 0;
                                    quietCounter = 0;

                                    state = SleepState.DEEP_SLEEP;
                                    return;
                                } else {
                                    tmpstate = SleepState.WAKE_S;
                                }
                            } else {
                                wakeCounter = 0;
                                quietCounter = 0;
                                tmpstate = SleepState.WAKE_S;
                                state = SleepState.WAKE_S;
                            }
                            break;
                        case LOW_SLEEP:
                            // Sleep states react at 900, below the 2000 used for flushing, so
                            // samples from 900 to 1999 can end the night from 6 to 12 or mark
                            // NIGHT_MOVE without cancelling an evening onset.
                            if (movescale >= 900) {
                                wakeCounter = 0;
                                if (hour > 5 && hour < 19) {
                                    tmpstate = SleepState.WAKEUP;
                                    state = SleepState.WAKE_S;
                                } else {
                                    tmpstate = SleepState.NIGHT_MOVE;
                                }
                            } else if (movescale < 200) {
                                wakeCounter++;
                                if (wakeCounter > 3) {
                                    tmpstate = SleepState.DEEP_SLEEP;
                                    state = SleepState.DEEP_SLEEP;
                                } else {
                                    tmpstate = SleepState.LOW_SLEEP;
                                }
                            } else {
                                wakeCounter = 0;
                                tmpstate = SleepState.LOW_SLEEP;
                            }
                            break;
                        case DEEP_SLEEP:
                            if (movescale >= 900) {
                                wakeCounter = 0;
                                if (hour > 5 && hour < 19) {
                                    tmpstate = SleepState.WAKEUP;
                                    state = SleepState.WAKE_S;
                                } else {
                                    tmpstate = SleepState.NIGHT_MOVE;
                                }
                            } else if (movescale >= 200) {
                                wakeCounter = 0;
                                tmpstate = SleepState.LOW_SLEEP;
                                state = SleepState.LOW_SLEEP;
                            } else {
                                wakeCounter = 0;
                                tmpstate = SleepState.DEEP_SLEEP;
                            }
                            break;
                        case NO_WEAR:
                            if (movescale <= 128) {
                                tmpstate = SleepState.NO_WEAR;
                            } else {
                                tmpstate = SleepState.WAKE_S;
                                state = SleepState.WAKE_S;
                            }
                            break;
                        default:
                            break;
                    }

                    epochs.add(new SleepEpoch(mAlgoIn.getmTime(), tmpstate));

                    // Unlike VCOMB_2_AIX, the flag is consumed and cleared in the same call, so it
                    // never carries into later samples or into applyNoWear.
                    if (tmpstate == SleepState.WAKEUP) { // 修正起床前后的记录
                        wakeUpFlag = 1;
                    }

                    if (1 == wakeUpFlag) {
                        int indexS, lenC, indexA;
                        // Same two-epoch shift as VCOMB_2_AIX: of the last three epochs, the
                        // oldest becomes WAKEUP and the others WAKE_S.
                        if (epochs.size() >= 3) {
                            indexS = epochs.size() - 3;
                            lenC = 3;
                        } else {
                            indexS = 0;
                            lenC = epochs.size();
                        }

                        if (lenC > 0) {
                            for (i = 0; i < lenC; i++) {
                                indexA = indexS + i;
                                if (i != 0) {
                                    epochs.get(indexA).setState(SleepState.WAKE_S);
                                } else {
                                    epochs.get(indexA).setState(SleepState.WAKEUP);
                                }
                            }
                        }
                        wakeUpFlag = 0;
                    }
                }
            }


        } else if (algotype == AlgoType.VCOMB_NEW_V001) {
            hour = TimeUtils.getHour(mAlgoIn.getmTime());
            hourOfDay = hour;

            // 13 ~ 18 点之间的数据不作处理
            if (hour >= 19 || hour <= 12) {
                // The average uses integer division and is written back into mAlgoIn, so the
                // caller's object and checkNoWear both see the averaged value. Example: a window
                // of 30, 60 and 0 sums to 90 and gives 30. Unlike the other variants, the window
                // also moves while noWearPending is set.
                int sum = 0;
                // 移动长度为3的体动窗口，取平均值作为体动量
                for (i = 0; i < 2; i++) {
                    motionWindow[i] = motionWindow[i + 1];
                }
                motionWindow[2] = mAlgoIn.getmQuantityOfMotion();

                for (i = 0; i < 3; i++) {
                    sum = sum + motionWindow[i];
                }
                movescale = sum / 3;

                mAlgoIn.setmQuantityOfMotion(movescale);

                // Pending samples stay NO_WEAR until the averaged motion reaches 360.
                if (noWearPending) {
                    if (mAlgoIn.getmQuantityOfMotion() < 360) {
                        tmpstate = SleepState.NO_WEAR;
                    } else {
                        tmpstate = SleepState.WAKE_S;
                        state = SleepState.WAKE_S;
                        noWearPending = false;
                    }
                    epochs.add(new SleepEpoch(mAlgoIn.getmTime(), tmpstate));
                } else {
                    // The still threshold is 25 on the averaged value; above it both no-wear
                    // counters restart.
                    if (movescale <= 25) {
                        checkNoWear(hour, mAlgoIn, algotype);
                    } else {
                        noWearCounter = 0;
                        stillCounter = 0;
                    }

                    if (movescale >= 360) {
                        flushPendingSleep(hour, algotype);
                    }

                    switch (state) {
                        case WAKE_S://非睡眠状态
                            if (hour >= 6 && hour <= 19) {
                                tmpstate = SleepState.WAKE_S;
                            } else {
                                wakeCounter++; // 醒计数
                                if (movescale < 180) {
                                    tmpstate = SleepState.WAKE_S;
                                    state = SleepState.GOTO_SLEEP_ENSURE;
                                    if (movescale <= 25) {
                                        quietCounter++;
                                    } else {
                                        quietCounter = 0;
                                    }
                                } else {
                                    wakeCounter = 0;
                                    tmpstate = SleepState.WAKE_S;
                                }
                            }
                            break;
                        case GOTO_SLEEP_ENSURE://睡眠确认状态
                            if (movescale < 180) {
                                wakeCounter++;
                                if (movescale <= 25) {
                                    quietCounter++;
                                } else {
                                    quietCounter = 0;
                                }

                                // Three quiet samples in a row confirm onset in this variant.
                                if (quietCounter >= 3) {
                                    epochs.add(new SleepEpoch(mAlgoIn.getmTime(), SleepState.LOW_SLEEP));

                                    int indexS, lenC, indexA, indexSPre, lenCPre;
                                    // The relabelled span starts one epoch before the confirmation
                                    // window and has wakeCounter+1 epochs. Its first epoch stays
                                    // WAKE_S, the second (the window's first epoch) becomes
                                    // GOTO_SLEEP, and the rest become LOW_SLEEP. Example: with 20
                                    // epochs and wakeCounter 6, epoch 13 is WAKE_S, 14 GOTO_SLEEP
                                    // and 15 to 19 LOW_SLEEP. When the window starts at 0,
                                    // relabelling begins at 0 and GOTO_SLEEP lands on index 1.
                                    if (epochs.size() >= wakeCounter) {
                                        indexS = epochs.size() - wakeCounter;
                                        lenC = wakeCounter;
                                    } else {
                                        indexS = 0;
                                        lenC = epochs.size();
                                    }

                                    if (indexS >= 1) {
                                        indexSPre = indexS - 1;
                                        lenCPre = wakeCounter + 1;
                                    } else {
                                        indexSPre = 0;
                                        lenCPre = wakeCounter;
                                    }

                                    if (lenCPre > 0) {
                                        for (i = 0; i < lenCPre; i++) {
                                            indexA = indexSPre + i;

                                            if (i == 0) {
                                                epochs.get(indexA).setState(SleepState.WAKE_S);
                                            } else if (i == 1) {
                                                epochs.get(indexA).setState(SleepState.GOTO_SLEEP);
                                                gotoSleepIndex = indexA;
                                            } else {
                                                epochs.get(indexA).setState(SleepState.LOW_SLEEP);
                                            }
                                        }
                                    }

                                    // Only the last quietCounter−1 epochs become DEEP_SLEEP. In
                                    // the example above, with quietCounter 3, indexS is 18, so
                                    // epochs 18 and 19 change.
                                    if (epochs.size() >= quietCounter) {
                                        indexS = epochs.size() - quietCounter + 1;
                                        lenC = quietCounter - 1;
                                    } else {
                                        indexS = 0 + 1;
                                        lenC = epochs.size() - 1;
                                    }

                                    if (lenC > 0)
                                        for (i = 0; i < lenC; i++) {
                                            epochs.get(indexS + i).setState(SleepState.DEEP_SLEEP);
                                        }

                                    wakeCounter = 0;
                                    quietCounter = 0;
                                    state = SleepState.DEEP_SLEEP;
                                    return;
                                } else
                                    tmpstate = SleepState.WAKE_S;
                            } else {
                                wakeCounter = 0;
                                quietCounter = 0;
                                tmpstate = SleepState.WAKE_S;
                                state = SleepState.WAKE_S;
                            }
                            break;
                        case LOW_SLEEP:
                            // From 6 to 12, averaged motion of 200 or more is a WAKEUP. At night,
                            // 280 or more is NIGHT_MOVE and 200 to 279 stays LOW_SLEEP. Values
                            // below 25 count toward DEEP_SLEEP, which is reached on the fourth in
                            // a row.
                            if (movescale >= 200) {
                                wakeCounter = 0;
                                if (hour > 5 && hour < 19) {
                                    tmpstate = SleepState.WAKEUP;
                                    state = SleepState.WAKE_S;
                                } else if (movescale >= 280) {
                                    tmpstate = SleepState.NIGHT_MOVE;
                                } else {
                                    tmpstate = SleepState.LOW_SLEEP;
                                }
                            } else if (movescale < 25) {
                                wakeCounter++;
                                if (wakeCounter > 3) {
                                    tmpstate = SleepState.DEEP_SLEEP;
                                    state = SleepState.DEEP_SLEEP;
                                } else {
                                    tmpstate = SleepState.LOW_SLEEP;
                                }
                            } else {
                                wakeCounter = 0;
                                tmpstate = SleepState.LOW_SLEEP;
                            }

                            break;
                        case DEEP_SLEEP:
                            // At night, motion from 200 to 279 is labelled LOW_SLEEP while state
                            // stays DEEP_SLEEP. Motion from 25 to 199 moves state itself down to
                            // LOW_SLEEP.
                            if (movescale >= 200) {
                                wakeCounter = 0;
                                if (hour > 5 && hour < 19) {
                                    tmpstate = SleepState.WAKEUP;
                                    state = SleepState.WAKE_S;
                                } else if (movescale >= 280) {
                                    tmpstate = SleepState.NIGHT_MOVE;
                                } else {
                                    tmpstate = SleepState.LOW_SLEEP;
                                }
                            } else if (movescale >= 25) {
                                wakeCounter = 0;
                                tmpstate = SleepState.LOW_SLEEP;
                                state = SleepState.LOW_SLEEP;
                            } else {
                                wakeCounter = 0;
                                tmpstate = SleepState.DEEP_SLEEP;
                            }

                            break;
                        // NO_WEAR ends once averaged motion rises above 35, a different limit from
                        // the 25 used for still samples.
                        case NO_WEAR:
                            if (movescale <= 35) {
                                tmpstate = SleepState.NO_WEAR;
                            } else {
                                tmpstate = SleepState.WAKE_S;
                                state = SleepState.WAKE_S;
                            }
                            break;
                        default:
                            break;
                    }

                    epochs.add(new SleepEpoch(mAlgoIn.getmTime(), tmpstate));

                    if (tmpstate == SleepState.WAKEUP) {// 修正起床前后的记录
                        wakeUpFlag = 1;
                    }

                    // First count the unbroken run of NIGHT_MOVE epochs just before the newly
                    // appended one, walking back from size−2 until another state appears or the
                    // list begins.
                    if (1 == wakeUpFlag) {
                        // 统计末尾连续的夜动记录数
                        int nightUpCount = 0;
                        for (int tmpCForIndex = epochs.size() - 2 - nightUpCount; !(tmpCForIndex < 0) &&
                                epochs.get(tmpCForIndex).getState() == SleepState.NIGHT_MOVE;
                             nightUpCount++, tmpCForIndex = epochs.size() - 2 - nightUpCount) {
                        }

                        int indexS, lenC, indexA;
                        // The wake-up point is moved back before that run and three more epochs;
                        // the loop covers lenC+1 epochs ending at the last one. Example: with 30
                        // epochs and nightUpCount 2, indexS is 24, so epoch 24 becomes WAKEUP and
                        // 25 to 29 WAKE_S. wakeUpMarked allows one WAKEUP until reset; a later
                        // wake-up leaves that slot as WAKE_S.
                        if (epochs.size() > nightUpCount + 3) {
                            indexS = epochs.size() - (nightUpCount + 3) - 1;
                            lenC = nightUpCount + 3;
                        } else {
                            indexS = 0;
                            lenC = epochs.size();
                        }

                        if (lenC > 0) {
                            for (i = 0; i < lenC + 1; i++) {
                                indexA = indexS + i;
                                if (i != 0) {
                                    epochs.get(indexA).setState(SleepState.WAKE_S);
                                } else {
                                    if (0 == wakeUpMarked) {
                                        epochs.get(indexA).setState(SleepState.WAKEUP);
                                        wakeUpMarked = 1;
                                    } else {
                                        epochs.get(indexA).setState(SleepState.WAKE_S);
                                    }
                                }
                            }
                        }

                        // Next, find the first WAKEUP in the whole list and the latest GOTO_SLEEP
                        // before it. The local gotoSleepIndex shadows the field, which keeps its
                        // value.
                        wakeUpFlag = 0;
                        int gotoSleepIndex = 0;
                        int wakeUpIndex = 0;
                        lenC = epochs.size();
                        for (i = 0; i < lenC; i++) {
                            if (epochs.get(i).getState() == SleepState.GOTO_SLEEP) {
                                gotoSleepIndex = i;
                            } else if (epochs.get(i).getState() == SleepState.WAKEUP) {
                                wakeUpIndex = i;
                                break;
                            }
                        }

                        // A sleep of at most 12 epochs between onset and wake-up is discarded, and
                        // every epoch from onset through wake-up becomes WAKE_S. Example:
                        // GOTO_SLEEP at 40 and WAKEUP at 48 relabels 40 to 48. If no WAKEUP
                        // exists, wakeUpIndex stays 0 and nothing changes.
                        if (wakeUpIndex > gotoSleepIndex && (wakeUpIndex - gotoSleepIndex <= 12)) {
                            lenC = wakeUpIndex - gotoSleepIndex + 1;
                            for (i = 0; i < lenC; i++) {
                                epochs.get(gotoSleepIndex + i).setState(SleepState.WAKE_S);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    List<SleepEpoch> getResults(AlgoType algotype) {
        markWakeUp(algotype);

        return epochs;
    }

    @Override
    String getVersion(AlgoType algotype) {
        return algotype.getVersionName();
    }

    @Override
    void printChangeLog(AlgoType algotype) {
        BSLogger.log(logTag, "版本号：" + getVersion(algotype));
        BSLogger.log(logTag, "修改纪录：");
        BSLogger.log(logTag, "1、增加未佩戴手环的判断规则， 引入更严格的判断机制， 与之前的判断机制并列使用；");
        BSLogger.log(logTag, "2、增加检测到进入睡眠， 检测不到起床的处理机制；");
        BSLogger.log(logTag, "3、早起判断如果有未带手环， 之前未带手环起始点判定为起床");
    }

    @Override
    protected void flushPendingSleep(int hour, AlgoType algotype) {
        int norSleepEnsureLen = 0;

        if (algotype == AlgoType.VCOMB_2_AIX) {
            if (gotoSleepIndex != 0) {
                // From 19 onward the onset is always dropped, however many epochs ago it was.
                if (hour >= 19 && hour <= 24) {
                    norSleepEnsureLen = epochs.size() - gotoSleepIndex;
                    for (int i = 0; i < norSleepEnsureLen; i++) {
                        epochs.get(gotoSleepIndex + i).setState(SleepState.WAKE_S);
                    }
                    state = SleepState.WAKE_S;
                    wakeCounter = 0;
                    quietCounter = 0;
                    pendingCounter = 0;
                    wakeUpFlag = 0;
                    gotoSleepIndex = 0;
                } else if (hour >= 0 && hour <= 1) {
                    norSleepEnsureLen = epochs.size() - gotoSleepIndex;
                    if (norSleepEnsureLen <= 36) {
                        for (int i = 0; i < norSleepEnsureLen; i++) {
                            epochs.get(gotoSleepIndex + i).setState(SleepState.WAKE_S);
                        }
                        state = SleepState.WAKE_S;
                        wakeCounter = 0;
                        quietCounter = 0;
                        pendingCounter = 0;
                        wakeUpFlag = 0;
                        gotoSleepIndex = 0;
                    }
                }
            }
        } else if (algotype == AlgoType.VCOMB_3_AIX) {
            // Same rule as VCOMB_2_AIX: always dropped from 19, and dropped at hours 0 and 1 only
            // within 36 epochs of onset.
            if (gotoSleepIndex != 0) {
                if (hour >= 19 && hour <= 24) {
                    norSleepEnsureLen = epochs.size() - gotoSleepIndex;
                    for (int i = 0; i < norSleepEnsureLen; i++) {
                        epochs.get(gotoSleepIndex + i).setState(SleepState.WAKE_S);
                    }
                    state = SleepState.WAKE_S;
                    wakeCounter = 0;
                    quietCounter = 0;
                    pendingCounter = 0;
                    wakeUpFlag = 0;
                    gotoSleepIndex = 0;
                } else if (hour >= 0 && hour <= 1) {
                    norSleepEnsureLen = epochs.size() - gotoSleepIndex;
                    if (norSleepEnsureLen <= 36) {
                        for (int i = 0; i < norSleepEnsureLen; i++) {
                            epochs.get(gotoSleepIndex + i).setState(SleepState.WAKE_S);
                        }
                        state = SleepState.WAKE_S;
                        wakeCounter = 0;
                        quietCounter = 0;
                        pendingCounter = 0;
                        wakeUpFlag = 0;
                        gotoSleepIndex = 0;
                    }
                }
            }
        } else if (algotype == AlgoType.VCOMB_NEW_V001) {
            if (gotoSleepIndex != 0) {
                if (hour >= 19 && hour <= 24) {
                    norSleepEnsureLen = epochs.size() - gotoSleepIndex;
                    for (int i = 0; i < norSleepEnsureLen; i++) {
                        epochs.get(gotoSleepIndex + i).setState(SleepState.WAKE_S);
                    }
                    state = SleepState.WAKE_S;
                    wakeCounter = 0;
                    quietCounter = 0;
                    pendingCounter = 0;
                    wakeUpFlag = 0;
                    gotoSleepIndex = 0;
                } else if (hour >= 0 && hour <= 0) {
                    norSleepEnsureLen = epochs.size() - gotoSleepIndex;
                    if (norSleepEnsureLen <= 54) {
                        for (int i = 0; i < norSleepEnsureLen; i++) {
                            epochs.get(gotoSleepIndex + i).setState(SleepState.WAKE_S);
                        }
                        state = SleepState.WAKE_S;
                        wakeCounter = 0;
                        quietCounter = 0;
                        pendingCounter = 0;
                        wakeUpFlag = 0;
                        gotoSleepIndex = 0;
                    }
                }
            }
        }
    }

    @Override
    public void applyNoWear(int hour, AlgoType algotype) {
        int norSleepEnsureLen = 0;

        if (algotype == AlgoType.VCOMB_2_AIX) {
            // This variant also requires wakeUpFlag to be 0, and that flag stays 1 after a WAKEUP
            // here, so a night already closed by a wake-up is left as it is.
            if (gotoSleepIndex != 0 && wakeUpFlag == 0) {
                norSleepEnsureLen = epochs.size() - gotoSleepIndex;

                for (int i = 0; i < norSleepEnsureLen; i++) {
                    epochs.get(gotoSleepIndex + i).setState(SleepState.NO_WEAR);
                }

                state = SleepState.NO_WEAR;
                wakeCounter = 0;
                quietCounter = 0;
                pendingCounter = 0;
                wakeUpFlag = 0;
                gotoSleepIndex = 0;

                // From 0 to 5 the pending flag is set, and processData then records every later
                // sample as NO_WEAR until motion reaches 1000.
                if (hour <= 5) {
                    noWearPending = true;
                }
            }
        } else if (algotype == AlgoType.VCOMB_3_AIX) {
            // No wakeUpFlag condition here; pending is set at hours up to 5 and released at 2000.
            if (gotoSleepIndex != 0) {
                norSleepEnsureLen = epochs.size() - gotoSleepIndex;

                for (int i = 0; i < norSleepEnsureLen; i++) {
                    epochs.get(gotoSleepIndex + i).setState(SleepState.NO_WEAR);
                }

                state = SleepState.NO_WEAR;
                wakeCounter = 0;
                quietCounter = 0;
                pendingCounter = 0;
                wakeUpFlag = 0;
                gotoSleepIndex = 0;

                if (hour <= 5) {
                    noWearPending = true;
                }
            }
        } else if (algotype == AlgoType.VCOMB_NEW_V001) {
            // Acts only at night (0 to 5 and 19 to 23 among processed hours). From 6 to 12 the
            // onset is kept, so checkNoWear can mark a wake-up instead. Pending is set only from 2
            // to 5.
            if (hour < 6 || hour > 12) {
                if (gotoSleepIndex != 0) {
                    norSleepEnsureLen = epochs.size() - gotoSleepIndex;

                    for (int i = 0; i < norSleepEnsureLen; i++) {
                        epochs.get(gotoSleepIndex + i).setState(SleepState.NO_WEAR);
                    }

                    state = SleepState.NO_WEAR;
                    wakeCounter = 0;
                    quietCounter = 0;
                    pendingCounter = 0;
                    wakeUpFlag = 0;
                    gotoSleepIndex = 0;

                    if (hour >= 2 && hour <= 5) {
                        noWearPending = true;
                    }
                }
            }
        }
    }

    @Override
    protected void checkNoWear(int hour, BSSleepDataOld mAlgoIn, AlgoType algotype) {
        int indexS, lenC, indexSPre, lenCPre;

        if (algotype == AlgoType.VCOMB_2_AIX) {
            if (mAlgoIn.getmQuantityOfMotion() <= 10) {
                noWearCounter++;
            } else {
                noWearCounter = 0;
            }
            stillCounter++;

            // Limits: 27 still samples, or 12 in a row at or below 10.
            if (stillCounter >= 27 || noWearCounter >= 12) {
                // applyNoWear runs first so the stretch from onset is rewritten. A NO_WEAR epoch
                // for the current sample is then appended, so the run at the end of the list
                // matches stillCounter.
                applyNoWear(hour, algotype);

                epochs.add(new SleepEpoch(mAlgoIn.getmTime(), SleepState.NO_WEAR));

                // The last stillCounter epochs, including the one just appended, become NO_WEAR.
                // Example: stillCounter 27 with 50 epochs gives 23 to 49. This variant sets
                // lenCPre to 0, so no epoch before the run is touched.
                if (epochs.size() >= stillCounter) {
                    indexS = epochs.size() - stillCounter;
                    lenC = stillCounter;
                } else {
                    indexS = 0;
                    lenC = epochs.size();
                }

                if (indexS >= 0) {
                    indexSPre = indexS;
                    lenCPre = 0;
                } else {
                    indexSPre = 0;
                    lenCPre = indexS;
                }

                if (lenCPre > 0) {
                    for (int i = 0; i < lenCPre; i++) {
                        // 将WEAR修改为waking
                        SleepEpoch algoOutPar = epochs.get(indexSPre + i);
                        if (algoOutPar.getState() != SleepState.NO_WEAR) {
                            algoOutPar.setState(SleepState.WAKE_S);
                        }
                    }
                }

                for (int i = 0; i < lenC; i++) {
                    epochs.get(indexS + i).setState(SleepState.NO_WEAR);
                }
                // The counters restart, so a further still run must build up from zero before it
                // fires again.
                state = SleepState.NO_WEAR;
                stillCounter = 0;
                noWearCounter = 0;
            }
        } else if (algotype == AlgoType.VCOMB_3_AIX) {
            if (mAlgoIn.getmQuantityOfMotion() <= 10) {
                noWearCounter++;
            } else {
                noWearCounter = 0;
            }
            stillCounter++;

            // Limits: 27 still samples, or 5 in a row at or below 10.
            if (stillCounter >= 27 || noWearCounter >= 5) {
                applyNoWear(hour, algotype);

                epochs.add(new SleepEpoch(mAlgoIn.getmTime(), SleepState.NO_WEAR));

                if (epochs.size() >= stillCounter) {
                    indexS = epochs.size() - stillCounter;
                    lenC = stillCounter;
                } else {
                    indexS = 0;
                    lenC = epochs.size();
                }

                // Here the single epoch just before the run becomes WAKE_S unless it is already
                // NO_WEAR. Example: with 50 epochs and stillCounter 27 the run is 23 to 49 and
                // epoch 22 is rewritten. If the run starts at index 0 there is nothing before it.
                if (indexS >= 1) {
                    indexSPre = indexS - 1;
                    lenCPre = 1;
                } else {
                    indexSPre = 0;
                    lenCPre = indexS;
                }

                if (lenCPre > 0) {
                    for (int i = 0; i < lenCPre; i++) {
                        // 将WEAR修改为waking
                        SleepEpoch algoOutPar = epochs.get(indexSPre + i);
                        if (algoOutPar.getState() != SleepState.NO_WEAR) {
                            algoOutPar.setState(SleepState.WAKE_S);
                        }
                    }
                }

                for (int i = 0; i < lenC; i++) {
                    epochs.get(indexS + i).setState(SleepState.NO_WEAR);
                }
                state = SleepState.NO_WEAR;
                stillCounter = 0;
                noWearCounter = 0;
            }
        } else if (algotype == AlgoType.VCOMB_NEW_V001) {
            // Limits: 45 still samples, with averaged motion at or below 25, or 100 at or below
            // 32.
            if (mAlgoIn.getmQuantityOfMotion() <= 32) {
                noWearCounter++;
            } else {
                noWearCounter = 0;
            }
            stillCounter++;

            if (stillCounter >= 45 || noWearCounter >= 100) {
                applyNoWear(hour, algotype);

                epochs.add(new SleepEpoch(mAlgoIn.getmTime(), SleepState.NO_WEAR));

                if (epochs.size() >= stillCounter) {
                    indexS = epochs.size() - stillCounter;
                    lenC = stillCounter;
                } else {
                    indexS = 0;
                    lenC = epochs.size();
                }

                if (indexS >= 1) {
                    indexSPre = indexS - 1;
                    lenCPre = 1;
                } else {
                    indexSPre = 0;
                    lenCPre = indexS;
                }

                if (lenCPre > 0) {
                    // From 6 to 12, with an onset still recorded (applyNoWear keeps it at these
                    // hours), the epoch before the run becomes the night's WAKEUP unless it is
                    // already WAKE_S or a wake-up was already marked. At other hours it becomes
                    // WAKE_S unless it is already NO_WEAR.
                    if (hour >= 6 && hour <= 12) {
                        // 早起时将未佩戴前一个记录标记为起床
                        SleepEpoch algoOutPar = epochs.get(indexSPre);
                        if (gotoSleepIndex != 0 && algoOutPar.getState() != SleepState.WAKE_S) {
                            if (0 == wakeUpMarked) {
                                algoOutPar.setState(SleepState.WAKEUP);
                                wakeUpMarked = 1;
                            }
                        }
                    } else {
                        for (int i = 0; i < lenCPre; i++) {
                            // 将WEAR修改为waking
                            SleepEpoch algoOutPar = epochs.get(indexSPre + i);
                            if (algoOutPar.getState() != SleepState.NO_WEAR) {
                                algoOutPar.setState(SleepState.WAKE_S);
                            }
                        }
                    }
                }

                for (int i = 0; i < lenC; i++) {
                    epochs.get(indexS + i).setState(SleepState.NO_WEAR);
                }
                state = SleepState.NO_WEAR;
                stillCounter = 0;
                noWearCounter = 0;
            }
        }
    }

    @Override
    protected void markWakeUp(AlgoType algotype) {
        SleepEpoch algoOut = null;

        if (algotype == AlgoType.VCOMB_2_AIX) {
            if (gotoSleepIndex != 0 && hourOfDay <= 12) {
                if (state != SleepState.WAKE_S && state != SleepState.NO_WEAR && state != SleepState.WAKEUP) {
                    algoOut = epochs.get(epochs.size() - 1);
                    algoOut.setState(SleepState.WAKEUP);
                }
            }
        } else if (algotype == AlgoType.VCOMB_3_AIX) {
            if (gotoSleepIndex != 0 && hourOfDay <= 12) {
                if (state != SleepState.WAKE_S && state != SleepState.NO_WEAR && state != SleepState.WAKEUP) {
                    algoOut = epochs.get(epochs.size() - 1);// 获取最后一个记录
                    algoOut.setState(SleepState.WAKEUP);
                }
            }
        } else if (algotype == AlgoType.VCOMB_NEW_V001) {
            if (gotoSleepIndex != 0 && hourOfDay <= 12) {
                if (state != SleepState.WAKE_S && state != SleepState.NO_WEAR && state != SleepState.WAKEUP) {
                    algoOut = epochs.get(epochs.size() - 1);
                    // This variant sets at most one WAKEUP, shared with processData and
                    // checkNoWear through wakeUpMarked.
                    if (0 == wakeUpMarked) {
                        algoOut.setState(SleepState.WAKEUP);
                        wakeUpMarked = 1;
                    }
                }
            }
        }
    }
}
