/*
 * Builds one made-up night of motion values and checks what the band's parsers and sleep
 * algorithms make of it. night() makes the samples for a given step, newProtocolNight() packs them
 * as a timestamp plus 2-byte words, and sleepRecords() with parseFrames() packs them as 12-byte
 * old-protocol frames. Each route ends in a BSSleepAlgoData that assertNight() checks for stage
 * times, totals and the list of changes. Other tests cover a night cut short, transfers with no
 * samples or missing bytes, sports records ahead of the sleep block, and how much deep sleep a
 * single move removes.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData.SleepStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A night as the band records it, through the parsers into each sleep algorithm: awake from 21:00,
 * still from 22:00 in cycles of 60 min deep and 20 min light, up and moving from 06:30 to 08:00.
 */
public class BSSleepNightTest {
    /**
     * Milliseconds in a minute, since every duration and timestamp compared here is in
     * milliseconds.
     */
    private static final int MIN = 60000;

    /**
     * Local time in the default time zone, in milliseconds; day 12 holds the evening and day 13
     * the morning after.
     */
    private static long at(int day, int hour, int minute, int second) {
        return new GregorianCalendar(2024, 5, day, hour, minute, second).getTimeInMillis();
    }

    /**
     * One sample per stepSec over 11 hours from 21:00, so 330 samples at 120 s and 198 at 200 s.
     */
    private static int[] night(int stepSec, int wake, int light, int deep) {
        int[] values = new int[11 * 3600 / stepSec];
        for (int i = 0; i < values.length; i++) {
            int minute = i * stepSec / 60;
            // Minutes 0–59 (21:00–22:00) and 570 on (06:30 on) are awake; in between, each
            // 80-minute cycle from 22:00 is 60 deep then 20 light. For example, minute 120 gives
            // (120-60)%80 = 60, which is light, so light first starts at 23:00.
            values[i] = minute < 60 || minute >= 570 ? wake : (minute - 60) % 80 < 60 ? deep : light;
        }
        return values;
    }

    /**
     * Only the first three changes and the last one are checked, because the middle of the list
     * depends on each algorithm.
     */
    private static void assertNight(BSSleepAlgoData d, long gotoSleep, long getUp, long light, long deep) {
        assertEquals(gotoSleep, d.getGotoSleepPoint());
        assertEquals(getUp, d.getGetUpPoint());
        assertEquals(light, d.getLightSleepTime());
        assertEquals(deep, d.getDeepSleepTime());
        assertEquals(0, d.getWakeupTime());
        List<BSSleepAlgoOriData> changes = d.getListSleepData();
        assertEquals(SleepStatus.BSSleepStateGotoSleep, changes.get(0).getStatus());
        assertEquals(gotoSleep, changes.get(0).getTime());
        assertEquals(SleepStatus.BSSleepStateDeepSleep, changes.get(1).getStatus());
        assertEquals(SleepStatus.BSSleepStateLightSleep, changes.get(2).getStatus());
        // The first light stage must start exactly at 23:00, where night() puts it.
        assertEquals(at(12, 23, 0, 0), changes.get(2).getTime());
        assertEquals(SleepStatus.BSSleepStateGetUp, changes.get(changes.size() - 1).getStatus());
        assertEquals(getUp, changes.get(changes.size() - 1).getTime());
    }

    private static BSSleepAlgoData newProtocolNight(int[] values) {
        byte[] data = new byte[4 + 2 * values.length];
        // The start time in seconds, 21:00, written big-endian into the first four bytes.
        int ts = (int) (at(12, 21, 0, 0) / 1000);
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (ts >> (24 - 8 * i));
        }
        for (int i = 0; i < values.length; i++) {
            // The posture constant goes in the top four bits and the motion value in the low
            // twelve, which holds values up to 4095, so 1500 fits.
            int word = (BSSleepDataParser.Data.POSTURE_SCREEN_NORMAL_DISPLAY << 12) | values[i];
            data[4 + 2 * i] = (byte) (word >> 8);
            data[5 + 2 * i] = (byte) word;
        }
        BSSleepDataParser parser = new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
        parser.setTotalLength(data.length);
        parser.addOrigData(data);
        // The declared length is exactly the bytes added, so the parse must succeed and give one
        // record per 2-byte word.
        assertTrue(parser.parseData(2));
        assertEquals(values.length, parser.getData().size());
        // The second record lands 120 s after the start, one step of night(120, …).
        assertEquals(ts + 120, parser.getData().get(1).getTimestamp());
        return parser.getAlgoData();
    }

    @Test
    public void newProtocolNightGivesStagesAndDurations() {
        assertNight(newProtocolNight(night(120, 1500, 100, 10)), at(12, 22, 4, 0), at(13, 6, 24, 0), 182 * MIN, 318 * MIN);
    }

    @Test
    public void nightStillGoingHasNoGetUp() {
        // 75 samples of 2 minutes end the data at 23:30, before any wake values, so no get-up
        // point is found and the last change is still a sleep stage.
        BSSleepAlgoData d = newProtocolNight(Arrays.copyOf(night(120, 1500, 100, 10), 75));
        assertEquals(at(12, 22, 4, 0), d.getGotoSleepPoint());
        assertEquals(0, d.getGetUpPoint());
        assertEquals(54 * MIN, d.getDeepSleepTime());
        assertEquals(30 * MIN, d.getLightSleepTime());
        List<BSSleepAlgoOriData> changes = d.getListSleepData();
        assertEquals(SleepStatus.BSSleepStateLightSleep, changes.get(changes.size() - 1).getStatus());
    }

    @Test
    public void headerOnlySleepTransferHasNoNight() {
        BSSleepDataParser parser = new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
        parser.setTotalLength(4);
        // Only the four header bytes and no words, so parsing succeeds with no records and the
        // algorithm gives null.
        parser.addOrigData(new byte[]{0x66, 0x69, 0x00, 0x00});
        assertTrue(parser.parseData(2));
        assertTrue(parser.getData().isEmpty());
        assertNull(parser.getAlgoData());

        BSSleepDataParser cut = new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
        cut.setTotalLength(8);
        // Eight bytes are announced but five arrive, so parseData must report failure.
        cut.addOrigData(new byte[]{0x66, 0x69, 0x00, 0x00, 0x10});
        assertFalse(cut.parseData(2));
    }

    /** 6-byte records: a head, then the BCD start (10 min after the first sample), then data. */
    private static List<byte[]> sleepRecords(int head, int[] values) {
        List<byte[]> records = new ArrayList<>();
        records.add(new byte[]{(byte) head, (byte) head, (byte) head, (byte) head, (byte) head, (byte) head});
        records.add(new byte[]{0x20, 0x24, 0x06, 0x12, 0x21, 0x10});
        // Three 2-byte big-endian values fill each 6-byte record, so values.length must be a
        // multiple of 3; the 198 samples of night(200, …) make 66 records.
        for (int i = 0; i < values.length; i += 3) {
            byte[] r = new byte[6];
            for (int k = 0; k < 3; k++) {
                r[2 * k] = (byte) (values[i + k] >> 8);
                r[2 * k + 1] = (byte) values[i + k];
            }
            records.add(r);
        }
        return records;
    }

    private static BSOldProtocolDataParser parseFrames(List<byte[]> records) {
        // Two 6-byte records make one 12-byte frame, so the record count must be even; the frame
        // count is given up front.
        BSOldProtocolDataParser parser = new BSOldProtocolDataParser(records.size() / 2, 12);
        for (int i = 0; i < records.size(); i += 2) {
            byte[] frame = new byte[12];
            System.arraycopy(records.get(i), 0, frame, 0, 6);
            System.arraycopy(records.get(i + 1), 0, frame, 6, 6);
            assertTrue(parser.addOriFrame(frame));
        }
        // Once every announced frame is in, one more frame is refused.
        assertFalse(parser.addOriFrame(new byte[6]));
        assertTrue(parser.parseOriFrames());
        return parser;
    }

    @Test
    public void oldProtocolFramesGiveSportsAndTheNight() {
        List<byte[]> records = new ArrayList<>();
        records.add(new byte[]{-2, -2, -2, -2, -2, -2});
        records.add(new byte[]{0x20, 0x24, 0x06, 0x12, 0x08, 0x30});
        // Read as 500, 250 and 300: quantity 500, 25.0 kcal (tenths) and 300 m, per the checks
        // below.
        records.add(new byte[]{0x01, (byte) 0xF4, 0x00, (byte) 0xFA, 0x01, 0x2C});
        records.add(new byte[6]);
        records.add(new byte[]{0x00, 0x0A, 0x00, 0x01, 0x00, 0x07});
        records.add(new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC});
        // Head 0xFD with 200 s samples; 6 sports records plus 68 sleep records make 37 frames.
        records.addAll(sleepRecords(0xFD, night(200, 1500, 100, 10)));
        BSOldProtocolDataParser parser = parseFrames(records);

        List<BSSportsData> sports = parser.getSportsDataList();
        assertEquals(3, sports.size());
        assertEquals(at(12, 8, 20, 0), sports.get(0).getTimestamp());
        assertEquals(500, sports.get(0).getQuantity());
        assertEquals(25.0f, sports.get(0).getkCalorie(), 0.0001f);
        assertEquals(300, sports.get(0).getDistance_m());
        assertEquals(10 * MIN, sports.get(0).getDuration());
        assertEquals(BSSportsData.BSSportsType.SPORTS_TYPE_WALK, sports.get(0).getType());
        // The all-zero record adds nothing but moves the clock on.
        assertEquals(at(12, 8, 40, 0), sports.get(1).getTimestamp());
        assertEquals(0x1234, sports.get(2).getQuantity());

        assertEquals(198, parser.getSleepDataList().size());
        // The first sleep sample sits at 21:00, ten minutes before the start record, and each
        // later one 200 s on.
        assertEquals(at(12, 21, 3, 20), parser.getSleepDataList().get(1).getmTime());
        assertEquals(1500, parser.getSleepDataList().get(0).getmQuantityOfMotion());
        assertNight(parser.getSleepAlgoData(), at(12, 22, 6, 40), at(13, 6, 20, 0), 223 * MIN + 20000, 270 * MIN);
    }

    @Test
    public void oldSleepHeadsChooseTheirVariant() {
        // Heads 0xFA and 0xFB read the same values but give different go-to-sleep points and deep
        // totals.
        int[] values = night(200, 1500, 500, 150);
        assertNight(parseFrames(sleepRecords(0xFA, values)).getSleepAlgoData(),
                at(12, 22, 10, 0), at(13, 6, 23, 20), 183 * MIN + 20000, 310 * MIN);
        assertNight(parseFrames(sleepRecords(0xFB, values)).getSleepAlgoData(),
                at(12, 21, 56, 40), at(13, 6, 23, 20), 183 * MIN + 20000, 323 * MIN + 20000);
    }

    /** How much deep sleep one 1500 at 02:30, inside an hour of deep sleep, takes from an old night. */
    private static long deepTakenByOneMove(int head, int light, int deep) {
        int[] values = night(200, 1500, light, deep);
        long plain = parseFrames(sleepRecords(head, values)).getSleepAlgoData().getDeepSleepTime();
        // Sample 99 at 200 s is 19800 s, or 330 min after 21:00, which is 02:30, inside the deep
        // hour from 02:00 to 03:00.
        values[99] = 1500;
        return plain - parseFrames(sleepRecords(head, values)).getSleepAlgoData().getDeepSleepTime();
    }

    @Test
    public void nightMoveInDeepSleepTakesOnlyItsOwnSamples() {
        int[] values = night(120, 1500, 100, 10);
        long plain = newProtocolNight(values).getDeepSleepTime();
        // Sample 165 at 120 s is also minute 330, 02:30.
        values[165] = 1500;
        // The averaging algorithms see the move in three samples; the sleep stays deep around them.
        assertEquals(3 * 2 * MIN, plain - newProtocolNight(values).getDeepSleepTime());
        // Head 0xFD loses three of its 200 s samples, while 0xFA and 0xFB lose only the moved
        // sample's own 200 s.
        assertEquals(3 * 200000, deepTakenByOneMove(0xFD, 100, 10));
        assertEquals(200000, deepTakenByOneMove(0xFA, 500, 150));
        assertEquals(200000, deepTakenByOneMove(0xFB, 500, 150));
    }
}
