/*
 * Models a band's sit reminder, alarm, alert flags and battery level, and converts them to and
 * from byte packets. The nine-argument constructor clamps its inputs, and buildPacket writes them
 * into a 16-byte packet. parsePacket reads a 17-byte packet, including the alert flags and battery
 * level that buildPacket never sends. getAlertTypes turns the alert flag byte into ALERT_* codes.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.utils.AttrUtil;

import java.util.ArrayList;

public class BSBandInfo {
    /**
     * Codes returned by getAlertTypes: ALERT_FULL_DATA for bit 0, ALERT_LOSE_TIME for bit 1 and
     * ALERT_BATTERY for bit 2 of alertFlags.
     */
    static final int ALERT_BATTERY = 0x03;
    static final int ALERT_FULL_DATA = 0x01;
    static final int ALERT_LOSE_TIME = 0x02;
    /**
     * The last packet built or parsed; buildPacket clears and refills this same list, so a list
     * returned earlier changes with it.
     */
    private ArrayList<Byte> packetBytes;
    private int sportStartHour;
    private int sportEndHour;
    private boolean sportOpen;
    private boolean[] sportRepeat;
    private int sportInterval;
    private int alarmHour;
    private int alarmMinute;
    private boolean alarmOpen;
    private boolean[] alarmRepeat;
    private byte alertFlags;
    private int battery;

    /**
     * Leaves every number at 0, every flag false and both repeat arrays all false.
     */
    BSBandInfo() {
        this.packetBytes = new ArrayList<>();
        this.sportRepeat = new boolean[7];
        this.alarmRepeat = new boolean[7];
    }

    BSBandInfo(int mStartTimeOfSportAlarm_24H, int mEndTimeOfSportAlarm_24H, int mSportInterval, boolean[] mSportAlarmRepeat_week, boolean isSportAlarmOpen, int mSleepAlarmHour, int mSleepAlarmMinute, boolean[] mSleepAlarmRepeat_week, boolean isSleepAlarmOpen) {
        // Hours are clamped to 0..23, so 25 becomes 23 and -1 becomes 0.
        this.sportStartHour = Math.max(0, Math.min(23, mStartTimeOfSportAlarm_24H));
        this.sportEndHour = Math.max(0, Math.min(23, mEndTimeOfSportAlarm_24H));
        // Repeat arrays are stored by reference, not copied.
        this.sportRepeat = mSportAlarmRepeat_week;
        this.sportOpen = isSportAlarmOpen;
        this.alarmHour = Math.max(0, Math.min(23, mSleepAlarmHour));
        this.alarmMinute = Math.max(0, Math.min(59, mSleepAlarmMinute));
        this.alarmRepeat = mSleepAlarmRepeat_week;
        this.alarmOpen = isSleepAlarmOpen;
        // An interval that is not a multiple of 10 is rounded to the nearest ten, then everything
        // is clamped to 10..120. For example, 34 becomes 30, 35 becomes 40, 5 becomes 10, 0
        // becomes 10 and 200 becomes 120.
        this.sportInterval = Math.max(10, Math.min(120, mSportInterval % 10 != 0 ? Math.round(mSportInterval / 10.0f) * 10 : mSportInterval));
        this.packetBytes = new ArrayList<>();
    }

    /**
     * Sport fields come from the sit alarm, alarm fields from the sleep alarm.
     */
    BSBandInfo(BSSleepAlarm sleepAlarm, BSSitAlarm sitAlarm) {
        this(sitAlarm.getmStartTimeOfSportAlarm_24H(), sitAlarm.getmEndTimeOfSportAlarm_24H(), sitAlarm.getmSportInterval(), sitAlarm.getmSportAlarmRepeat_week(), sitAlarm.isSportAlarmOpen(), sleepAlarm.getmSleepAlarmHour(), sleepAlarm.getmSleepAlarmMinute(), sleepAlarm.getmSleepAlarmRepeat_week(), sleepAlarm.isSleepAlarmOpen());
    }

    ArrayList<Byte> buildPacket() {
        if (this.packetBytes == null) {
            this.packetBytes = new ArrayList<>();
        } else {
            this.packetBytes.clear();
        }
        // Fixed leading bytes 170 (0xAA), 6 and 13; thirteen bytes follow them, for 16 in all.
        this.packetBytes.add((byte) 170);
        this.packetBytes.add((byte) 6);
        this.packetBytes.add((byte) 13);
        // Hours and minutes are sent as BCD through AttrUtil.
        this.packetBytes.add(Byte.valueOf(AttrUtil.Int2BCD(this.sportStartHour)));
        this.packetBytes.add(Byte.valueOf(AttrUtil.Int2BCD(this.sportEndHour)));
        // Only the low 8 bits are sent; the clamped maximum of 120 fits.
        this.packetBytes.add(Byte.valueOf((byte) (this.sportInterval & 255)));
        this.packetBytes.add(Byte.valueOf(AttrUtil.getRepeatBool2Byte(this.sportRepeat)));
        // An enabled flag is sent as 127, a disabled one as 0.
        this.packetBytes.add(Byte.valueOf((byte) (this.sportOpen ? 127 : 0)));
        this.packetBytes.add(Byte.valueOf(AttrUtil.Int2BCD(this.alarmHour)));
        this.packetBytes.add(Byte.valueOf(AttrUtil.Int2BCD(this.alarmMinute)));
        // Bytes 10, 12, 14 and 15 are sent as zero; parsePacket reads bytes 14 and 15 as alert
        // flags and battery level.
        this.packetBytes.add((byte) 0);
        this.packetBytes.add(Byte.valueOf(AttrUtil.getRepeatBool2Byte(this.alarmRepeat)));
        this.packetBytes.add((byte) 0);
        this.packetBytes.add(Byte.valueOf((byte) (this.alarmOpen ? 127 : 0)));
        this.packetBytes.add((byte) 0);
        this.packetBytes.add((byte) 0);
        return this.packetBytes;
    }

    boolean parsePacket(ArrayList<Byte> packet) {
        // Only exactly 17 bytes are accepted, so a 16-byte list from buildPacket returns false.
        if (packet == null || packet.size() != 17) {
            return false;
        }
        // The caller's list is kept, so a later buildPacket clears it.
        this.packetBytes = packet;
        this.sportStartHour = AttrUtil.BCD2Int(packet.get(3).byteValue());
        this.sportEndHour = AttrUtil.BCD2Int(packet.get(4).byteValue());
        // Masking with 255 reads the byte as unsigned, 0..255.
        this.sportInterval = packet.get(5).byteValue() & 255;
        this.sportRepeat = AttrUtil.getRepeatByte2Bool((byte) (packet.get(6).byteValue() & 255));
        // Enabled only when the byte is exactly 127, matching what buildPacket writes.
        this.sportOpen = (packet.get(7).byteValue() & 255) == 127;
        this.alarmHour = AttrUtil.BCD2Int(packet.get(8).byteValue());
        this.alarmMinute = AttrUtil.BCD2Int(packet.get(9).byteValue());
        this.alarmRepeat = AttrUtil.getRepeatByte2Bool((byte) (packet.get(11).byteValue() & 255));
        this.alarmOpen = (packet.get(13).byteValue() & 255) == 127;
        this.alertFlags = (byte) (packet.get(14).byteValue() & 255);
        this.battery = packet.get(15).byteValue() & 255;
        return true;
    }

    /**
     * Returns bits 0, 1 and 2 in that order; for example, 5 (binary 101) gives {true, false,
     * true}.
     */
    static boolean[] byteToAlertFlags(byte alert) {
        return new boolean[]{(alert & 1) == 1, ((alert >> 1) & 1) == 1, ((alert >> 2) & 1) == 1};
    }

    /**
     * Adds 1, 2 or 4 for each true entry, so {true, false, true} gives 5. An array longer than
     * three entries runs past alBit and throws.
     */
    static byte alertFlagsToByte(boolean[] alert) {
        byte bytes = 0;
        byte[] alBit = {1, 2, 4};
        int len = alert.length;
        for (int index = 0; index < len; index++) {
            if (alert[index]) {
                bytes = (byte) ((alBit[index] + bytes) & 255);
            }
        }
        return bytes;
    }

    int getSportStartHour() {
        return this.sportStartHour;
    }

    /**
     * Setters store values as given, without the clamping the constructor applies.
     */
    void setSportStartHour(int mStartTimeOfSportAlarm_24H) {
        this.sportStartHour = mStartTimeOfSportAlarm_24H;
    }

    int getSportEndHour() {
        return this.sportEndHour;
    }

    void setSportEndHour(int mEndTimeOfSportAlarm_24H) {
        this.sportEndHour = mEndTimeOfSportAlarm_24H;
    }

    int getSportInterval() {
        return this.sportInterval;
    }

    void setSportInterval(int mSportInterval) {
        this.sportInterval = mSportInterval;
    }

    boolean isSportOpen() {
        return this.sportOpen;
    }

    void setSportOpen(boolean isSportAlarmOpen) {
        this.sportOpen = isSportAlarmOpen;
    }

    int getAlarmHour() {
        return this.alarmHour;
    }

    void setAlarmHour(int mSleepAlarmHour) {
        this.alarmHour = mSleepAlarmHour;
    }

    int getAlarmMinute() {
        return this.alarmMinute;
    }

    void setAlarmMinute(int mSleepAlarmMinute) {
        this.alarmMinute = mSleepAlarmMinute;
    }

    boolean isAlarmOpen() {
        return this.alarmOpen;
    }

    void setAlarmOpen(boolean isSleepAlarmOpen) {
        this.alarmOpen = isSleepAlarmOpen;
    }

    /**
     * Codes are listed in the order full data, lose time, battery, so flags 6 give {2, 3}. When no
     * bit is set the method returns null, not an empty array.
     */
    int[] getAlertTypes() {
        boolean[] alert = byteToAlertFlags(this.alertFlags);
        ArrayList<Integer> list = new ArrayList<>();
        if (alert.length == 3) {
            boolean isAlertFullData = alert[0];
            boolean isAlertLoseTime = alert[1];
            boolean isAlertBattery = alert[2];
            if (isAlertFullData) {
                list.add(ALERT_FULL_DATA);
            }
            if (isAlertLoseTime) {
                list.add(ALERT_LOSE_TIME);
            }
            if (isAlertBattery) {
                list.add(ALERT_BATTERY);
            }
            if (list.size() > 0) {
                int[] aType = new int[list.size()];
                int i = 0;
                while (true) {
                    if (i >= list.size()) {
                        break;
                    }
                    aType[i] = list.get(i).intValue();
                    i++;
                }
                return aType;
            }
        }
        return null;
    }

    int getBattery() {
        return this.battery;
    }

    void setBattery(int mBattery) {
        this.battery = mBattery;
    }

    boolean[] getSportRepeat() {
        return this.sportRepeat;
    }

    void setSportRepeat(boolean[] mSportAlarmRepeat_week) {
        this.sportRepeat = mSportAlarmRepeat_week;
    }

    boolean[] getAlarmRepeat() {
        return this.alarmRepeat;
    }

    void setAlarmRepeat(boolean[] mSleepAlarmRepeat_week) {
        this.alarmRepeat = mSleepAlarmRepeat_week;
    }

    static String repeatByteToString(byte repeat) {
        return AttrUtil.formatRepeatWeek(AttrUtil.getRepeatByte2Bool(repeat));
    }

    /**
     * Rebuilds through the clamping constructor; repeat arrays are shared, and alert flags,
     * battery level and packet bytes are not carried over.
     */
    public static BSBandInfo copy(BSBandInfo info) {
        return new BSBandInfo(info.getSportStartHour(), info.getSportEndHour(), info.getSportInterval(), info.getSportRepeat(), info.isSportOpen(), info.getAlarmHour(), info.getAlarmMinute(), info.getAlarmRepeat(), info.isAlarmOpen());
    }

    /**
     * The text omits the alert flags.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[SitStart_24H]:" + this.sportStartHour);
        sb.append("\n[SitEnd_24H]:" + this.sportEndHour);
        sb.append("\n[SitInterval]:" + this.sportInterval);
        sb.append("\n[SitRepeat]:" + (this.sportRepeat == null ? "null" : AttrUtil.formatRepeatWeek(this.sportRepeat)));
        sb.append("\n[SitOpen]:" + this.sportOpen);
        sb.append("\n[AlarmHour]:" + this.alarmHour);
        sb.append("\n[AlarmMinute]:" + this.alarmMinute);
        sb.append("\n[AlarmRepeat]:" + (this.alarmRepeat == null ? "null" : AttrUtil.formatRepeatWeek(this.alarmRepeat)));
        sb.append("\n[AlarmOpen]:" + this.alarmOpen);
        sb.append("\n[Battery]:" + this.battery);
        return sb.toString();
    }
}
