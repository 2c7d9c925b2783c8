// Stand-in for WilliamChart's Animation: how a chart enters when shown; the values grow from the
// bottom while the chart fades in from the given alpha, over one second by default.
package com.db.chart.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

public class Animation {

    private final long mDuration;
    private TimeInterpolator mInterpolator = new DecelerateInterpolator();
    private int mAlpha = 255;

    public Animation() {
        mDuration = 1000;
    }

    public Animation setInterpolator(TimeInterpolator interpolator) {
        mInterpolator = interpolator;
        return this;
    }

    /** The alpha (0 to 255) the chart starts from. */
    public Animation fromAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    public long getDuration() {
        return mDuration;
    }

    public TimeInterpolator getInterpolator() {
        return mInterpolator;
    }

    public int getStartAlpha() {
        return mAlpha;
    }
}
