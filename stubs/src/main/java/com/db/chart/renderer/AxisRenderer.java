// Stand-in for WilliamChart's AxisRenderer: where an axis draws its labels (NONE hides them).
package com.db.chart.renderer;

public abstract class AxisRenderer {

    public enum LabelPosition {
        NONE, OUTSIDE
    }
}
