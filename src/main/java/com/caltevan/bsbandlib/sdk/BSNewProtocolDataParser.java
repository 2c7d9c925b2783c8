/*
 * Base class for parsers of band data that arrive split over several packets. addOrigData appends
 * each payload to origData. The setters record the command status, the announced total length and
 * the protocol version. Subclasses supply the length, parsing and raw access. The data type is
 * fixed at construction: 1 for sports, 2 for sleep, 3 for health.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.c.BSLogger;

import java.util.Arrays;

public abstract class BSNewProtocolDataParser {

    /** 数据类型：计步数据 */
    public static final int NEW_PROTOCOL_DATA_TYPE_SPORTS = 0x01;

    /** 数据类型：计睡眠数据 */
    public static final int NEW_PROTOCOL_DATA_TYPE_SLEEP = 0x02;

    /** 数据类型：健康数据 */
    public static final int NEW_PROTOCOL_DATA_TYPE_HEALTH = 0x03;

    /** 该指令的状态 */
    protected EnumCmdStatus cmdStatus = null;

    /** 数据类型：计步、计睡眠、健康 */
    private int dataType = 0x0000;

    /** 所有数据的合计长度 */
    protected int totalLength = 0x0000;

    /** 数据协议的版本 */
    protected int protocolVersion = 0x0000;

    /** 解析前的原始数据：各包拼接后的合计数据 */
    protected byte[] origData;

    /** 日志标签 */
    protected static String logTag;

    /**
     * 构造方法
     */
    protected BSNewProtocolDataParser(EnumCmdStatus cmdStatus, int dataType) {
        // logTag is static, so every construction overwrites it and all parsers log under the
        // simple name of the most recently created one.
        logTag = this.getClass().getSimpleName();
        this.cmdStatus = cmdStatus;
        this.dataType = dataType;
    }

    EnumCmdStatus getCmdStatus() {
        return this.cmdStatus;
    }

    BSNewProtocolDataParser setCmdStatus(EnumCmdStatus cmdStatus) {
        this.cmdStatus = cmdStatus;
        return this;
    }

    int getTotalLength() {
        return this.totalLength;
    }

    BSNewProtocolDataParser setTotalLength(int totalLength) {
        // Subclasses read this in parseData as the minimum number of bytes that must have arrived.
        this.totalLength = totalLength;
        return this;
    }

    int getProtocolVersion() {
        return this.protocolVersion;
    }

    BSNewProtocolDataParser setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }

    /**
     * 获取数据的类型
     */
    protected int getDataType() {
        return dataType;
    }

    protected void addOrigData(byte[] subData) {
        BSLogger.debug(logTag, "addOrigData--->" + BSLogger.formatBytes(subData, "[data]"));
        // Null or empty payloads are ignored.
        if (subData != null) {
            int length = subData.length;
            if (length != 0) {
                if (origData == null) {
                    // The first payload is copied, so later changes to the caller's array do not
                    // reach origData.
                    origData = Arrays.copyOf(subData, length);
                } else {
                    // Each later payload builds a new array of the combined length, e.g. 8 bytes
                    // then 16 bytes gives 24, in arrival order.
                    byte[] tmp = new byte[origData.length + length];
                    System.arraycopy(origData, 0, tmp, 0, origData.length);
                    System.arraycopy(subData, 0, tmp, origData.length, length);
                    origData = tmp;
                }
            }
        }
    }

    /**
     * 获取原始数据的长度
     */
    protected abstract int getDataLength();

    /**
     * 解析原始数据
     * 
     * @return 解析结果：true 成功；false 失败
     */
    protected abstract boolean parseData(int singlePkgLen);

    /**
     * 获取未解析的原始数据
     */
    protected abstract byte[] getOrigData();
}
