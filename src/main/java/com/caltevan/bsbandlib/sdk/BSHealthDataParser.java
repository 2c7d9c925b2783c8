/*
 * Turns the concatenated health bytes gathered by addOrigData into BSHealthData records. parseData
 * first checks that at least totalLength bytes arrived and that the byte count is a whole number
 * of frames. It then clears earlier results and decodes frame by frame. Each frame is a 4-byte
 * big-endian timestamp in seconds, a type byte and three value bytes. Results are read through
 * getData.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.c.BSLogger;

import java.util.ArrayList;
import java.util.List;

public final class BSHealthDataParser extends BSNewProtocolDataParser {

    /** 健康数据包的长度 */
    protected static final int PACKAGE_SIZE = 8;

    /** 解析后的数据 */
    private List<BSHealthData> parsedData = new ArrayList<>();

    /**
     * PACKAGE_SIZE of 8 matches the frame layout parsePackage reads, bytes 0 to 7.
     */
    BSHealthDataParser(EnumCmdStatus cmdStatus) {
        super(cmdStatus, NEW_PROTOCOL_DATA_TYPE_HEALTH);
    }

    public byte[] getOrigData() {
        return this.origData;
    }

    public List<BSHealthData> getData() {
        return this.parsedData;
    }

    @Override
    protected int getDataLength() {
        return (origData == null ? 0 : origData.length);
    }

    @Override
    protected boolean parseData(int singlePkgLen) {
        boolean result = true;
        int length = getDataLength();
        // With nothing announced and nothing received this reports success and leaves parsedData
        // as it was.
        if (length == 0 && totalLength == 0) {
            return result;
        }
        // For example, an announced 24 bytes with only 16 received fails; receiving more than
        // announced is accepted.
        if (totalLength > length) {
            result = false;           // 实际长度比总长小不认为是成功状态
            return result;
        } else {
            // singlePkgLen must be positive: zero throws ArithmeticException here, outside the
            // try. 20 bytes with 8-byte frames fails.
            if (length % singlePkgLen != 0) {
                result = false;       // 单帧数据长度不能整除不认为是成功状态
                return result;
            } else {
                if (!parsedData.isEmpty()) {
                    // Clearing keeps a repeated parse from appending the same records twice.
                    parsedData.clear();
                }
            }
        }
        try {
            // For example, 24 bytes in 8-byte frames gives 3 records, in arrival order.
            int packages = length / singlePkgLen;
            for (int i = 0; i < packages; i++) {
                byte[] singlePkg = new byte[singlePkgLen];
                System.arraycopy(origData, i * singlePkgLen, singlePkg, 0, singlePkgLen);
                BSHealthData newData = parsePackage(singlePkg, singlePkgLen);
                parsedData.add(newData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 解析一帧的数据
     */
    private static BSHealthData parsePackage(byte[] origPkg, int singlePkgLen) {
        BSLogger.debug(logTag, "parseData--->" + BSLogger.formatBytes(origPkg, "[origPkg]"));
        BSHealthData result = null;
        if (origPkg != null && origPkg.length == singlePkgLen) {
            result = new BSHealthData();
            // 时间戳
            int timestamp = 0;
            // Each byte is masked after shifting to stop sign extension, e.g. bytes 65 00 00 10
            // give 0x65000010.
            timestamp |= (origPkg[0] << 24) & 0xFF000000;
            timestamp |= (origPkg[1] << 16) & 0x00FF0000;
            timestamp |= (origPkg[2] << 8) & 0x0000FF00;
            timestamp |= origPkg[3] & 0x000000FF;
            // The cast to long comes before multiplying by 1000, so the millisecond value does not
            // overflow int.
            result.setTimestamp((long)timestamp * 1000);
            // 数据类型
            int intType = origPkg[4] & 0xFF;
            // A type byte above 3 throws ArrayIndexOutOfBoundsException, which the caller's catch
            // turns into a failed parse; only byte 0 reaches the default branch.
            switch (BSHealthData.BSHealthType.values()[intType]) {
                case HEALTH_TYPE_HEART_RATE:
                    result.setType(BSHealthData.BSHealthType.HEALTH_TYPE_HEART_RATE);
                    break;
                case HEALTH_TYPE_BLOOD_OXYGEN:
                    result.setType(BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_OXYGEN);
                    break;
                case HEALTH_TYPE_BLOOD_PRESSURE:
                    result.setType(BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_PRESSURE);
                    break;
                default:
                    result.setType(BSHealthData.BSHealthType.HEALTH_TYPE_OTHER);
                    break;
            }
            // 第一维数据
            result.setQuantity1(origPkg[5]);
            // 第二维数据
            result.setQuantity2(origPkg[6]);
            // 第三维数据
            result.setQuantity3(origPkg[7]);
        }
        return result;
    }
}
