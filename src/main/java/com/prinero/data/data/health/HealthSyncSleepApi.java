/*
 * Holds one night's sleep as public long fields plus a list of timed state entries.
 */
package com.prinero.data.data.health;

import java.util.ArrayList;
import java.util.List;

public class HealthSyncSleepApi {
    public long gotoSleepPoint;
    public long getUpPoint;
    public long wakeupTime;
    public long lightSleepTime;
    public long deepSleepTime;
    /**
     * Starts empty, so it is not null unless reassigned.
     */
    public List<SleepDetail> sleepDetailArray = new ArrayList<>();

    public static class SleepDetail {
        public long time;
        public int state;
    }
}
