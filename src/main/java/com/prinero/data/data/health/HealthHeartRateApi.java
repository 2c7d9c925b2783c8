/*
 * Holds a heart-rate chart as parallel lists, String labels against Float values, plus an integer
 * status.
 */
package com.prinero.data.data.health;

import java.util.List;

public class HealthHeartRateApi {

    private int status;
    /**
     * Nothing keeps the two lists the same length, and the setters store the caller's list itself,
     * not a copy.
     */
    private List<String> heartAxisX;
    private List<Float> heartAxisY;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getHeartAxisX() {
        return heartAxisX;
    }

    public void setHeartAxisX(List<String> heartAxisX) {
        this.heartAxisX = heartAxisX;
    }

    public List<Float> getHeartAxisY() {
        return heartAxisY;
    }

    public void setHeartAxisY(List<Float> heartAxisY) {
        this.heartAxisY = heartAxisY;
    }
}
