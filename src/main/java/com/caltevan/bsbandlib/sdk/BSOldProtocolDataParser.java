/*
 * Turns raw activity frames read from a band into sport records and sleep records, and can also
 * read sleep records from text lines. addOriFrame collects frames of one fixed length until
 * totalFrameCount of them have arrived. parseOriFrames then cuts each frame into two halves and
 * sorts the halves into a sport stream and a sleep stream by six-byte head patterns. It decodes
 * each stream into BSSportsData or BSSleepDataOld lists, where each stream is a head, then a BCD
 * timestamp record, then data records at fixed spacing. The sleep records are passed to
 * BSSleepAlgorithm, and its result is kept in sleepAlgoData.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.c.BSLogger;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.core.BSSleepAlgorithm;
import com.caltevan.bsbandlib.utils.AttrUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * The methods that touch the frame list are synchronized. The getters hand out the parsed lists
 * themselves, not copies.
 */
public class BSOldProtocolDataParser {

    private final String tag = getClass().getSimpleName();

    /**
     * totalFrame is how many frames make up a full transfer, and singleFrameLength is the exact
     * byte length each frame must have. The no-argument constructor leaves both at 0, so only
     * empty frames are accepted and an empty transfer counts as complete.
     */
    protected BSOldProtocolDataParser(int totalFrame, int singleFrameLength) {
        this();
        this.totalFrameCount = totalFrame;
        this.singleFrameLength = singleFrameLength;
    }

    private int totalFrameCount = 0;
    private int singleFrameLength = 0;
    /**
     * Holds the version chosen by the most recent sleep head. It starts at 2003 and keeps its last
     * value between parses.
     */
    private int sleepProtocolVersion = 2003;

    BSOldProtocolDataParser() {
        oriFrames = new ArrayList<>();
        sportsDataList = new ArrayList<>();
        sleepDataList = new ArrayList<>();
    }

    /**
     * Each pattern is six equal bytes, the size of a half frame when frames are 12 bytes long. A
     * half of any other size never matches a head.
     */
    private static final byte[] PATTERN_PADDING = {-16, -16, -16, -16, -16, -16};
    private static final byte[] PATTERN_SPORT_HEAD = {-2, -2, -2, -2, -2, -2};
    private static final byte[] PATTERN_SLEEP_HEAD_D = {-3, -3, -3, -3, -3, -3};//睡眠头，版本2003
    private static final byte[] PATTERN_SLEEP_HEAD_A = {-6, -6, -6, -6, -6, -6};//睡眠头，版本2001
    private static final byte[] PATTERN_SLEEP_HEAD_B = {-5, -5, -5, -5, -5, -5};//睡眠头，版本2002


    private static final int MODE_SPORT = 1, MODE_SLEEP = 2;

    protected List<byte[]> getOriFrames() {
        return oriFrames;
    }

    protected int getTotalFrame() {
        return totalFrameCount;
    }

    int getSingleFrameLength() {
        return singleFrameLength;
    }

    protected List<BSSportsData> getSportsDataList() {
        return sportsDataList;
    }

    protected List<BSSleepDataOld> getSleepDataList() {
        return sleepDataList;
    }

    protected BSSleepAlgoData getSleepAlgoData() {
        return sleepAlgoData;
    }

    /**
     * The result goes negative if more frames than totalFrameCount were added, since addOriFrame
     * does not stop at the total.
     */
    protected synchronized int getRemainingFrameCount() {
        return totalFrameCount - oriFrames.size();
    }

    private List<byte[]> oriFrames;//original frames
    private List<byte[]> sportFrames;
    private List<byte[]> sleepFrames;
    private List<BSSportsData> sportsDataList;
    private List<BSSleepDataOld> sleepDataList;
    private BSSleepAlgoData sleepAlgoData;

    /**
     * A null frame, or a frame of any other length, is refused and false is returned. An accepted
     * array is stored as given.
     */
    protected synchronized boolean addOriFrame(byte[] oriData) {
        boolean ret = false;
        BSLogger.logDebug(tag, "addOriFrame--->" + "[singleFrameLength]:" + singleFrameLength + BSLogger.formatBytes(oriData, " [frame]"));
        if (oriData != null && oriData.length == singleFrameLength)
            ret = oriFrames.add(oriData);
        return ret;
    }

    protected synchronized boolean parseOriFrames() {
        boolean ret = false;
        // Parsing runs only when exactly totalFrameCount frames are held. With frames missing or
        // extra it returns false and changes nothing.
        if (oriFrames != null && getRemainingFrameCount() == 0) {//full data
            // Each frame carries two records back to back: for a 12-byte frame, bytes 0 to 5 and
            // bytes 6 to 11. For an odd length, integer division drops the last byte.
            int len = singleFrameLength / 2;
            List<byte[]> oriDetailData = new ArrayList<>();
            for (byte[] data : oriFrames) {
                byte[] minuteData1 = new byte[len], minuteData2 = new byte[len];
                System.arraycopy(data, 0, minuteData1, 0, len);
                System.arraycopy(data, len, minuteData2, 0, len);
                oriDetailData.add(minuteData1);
                oriDetailData.add(minuteData2);
            }
            sportFrames = new ArrayList<>();
            sleepFrames = new ArrayList<>();
            // separateFrames returns true for any non-null list, so complete frames give true even
            // if no record was decoded.
            if (separateFrames(oriDetailData)) {
                parseSportData();
                parseSleepData();
                for (BSSportsData data : sportsDataList)
                    BSLogger.logDebug(tag, data.toString());
                for (BSSleepDataOld data : sleepDataList)
                    BSLogger.logDebug(tag, data.toString());
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Kept across calls, so a new parse starts in the mode the previous one ended in.
     */
    private int currentFrameMode = 0;//init mode

    /**
     * Takes records out of the given list one at a time, leaving it empty. A head switches the
     * mode and is stored as well; any other record goes to the stream of the current mode. Records
     * seen while the mode is still 0 are dropped.
     */
    private boolean separateFrames(List<byte[]> varifiedData) {
        boolean ret = false;
        if (null != varifiedData) {
            int len = varifiedData.size();
            for (int i = 0; i < len; i++) {
                byte[] data = varifiedData.remove(0);
                BSLogger.logDebug(tag, "separatOriData--->" + BSLogger.formatBytes(data, String.format("[%d]", i)));
                if (i != 0 || isSportHead(data) || isSleepHead(data)) {//skip the 1st frame if not match

                    if (isSportHead(data)) {

                        currentFrameMode = MODE_SPORT;
                        sportFrames.add(data);

                    } else if (isSleepHead(data)) {

                        currentFrameMode = MODE_SLEEP;
                        sleepFrames.add(data);

                    } else {

                        switch (currentFrameMode) {
                            case MODE_SPORT:
                                sportFrames.add(data);
                                break;
                            case MODE_SLEEP:
                                sleepFrames.add(data);
                                break;
                        }
                    }
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * After a sport head, the first record is a BCD timestamp, and each later record covers ten
     * minutes and becomes one walking entry. If the record after a head is all zero or a sleep
     * head, records are skipped until the next sport head. An all-zero data record still moves the
     * time on by ten minutes but makes no entry.
     */
    private void parseSportData() {
        if (sportFrames != null && !sportFrames.isEmpty()) {
            boolean needPass = true, needHead = false;
            GregorianCalendar calendar = null;
            sportsDataList.clear();
            for (byte[] data : sportFrames) {
                if (isSportHead(data)) {
                    needHead = true;
                    needPass = false;
                } else if (!needPass) {
                    if (needHead) {
                        if (!isAllZero(data) && !isSleepHead(data)) {
                            int year = AttrUtil.BCD2Int(data[0]) * 100;
                            year += AttrUtil.BCD2Int(data[1]);
                            int month = AttrUtil.BCD2Int(data[2]);
                            int day = AttrUtil.BCD2Int(data[3]);
                            int hour = AttrUtil.BCD2Int(data[4]);
                            int minuteOffset = AttrUtil.BCD2Int(data[5]);
                            // The calendar starts ten minutes before the stored time. The first
                            // data record is stamped with the head time minus ten minutes and the
                            // second with the head time itself. GregorianCalendar is lenient, so a
                            // minute of 5 becomes minute 55 of the hour before.
                            calendar = new GregorianCalendar(year, month - 1, day, hour, minuteOffset - 10, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            needPass = needHead = false;
                        } else {
                            needPass = true;
                        }
                    } else {
                        BSSportsData sportsData = new BSSportsData();
                        sportsData.setType(BSSportsData.BSSportsType.SPORTS_TYPE_WALK);
                        sportsData.setDuration(10 * 60000);
                        sportsData.setTimestamp(calendar.getTimeInMillis());
                        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 10);
                        if (!isAllZero(data)) {
                            // Each value is a big-endian unsigned 16-bit number: the bytes 0x01
                            // and 0x2C give 256 + 44 = 300.
                            int minuteQuantity = (data[0] << 8 & 0x0000ff00) | (data[1] & 0x000000ff);
                            int minuteKcal = (data[2] << 8 & 0x0000ff00) | (data[3] & 0x000000ff);
                            int minuteDis = (data[4] << 8 & 0x0000ff00) | (data[5] & 0x000000ff);
                            sportsData.setQuantity(minuteQuantity);
                            // Calories are sent in tenths: a raw value of 123 gives 12.3. Rounding
                            // half up to three decimals drops float noise such as 12.3000002.
                            sportsData.setkCalorie(new BigDecimal(0.1f * minuteKcal).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue());
                            sportsData.setDistance_m(minuteDis);
                            sportsDataList.add(sportsData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every line is analysed with version 2003, whatever sleepProtocolVersion holds; a line whose
     * date does not parse is skipped. Returns false for null or empty content or on any exception.
     */
    boolean parseSleepFile(List<String> content) {
        boolean ret = false;
        BSLogger.logDebug(tag, "parseFile--->");
        if (content != null && !content.isEmpty()) {
            sleepDataList.clear();
            String buffer;
            try {
                for (Iterator<String> it = content.iterator(); it.hasNext(); ) {
                    buffer = it.next();
                    BSSleepDataOld sleepData = parseSleepLine(buffer);
                    if (sleepData != null) {
                        sleepDataList.add(sleepData);
                    }
                }
                BSSleepAlgorithm sleepAlgorithm = new BSSleepAlgorithm(2003);
                sleepAlgoData = sleepAlgorithm.analyze(sleepDataList);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Reads a line of the form "[yyyy-MM-dd HH:mm:ss] ...: n". The date lies between the first "["
     * and the last "]", and the number starts two characters after the last ":", so that colon
     * must follow the time's own colons. The whole line is kept as the record's date text. Only a
     * date parse failure returns null. A bad number or a missing "]" throws, and parseSleepFile
     * catches that and returns false for the whole content.
     */
    private BSSleepDataOld parseSleepLine(String buffer) {
        BSLogger.logDebug(tag, "parseSleepDataFromString--->" + buffer);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        BSSleepDataOld data = null;
        try {
            int dateStart = buffer.indexOf("[");
            int dateEnd = buffer.lastIndexOf("]");
            int dataStart = buffer.lastIndexOf(":");
            String dateStr = buffer.substring(dateStart + 1, dateEnd).trim();
            String dataStr = buffer.substring(dataStart + 2, buffer.length()).trim();
            Date date = sdf.parse(dateStr);
            data = new BSSleepDataOld();
            data.setmTime(date.getTime());
            data.setDate(buffer);
            data.setmQuantityOfMotion(Integer.parseInt(dataStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * A sleep head picks the protocol version from its pattern, and the next record is always read
     * as a BCD timestamp. Each later record holds three big-endian 16-bit motion counts 200
     * seconds apart, so one record covers ten minutes, starting ten minutes before the stored
     * time. Under version 2003 a count of zero only moves the time on; other versions keep zero
     * counts as records.
     */
    private void parseSleepData() {
        if (sleepFrames != null && !sleepFrames.isEmpty()) {
            boolean needHead = false;
            GregorianCalendar calendar = null;
            sleepDataList.clear();
            for (byte[] data : sleepFrames) {
                if (isSleepHead(data)) {
                    needHead = true;
                    if (isSleepHeadA(data)) {
                        BSLogger.logDebug(tag, "checkSleepHead_A--->");
                        sleepProtocolVersion = 2001;
                    } else if (isSleepHeadB(data)) {
                        BSLogger.logDebug(tag, "checkSleepHead_B--->");
                        sleepProtocolVersion = 2002;
                    } else if (isSleepHeadD(data)) {
                        BSLogger.logDebug(tag, "checkSleepHead_D--->");
                        sleepProtocolVersion = 2003;
                    }
                } else if (needHead) {
                    int year = AttrUtil.BCD2Int(data[0]) * 100;
                    year += AttrUtil.BCD2Int(data[1]);
                    int month = AttrUtil.BCD2Int(data[2]);
                    int day = AttrUtil.BCD2Int(data[3]);
                    int hour = AttrUtil.BCD2Int(data[4]);
                    int minuteOffset = AttrUtil.BCD2Int(data[5]);
                    calendar = new GregorianCalendar(year, month - 1, day, hour, minuteOffset - 10, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    needHead = false;

                } else {
                    BSSleepDataOld sleepData;
                    for (int t3 = 0; t3 < 3; t3++) {
                        int minuteQuantity = (data[t3 * 2] << 8 & 0x0000ff00) | (data[t3 * 2 + 1] & 0x000000ff);
                        if (sleepProtocolVersion == 2003 && minuteQuantity == 0) //2003版本运动量为0时只推进时间
                        {
                            calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 200);
                        } else {
                            sleepData = new BSSleepDataOld();
                            sleepData.setmTime(calendar.getTimeInMillis());
                            calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 200);
                            sleepData.setmQuantityOfMotion(minuteQuantity);
                            sleepDataList.add(sleepData);
                        }
                    }
                }
            }
            // The algorithm gets the version of the last head seen, even where earlier heads in
            // the list named another.
            sleepAlgoData = new BSSleepAlgorithm(sleepProtocolVersion).analyze(sleepDataList);
        }
    }

    private boolean isPaddingFrame(byte[] b) {
        boolean ret = true;
        if (b == null || b.length != PATTERN_PADDING.length) return false;
        for (int i = 0, len = PATTERN_PADDING.length; i < len; i++) {
            if ((b[i] & 0xf0) != (PATTERN_PADDING[i] & 0xff)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Matches only when all six bytes equal the pattern; null or any other length gives false. The
     * three sleep head checks below work the same way.
     */
    private boolean isSportHead(byte[] b) {
        boolean ret = true;
        if (b == null || b.length != PATTERN_SPORT_HEAD.length) return false;
        for (int i = 0, len = PATTERN_SPORT_HEAD.length; i < len; i++) {
            if ((b[i] & 0xff) != (PATTERN_SPORT_HEAD[i] & 0xff)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    private boolean isSleepHead(byte[] b) {
        return isSleepHeadA(b) || isSleepHeadB(b) || isSleepHeadD(b);
    }

    private boolean isSleepHeadA(byte[] b) {
        boolean ret = true;
        if (b == null || b.length != PATTERN_SLEEP_HEAD_A.length) return false;
        for (int i = 0, len = PATTERN_SLEEP_HEAD_A.length; i < len; i++) {
            if ((b[i] & 0xff) != (PATTERN_SLEEP_HEAD_A[i] & 0xff)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    private boolean isSleepHeadB(byte[] b) {
        boolean ret = true;
        if (b == null || b.length != PATTERN_SLEEP_HEAD_B.length) return false;
        for (int i = 0, len = PATTERN_SLEEP_HEAD_B.length; i < len; i++) {
            if ((b[i] & 0xff) != (PATTERN_SLEEP_HEAD_B[i] & 0xff)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    private boolean isSleepHeadD(byte[] b) {
        boolean ret = true;
        if (b == null || b.length != PATTERN_SLEEP_HEAD_D.length) return false;
        for (int i = 0, len = PATTERN_SLEEP_HEAD_D.length; i < len; i++) {
            if ((b[i] & 0xff) != (PATTERN_SLEEP_HEAD_D[i] & 0xff)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * data must not be null; an empty array counts as all zero.
     */
    private boolean isAllZero(byte[] data) {
        boolean ret = true;
        for (int t = 0, len = data.length; t < len; t++) {
            if ((data[t] & 0xff) != 0) {
                ret = false;
                break;
            }
        }
        return ret;
    }


}
