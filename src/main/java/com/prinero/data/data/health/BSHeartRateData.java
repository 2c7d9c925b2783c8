/*
 * Pairs one timestamp with one heart-rate reading. The only constructor requires both values, and
 * the setters can replace either one later without any range check.
 */
package com.prinero.data.data.health;

/**
 * 类名称:BSHeartRateData
 * 类说明:心率数据集
 */
public class BSHeartRateData {
    private long Timestamp;//时间
    private int HeartRate;//心率

    public BSHeartRateData(long timestamp, int heartRate) {
        Timestamp = timestamp;
        HeartRate = heartRate;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long timestamp) {
        Timestamp = timestamp;
    }

    public int getHeartRate() {
        return HeartRate;
    }

    public void setHeartRate(int heartRate) {
        HeartRate = heartRate;
    }
}
