/*
 * Splits origData into fixed-size sports records and decodes each one into a BSSportsData added to
 * dataList, logging every result. Each record is read big-endian: 4 bytes of start time in
 * seconds, 2 of duration in seconds, 2 of mode, 4 of steps, 2 of calories in tenths and 2 of
 * distance. A new parse replaces the previous list.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.c.BSLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class BSSportsDataParser extends BSNewProtocolDataParser {
    /**
     * Size of one record as decoded by parsePackage, which reads indexes 0 through 15.
     */
    protected final static int packetLength = 16;
    private List<BSSportsData> dataList = new ArrayList<BSSportsData>();

    BSSportsDataParser(EnumCmdStatus cmdStatus) {
        super(cmdStatus, NEW_PROTOCOL_DATA_TYPE_SPORTS);
    }

    @Override
    public byte[] getOrigData() {
        return origData;
    }

    public List<BSSportsData> getData() {
        return dataList;
    }

    @Override
    protected int getDataLength() {
        return (origData == null ? 0 : origData.length);
    }

    @Override
    protected boolean parseData(int singlePkgLen) {
        boolean isSuccess = true;
        int totalLen = getDataLength();
        do {
            // No data and no announced length counts as success, and the previous list is left as
            // it is.
            if (totalLen == 0 && totalLength == 0) {
                break;
            }

            if (totalLength > totalLen) {
                isSuccess = false;
                break;
            }

            // There is no header here, so the whole buffer must be a multiple of the record size:
            // with 16-byte records, 48 bytes gives 3 records and 40 bytes fails.
            if (totalLen % singlePkgLen != 0) {
                isSuccess = false;
                break;
            }

            if (!dataList.isEmpty()) {
                dataList.clear();
            }

            try {
                int count = totalLen / singlePkgLen;
                for (int i = 0; i < count; i++) {
                    byte[] pkg = new byte[singlePkgLen];
                    System.arraycopy(origData, i * singlePkgLen, pkg, 0, singlePkgLen);
                    BSSportsData d = parsePackage(pkg, singlePkgLen);
                    dataList.add(d);
                }
                for (BSSportsData d : dataList) {
                    // toString needs a non-null type, which parsePackage sets on every branch of
                    // its mode switch.
                    BSLogger.d(logTag, "--->" + d.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                break;
            }
        } while (false);
        return isSuccess;
    }

    private static BSSportsData parsePackage(byte[] origPkg, int singlePkgLen) {
        BSLogger.d(logTag, "parseData--->" + BSLogger.formatBytes(origPkg, "[origPkg]"));
        BSSportsData data = null;
        do {
            // Returns null for a null or wrong-length package.
            if (origPkg == null || origPkg.length != singlePkgLen) {
                break;
            }

            data = new BSSportsData();
            //时间 单位:秒
            int tmp = (origPkg[0] << 24) & (0xFF000000);
            tmp |= (origPkg[1] << 16) & (0x00FF0000);
            tmp |= (origPkg[2] << 8) & (0x0000FF00);
            tmp |= (origPkg[3]) & (0x000000FF);
            // Widened to long before multiplying, so seconds times 1000 is computed in long
            // arithmetic.
            data.setTimestamp((long) tmp * 1000L);

            //运动时长 单位:毫秒
            tmp = (origPkg[4] << 8) & (0xFF00);
            tmp |= (origPkg[5]) & (0xFF);
            // At most 65535 s, so 65,535,000 ms still fits in an int.
            data.setDuration(tmp * 1000);

            //运动模式
            tmp = (origPkg[6] << 8) & (0xFF00);
            tmp |= (origPkg[7]) & (0xFF);
            // The code indexes the enum directly. A code of 3 or more, such as a newer mode, is
            // taken as OTHER.
            BSSportsData.BSSportsType[] types = BSSportsData.BSSportsType.values();
            switch (tmp < types.length ? types[tmp] : BSSportsData.BSSportsType.SPORTS_TYPE_OTHER) {
                case SPORTS_TYPE_WALK: {
                    data.setType(BSSportsData.BSSportsType.SPORTS_TYPE_WALK);
                }
                break;

                case SPORTS_TYPE_RUN: {
                    data.setType(BSSportsData.BSSportsType.SPORTS_TYPE_RUN);
                }
                break;

                default: {
                    data.setType(BSSportsData.BSSportsType.SPORTS_TYPE_OTHER);
                }
                break;
            }

            //步数
            tmp = (origPkg[8] << 24) & (0xFF000000);
            tmp |= (origPkg[9] << 16) & (0x00FF0000);
            tmp |= (origPkg[10] << 8) & (0x0000FF00);
            tmp |= (origPkg[11]) & (0x000000FF);
            data.setQuantity(tmp);

            //卡路里
            tmp = (origPkg[12] << 8) & (0xFF00);
            tmp |= (origPkg[13]) & (0xFF);
            // Calories are sent in tenths, so bytes 0x01 0x2C give 300, stored as 30.0. The
            // BigDecimal step rounds half up to three decimals, trimming float noise from the 0.1
            // product.
            float kc = (float) tmp * 0.1F;
            BigDecimal bd = new BigDecimal(kc).setScale(3, BigDecimal.ROUND_HALF_UP);
            data.setkCalorie(bd.floatValue());

            //距离
            tmp = (origPkg[14] << 8) & (0xFF00);
            tmp |= (origPkg[15]) & (0xFF);
            data.setDistance_m(tmp);
        } while (false);
        return data;
    }
}
