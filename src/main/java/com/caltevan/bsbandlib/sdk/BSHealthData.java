/*
 * Holds one health reading: a timestamp in milliseconds, a type and three raw byte values whose
 * meaning depends on the type. The package-private chained setters let the parser fill a record in
 * one expression; toString prints the time as a date and the bytes in hex.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BSHealthData {

    /** 数据的时间戳 */
    private long timestamp = 0;

    /** 健康数据类型 */
    private BSHealthType type = null;

    /** 健康数据第一维 */
    private byte quantity1 = 0;

    /** 健康数据第二维 */
    private byte quantity2 = 0;

    /** 健康数据第三维 */
    private byte quantity3 = 0;

    /** 健康数据类型 */
    public enum BSHealthType {
        /**
         * The order is the wire format: the parser maps the type byte through values(), so 0 is
         * other, 1 heart rate, 2 blood oxygen and 3 blood pressure.
         */
        HEALTH_TYPE_OTHER,            // 其他数据
        HEALTH_TYPE_HEART_RATE,       // 心率数据
        HEALTH_TYPE_BLOOD_OXYGEN,     // 血氧数据
        HEALTH_TYPE_BLOOD_PRESSURE    // 血压数据
    }

    /**
     * 构造方法
     */
    BSHealthData() {
    }

    /**
     * 设置数据时间戳
     */
    BSHealthData setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // Each setter returns this so the parser can chain them.
        return this;
    }

    /**
     * 设置数据类型
     */
    BSHealthData setType(BSHealthType type) {
        this.type = type;
        return this;
    }

    /**
     * 设置数据的第一维
     */
    BSHealthData setQuantity1(byte quantity1) {
        this.quantity1 = quantity1;
        return this;
    }

    /**
     * 设置数据的第二维
     */
    BSHealthData setQuantity2(byte quantity2) {
        this.quantity2 = quantity2;
        return this;
    }

    /**
     * 设置数据的第三维
     */
    BSHealthData setQuantity3(byte quantity3) {
        this.quantity3 = quantity3;
        return this;
    }

    /**
     * 获取数据的时间戳
     */
    long getTimestamp() {
        return timestamp;
    }

    /**
     * 获取数据的类型
     */
    BSHealthType getType() {
        return type;
    }

    /**
     * 获取数据的第一维度
     */
    byte getQuantity1() {
        return quantity1;
    }

    /**
     * 获取数据的第二维度
     */
    byte getQuantity2() {
        return quantity2;
    }

    /**
     * 获取数据的第三维度
     */
    byte getQuantity3() {
        return quantity3;
    }

    public String toString() {
        // The date is formatted in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer sb = new StringBuffer("[" + this.getClass().getSimpleName() + "]:");
        sb.append("\t[time]:" + formatter.format(new Date(timestamp)));
        // type starts out null, so a record whose type was never set makes this throw
        // NullPointerException.
        sb.append("\t[type]:" + type.name());
        // %02X prints the byte as unsigned hex, e.g. 72 as 48 and -1 as FF.
        sb.append("\t[quantity1]:" + String.format("%02X", quantity1));
        sb.append("\t[quantity2]:" + String.format("%02X", quantity2));
        sb.append("\t[quantity3]:" + String.format("%02X", quantity3));
        return sb.toString();
    }
}
