/*
 * Holds one sleep summary: go-to-sleep and get-up points as Strings, a double sleep time and an
 * integer status.
 */
package com.prinero.data.data.health;

public class HealthSleepHistoryApi {
    /**
     * These points are text here, while DetailBean in the sleep detail report stores the
     * same-named points as longs, so moving values between the two needs conversion.
     */
    private String gotoSleepPoint;
    private String getUpPoint;
    private double sleepTime;
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGotoSleepPoint() {
        return gotoSleepPoint;
    }

    public void setGotoSleepPoint(String gotoSleepPoint) {
        this.gotoSleepPoint = gotoSleepPoint;
    }

    public String getGetUpPoint() {
        return getUpPoint;
    }

    public void setGetUpPoint(String getUpPoint) {
        this.getUpPoint = getUpPoint;
    }

    public double getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(double sleepTime) {
        this.sleepTime = sleepTime;
    }
}
