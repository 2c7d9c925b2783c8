/*
 * Fetches sports and sleep records from a StandInBand holding a walk and a night's sleep, and
 * checks what the manager's listener receives. Both listener classes write into the shared got
 * slot in one four-slot layout: status, sports list, raw samples, sleep result. assertWalkAndNight
 * can therefore read either. The tests differ in whether the raw-samples method can be called and
 * in which sleep protocol the band reports.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.listeners.BSGetSportsAndSleepDataListener;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.band.StandInBand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J25: the band's records through the manager, its parsers and the sleep algorithm. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsDataTest {
    private final AtomicReference<Object[]> got = new AtomicReference<>();

    @After
    public void tearDown() throws Exception {
        BandBehindGates.tearDown();
    }

    /** Declares the method the manager looks up by name to hand on the raw samples too. */
    private class WithOriData implements BSGetSportsAndSleepDataListener {
        public void onGetSportsAndSleepData(EnumCmdStatus s, List<BSSportsData> sports, BSSleepAlgoData sleep) {
            // Slot 2 stays null so that this layout matches the raw-samples callback.
            got.set(new Object[]{s, sports, null, sleep});
        }

        @SuppressWarnings("unused")
        public void onGetSportsAndSleepDataWithOriData(EnumCmdStatus s, List<BSSportsData> sports, List<?> ori,
                                                       BSSleepAlgoData sleep) {
            got.set(new Object[]{s, sports, ori, sleep});
        }
    }

    /** Declares the raw-samples method with parameters the manager cannot pass. */
    private class WithWrongOriData implements BSGetSportsAndSleepDataListener {
        public void onGetSportsAndSleepData(EnumCmdStatus s, List<BSSportsData> sports, BSSleepAlgoData sleep) {
            got.set(new Object[]{s, sports, null, sleep});
        }

        @SuppressWarnings("unused")
        public void onGetSportsAndSleepDataWithOriData(EnumCmdStatus s, List<BSSportsData> sports) {
        }
    }

    private StandInBand bandWithANight() throws Exception {
        StandInBand band = BandBehindGates.install(RuntimeEnvironment.getApplication());
        band.walk(20, 110);
        band.sleepLastNight();
        return band;
    }

    @SuppressWarnings("unchecked")
    private void assertWalkAndNight(Object[] r) {
        assertEquals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, r[0]);
        // 2200 is 20 × 110, the two numbers given to walk.
        assertEquals(2200, ((List<BSSportsData>) r[1]).get(0).getQuantity());
        BSSleepAlgoData night = (BSSleepAlgoData) r[3];
        // Times are in milliseconds: at least 90 × 60000 = 5,400,000 of deep sleep, and more than
        // 6 × 3600000 = 21,600,000 between going to sleep and getting up.
        assertTrue(night.getDeepSleepTime() >= 90 * 60000L);
        assertTrue(night.getGetUpPoint() - night.getGotoSleepPoint() > 6 * 3600000L);
    }

    @Test
    public void sportsAndTheNightWithTheRawSamples() throws Exception {
        bandWithANight();
        BandBehindGates.bind();
        BSBandSDKManager.getSDKManager().getSportsAndSleepData(new WithOriData());
        Object[] r = BandBehindGates.await(got);
        assertWalkAndNight(r);
        // The night arrives as 240 raw samples of the new protocol's Data type.
        assertEquals(240, ((List<?>) r[2]).size());
        assertTrue(((List<?>) r[2]).get(0) instanceof BSSleepDataParser.Data);
    }

    @Test
    public void rawSamplesMethodThatCannotTakeThemLeavesTheAnswerToTheListener() throws Exception {
        bandWithANight();
        BandBehindGates.bind();
        BSBandSDKManager.getSDKManager().getSportsAndSleepData(new WithWrongOriData());
        assertWalkAndNight(BandBehindGates.await(got));
    }

    @Test
    public void bandWithoutTheNewSleepProtocolGoesTheOldWay() throws Exception {
        // support(7, 1, false) takes away the new sleep protocol before bind, so the raw samples
        // come back as BSSleepDataOld while the parsed results stay the same.
        bandWithANight().support(7, 1, false);
        BandBehindGates.bind();
        BSBandSDKManager.getSDKManager().getSportsAndSleepData(new WithOriData());
        Object[] r = BandBehindGates.await(got);
        assertWalkAndNight(r);
        assertTrue(((List<?>) r[2]).get(0) instanceof BSSleepDataOld);
    }
}
