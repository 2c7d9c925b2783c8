// Stand-in for WilliamChart's ChartSet: a data set of labelled values.
package com.db.chart.model;

public abstract class ChartSet {

    private final String[] mLabels;
    private final float[] mValues;

    protected ChartSet(String[] labels, float[] values) {
        if (labels.length != values.length) {
            throw new IllegalArgumentException("labels and values differ in size");
        }
        mLabels = labels;
        mValues = values;
    }

    public int size() {
        return mValues.length;
    }

    public String getLabel(int i) {
        return mLabels[i];
    }

    public float getValue(int i) {
        return mValues[i];
    }
}
