/*
 * Turns sleep records into a list of Data samples (timestamp in seconds, posture, activity
 * quantity), then runs SleepAlgoCalculator over that list to fill algoData. Byte input in origData
 * goes through parseData(int): a 4-byte base time followed by fixed-size packages. Text lines go
 * through parseFile instead. Both paths end in updateAlgoData, so getData and getAlgoData reflect
 * the last parse, and baseTimestamp carries over between byte parses.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.c.BSLogger;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.state.SleepAlgoCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 睡眠数据解析类
 *
 */
public final class BSSleepDataParser extends BSNewProtocolDataParser {
    protected final static int protocolType = NEW_PROTOCOL_DATA_TYPE_SLEEP;
    /**
     * Spacing between consecutive packages, in seconds: 120, two minutes.
     */
    private static int timeStep = 2 * 60;
    /**
     * While this is negative, parseData(int) reads the base time from the first four bytes;
     * otherwise it continues from the value the previous call left.
     */
    private int baseTimestamp = -1;
    private List<BSSleepDataParser.Data> dataList = new ArrayList<BSSleepDataParser.Data>();
    private BSSleepAlgoData algoData;

    BSSleepDataParser(EnumCmdStatus cmdStatus) {
        super(cmdStatus, protocolType);
    }

    public List<BSSleepDataParser.Data> getData() {
        return dataList;
    }

    public BSSleepAlgoData getAlgoData() {
        return algoData;
    }

    @Override
    public byte[] getOrigData() {
        return origData;
    }

    @Override
    protected int getDataLength() {
        return (origData == null ? 0 : origData.length);
    }

    /**
     * Appends one sample per line without clearing dataList first, and a null or empty list
     * returns false. If any line throws, false is returned, the samples added before it stay in
     * the list, and algoData is not recomputed.
     */
    boolean parseFile(List<String> strData) {
        boolean isSuccess = false;
        BSLogger.d(logTag, "parseFile--->");
        do {
            if (strData == null || strData.isEmpty()) {
                break;
            }

            try {
                for (String buffer : strData) {
                    dataList.add(parseData(buffer));
                }
                updateAlgoData();
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
        return isSuccess;
    }

    @Override
    protected boolean parseData(int singlePkgLen) {
        boolean isSuccess = true;
        int totalLen = getDataLength();
        do {
            // With no data and no announced length, the result is an empty list and null algoData,
            // reported as success.
            if (totalLen == 0 && totalLength == 0) {
                dataList.clear();
                algoData = null;
                break;
            }

            // Fails when totalLength exceeds the number of bytes actually held.
            if (totalLength > totalLen) {
                isSuccess = false;
                break;
            }

            // After the 4-byte header the rest must split evenly: with singlePkgLen 2, 10 bytes
            // gives 3 packages and 11 bytes fails.
            if ((totalLen - 4) % singlePkgLen != 0) {
                isSuccess = false;
                break;
            }

            if (!dataList.isEmpty()) {
                dataList.clear();
            }

            try {
                if (baseTimestamp < 0) {
                    // Big-endian; each byte is masked after shifting so sign extension of a
                    // negative byte cannot set higher bits.
                    baseTimestamp = (origData[0] << 24) & (0xFF000000);
                    baseTimestamp |= (origData[1] << 16) & (0x00FF0000);
                    baseTimestamp |= (origData[2] << 8) & (0x0000FF00);
                    baseTimestamp |= (origData[3]) & (0x000000FF);
                }
                int count = (totalLen - 4) / singlePkgLen;
                for (int i = 0; i < count; i++) {
                    byte[] pkg = new byte[singlePkgLen];
                    // Package i starts at 4 + i * singlePkgLen; with base B the three packages
                    // above get times B, B+120 and B+240.
                    System.arraycopy(origData, i * singlePkgLen + 4, pkg, 0, singlePkgLen);
                    // parsePackage returns null for a zero timestamp, and that null is still added
                    // to the list.
                    Data d = parsePackage(pkg, baseTimestamp, singlePkgLen);
                    dataList.add(d);
                    baseTimestamp += timeStep;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                break;
            }
            updateAlgoData();
        } while (false);
        return isSuccess;
    }

    /**
     * Expects lines of the form yyyy-MM-dd HH:mm:ss|pose|scale, the layout Data.toString writes.
     * The time is read in the default time zone and kept as whole seconds, and only the low 4 bits
     * of pose are kept. Missing fields or non-numbers throw, which parseFile catches.
     */
    private static Data parseData(String buffer) throws Exception {
        BSLogger.d(logTag, "parseData--->" + buffer);
        Data d = null;
        String[] tmp = buffer.split("\\|");
        String date = tmp[0];
        int pose = Integer.parseInt(tmp[1]);
        int scale = Integer.parseInt(tmp[2]);

        tmp = date.split(" ");
        date = tmp[0];
        String time = tmp[1];

        tmp = date.split("-");
        int year = Integer.parseInt(tmp[0]);
        int month = Integer.parseInt(tmp[1]);
        int day = Integer.parseInt(tmp[2]);

        tmp = time.split(":");
        int hour = Integer.parseInt(tmp[0]);
        int minute = Integer.parseInt(tmp[1]);
        int sec = Integer.parseInt(tmp[2]);

        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, sec);
        calendar.set(Calendar.MILLISECOND, 0);
        d = new Data().setTimestamp((int) (calendar.getTimeInMillis() / 1000))
                .setPosture((byte) (pose & (0x0F)))
                .setQuantity(scale);
        return d;
    }

    /**
     * Returns null when the package is null, has the wrong length, or the timestamp is 0.
     */
    private static Data parsePackage(byte[] origPkg, int timestamp, int singlePkgLen) {
        BSLogger.d(logTag, "parseData--->" + BSLogger.formatBytes(origPkg, "[origPkg]"));
        Data data = null;
        byte posture = Data.POSTURE_SCREEN_UNKNOW;
        int quantity = 0;
        do {
            if (origPkg == null || origPkg.length != singlePkgLen || timestamp == 0) {
                break;
            }

            //手机方向
            int tmp = (origPkg[0] << 8) & (0xFF00);
            tmp |= (origPkg[1]) & (0xFF);
            // The first two bytes form one big-endian 16-bit word: its top 4 bits are the posture
            // and its low 12 bits the quantity (0..4095). For bytes 0x21 0x0A the word is 0x210A,
            // giving posture 2 (POSTURE_SCREEN_DOWN) and quantity 0x10A = 266.
            posture = (byte) ((tmp >> 12) & (0x0F));
            //活动量
            quantity = (tmp) & (0x0FFF);

            data = new Data().setTimestamp(timestamp)
                    .setPosture(posture)
                    .setQuantity(quantity);
        } while (false);
        return data;
    }

    private void updateAlgoData() {
        do {
            // An empty list yields null algoData instead of running the calculator.
            if (dataList == null || dataList.isEmpty()) {
                algoData = null;
                break;
            }
            // A new calculator is built on each update with the inherited protocolVersion.
            algoData = new SleepAlgoCalculator(protocolVersion).calculate(dataList);
        } while (false);
    }

    /**
     * One sleep sample; its setters are private, so only this parser fills it and callers only
     * read it.
     */
    public static class Data {

        public final static byte POSTURE_SCREEN_UNKNOW = 0;
        public final static byte POSTURE_SCREEN_UP = 1;
        public final static byte POSTURE_SCREEN_DOWN = 2;
        public final static byte POSTURE_SCREEN_LEFT = 3;
        public final static byte POSTURE_SCREEN_RIGHT = 4;
        public final static byte POSTURE_SCREEN_NORMAL_DISPLAY = 5;
        public final static byte POSTURE_SCREEN_OPPOSITE_DISPLAY = 6;

        /**
         * Seconds since the epoch, not milliseconds.
         */
        private int timestamp = 0;
        private byte posture = POSTURE_SCREEN_UNKNOW;
        private int quantity = 0;

        public Data() {
        }

        public int getTimestamp() {
            return timestamp;
        }

        private Data setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public byte getPosture() {
            return posture;
        }

        private Data setPosture(byte posture) {
            this.posture = posture;
            return this;
        }

        public int getQuantity() {
            return quantity;
        }

        private Data setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        @Override
        public String toString() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The 1000l long literal makes the product long, so timestamps above 2,147,483 seconds
            // do not overflow int.
            StringBuffer sb = new StringBuffer(format.format(new Date(timestamp * 1000l)));
            sb.append("|" + posture);
            sb.append("|" + quantity);
            return sb.toString();
        }

        public String toStringInner() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuffer sb = new StringBuffer("[" + getClass().getSimpleName() + "]:");
            sb.append("\t[time]:" + format.format(new Date(timestamp * 1000l)));
            sb.append("\t[posture]:" + posture);
            sb.append("\t[quantity]:" + quantity);
            return sb.toString();
        }
    }
}
