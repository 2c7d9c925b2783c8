/*
 * Holds a step chart as parallel lists, String labels against Float values, plus an integer
 * status, in the same shape as the heart-rate chart.
 */
package com.prinero.data.data.health;

import java.util.List;

public class HealthStepApi {
    private int status;
    /**
     * No check keeps the two lists the same length.
     */
    private List<String> stepAxisX;
    private List<Float> stepAxisY;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getStepAxisX() {
        return stepAxisX;
    }

    public void setStepAxisX(List<String> stepAxisX) {
        this.stepAxisX = stepAxisX;
    }

    public List<Float> getStepAxisY() {
        return stepAxisY;
    }

    public void setStepAxisY(List<Float> stepAxisY) {
        this.stepAxisY = stepAxisY;
    }
}
