// Stand-in for WilliamChart's LineSet: a line's values and how it is drawn (colour, thickness,
// smooth or straight, fill or gradient fill below it, dots, and the entry it begins at).
package com.db.chart.model;

import android.graphics.Color;

public class LineSet extends ChartSet {

    private int mColor = Color.BLACK;
    private float mThickness = 4f;
    private boolean mSmooth;
    private int mFillColor;
    private boolean mHasFill;
    private int[] mGradientColors;
    private float[] mGradientPositions;
    private int mDotsColor = Color.BLACK;
    private float mDotsRadius;
    private int mBegin;

    public LineSet(String[] labels, float[] values) {
        super(labels, values);
    }

    public LineSet setColor(int color) {
        mColor = color;
        return this;
    }

    public LineSet setThickness(float thickness) {
        mThickness = thickness;
        return this;
    }

    public LineSet setSmooth(boolean smooth) {
        mSmooth = smooth;
        return this;
    }

    public LineSet setFill(int color) {
        mFillColor = color;
        mHasFill = true;
        return this;
    }

    /** A vertical gradient below the line, from the top colour down; positions may be null. */
    public LineSet setGradientFill(int[] colors, float[] positions) {
        mGradientColors = colors;
        mGradientPositions = positions;
        return this;
    }

    public LineSet setDotsColor(int color) {
        mDotsColor = color;
        return this;
    }

    public LineSet setDotsRadius(float radius) {
        mDotsRadius = radius;
        return this;
    }

    /** The line starts at this entry; the entries before it are not drawn. */
    public LineSet beginAt(int index) {
        mBegin = index;
        return this;
    }

    public int getColor() {
        return mColor;
    }

    public float getThickness() {
        return mThickness;
    }

    public boolean isSmooth() {
        return mSmooth;
    }

    public boolean hasFill() {
        return mHasFill;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int[] getGradientColors() {
        return mGradientColors;
    }

    public float[] getGradientPositions() {
        return mGradientPositions;
    }

    public int getDotsColor() {
        return mDotsColor;
    }

    public float getDotsRadius() {
        return mDotsRadius;
    }

    public int getBegin() {
        return mBegin;
    }
}
