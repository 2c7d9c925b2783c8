/*
 * Splits a mixed list of BSHealthData into separate heart-rate, blood-oxygen and blood-pressure
 * lists, once, inside the constructor. Getters then hand out those lists. Raw bytes are read
 * unsigned, so a heart rate stored as byte -56 comes out as 200. Null entries and
 * HEALTH_TYPE_OTHER records are dropped. A null input list leaves all three lists null, which
 * toString prints as "null" rather than "empty".
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BSHealthDataCollector {

    /**
     * The source list is kept only for classifyDatas(); the three typed lists are built from it in
     * the constructor and not rebuilt later.
     */
    private List<BSHealthData> healthDatas = null;
    private List<BSHeartRateData> heartRateDatas = null;
    private List<BSBloodOxygenData> bloodOxygenDatas = null;
    private List<BSBloodPressureData> bloodPressureDatas = null;


    BSHealthDataCollector(List<BSHealthData> healthDatas) {
        this.healthDatas = healthDatas;
        classifyDatas();
    }

    private void classifyDatas() {
        if (healthDatas != null) {
            heartRateDatas = new ArrayList<BSHeartRateData>();
            bloodOxygenDatas = new ArrayList<BSBloodOxygenData>();
            bloodPressureDatas = new ArrayList<BSBloodPressureData>();
            for (BSHealthData data : healthDatas) {
                if (data == null) {
                    continue;
                }
                // Switching on an entry whose type was never set throws NullPointerException,
                // because an enum switch cannot take null.
                switch (data.getType()) {
                    case HEALTH_TYPE_HEART_RATE:
                        // Heart rate is the first value only; the second and third are ignored.
                        heartRateDatas.add(
                                new BSHeartRateData()
                                        .setTimestamp(data.getTimestamp())
                                        .setHeartRate(data.getQuantity1() & 0xFF));
                        break;
                    case HEALTH_TYPE_BLOOD_OXYGEN:
                        bloodOxygenDatas.add(
                                new BSBloodOxygenData()
                                        .setTimestamp(data.getTimestamp())
                                        .setBloodOxygen(data.getQuantity1() & 0xFF));
                        break;
                    case HEALTH_TYPE_BLOOD_PRESSURE:
                        // Blood pressure takes the first value as the high reading and the second
                        // as the low; the third value is used by no type.
                        bloodPressureDatas.add(
                                new BSBloodPressureData()
                                        .setTimestamp(data.getTimestamp())
                                        .setHighPressure(data.getQuantity1() & 0xFF)
                                        .setLowPressure(data.getQuantity2() & 0xFF));
                        break;
                    // HEALTH_TYPE_OTHER records fall through here and are dropped.
                    default:
                }
            }
        }
    }

    /**
     * Each getter returns the list itself, so changes a caller makes show in later calls and in
     * toString.
     */
    public List<BSHeartRateData> getHeartRateDatas() {
        return heartRateDatas;
    }

    public List<BSBloodOxygenData> getBloodOxygenDatas() {
        return bloodOxygenDatas;
    }

    public List<BSBloodPressureData> getBloodPressureDatas() {
        return bloodPressureDatas;
    }

    /**
     * Each group begins with its label, then one record per line separated by CRLF.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("[" + this.getClass().getSimpleName() + "]:");
        sb.append("[heartRateDatas]:");
        if (heartRateDatas == null) {
            sb.append("null\r\n");
        } else {
            if (heartRateDatas.isEmpty()) {
                sb.append("empty\r\n");
            } else {
                Iterator iterator = heartRateDatas.iterator();
                while (iterator.hasNext()) {
                    sb.append(iterator.next().toString() + "\r\n");
                }
            }
        }
        sb.append("[bloodOxygenDatas]:");
        if (bloodOxygenDatas == null) {
            sb.append("null\r\n");
        } else {
            if (bloodOxygenDatas.isEmpty()) {
                sb.append("empty\r\n");
            } else {
                Iterator iterator = bloodOxygenDatas.iterator();
                while (iterator.hasNext()) {
                    sb.append(iterator.next().toString() + "\r\n");
                }
            }
        }
        sb.append("[bloodPressureDatas]:");
        if (bloodPressureDatas == null) {
            sb.append("null\r\n");
        } else {
            if (bloodPressureDatas.isEmpty()) {
                sb.append("empty\r\n");
            } else {
                Iterator iterator = bloodPressureDatas.iterator();
                while (iterator.hasNext()) {
                    sb.append(iterator.next().toString() + "\r\n");
                }
            }
        }
        return sb.toString();
    }
}
