// Stand-in for WilliamChart's Tooltip: a view inflated from the app's layout that a chart shows
// above a touched entry, its value written in the layout's value TextView; it may animate in
// and out.
package com.db.chart.tooltip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class Tooltip extends RelativeLayout {

    public enum Alignment {
        /** The tooltip's bottom sits on the entry. */
        BOTTOM_TOP
    }

    private final TextView mValueView;
    private final DecimalFormat mFormat = new DecimalFormat("#.##");
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private ObjectAnimator mEnterAnimator;
    private ObjectAnimator mExitAnimator;

    public Tooltip(Context context, int layoutId, int valueId) {
        super(context);
        View.inflate(context, layoutId, this);
        mValueView = (TextView) findViewById(valueId);
    }

    public void setVerticalAlignment(Alignment alignment) {
        // BOTTOM_TOP is the only alignment.
    }

    public void setDimensions(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public ObjectAnimator setEnterAnimation(PropertyValuesHolder... values) {
        mEnterAnimator = ObjectAnimator.ofPropertyValuesHolder(this, values);
        return mEnterAnimator;
    }

    public ObjectAnimator setExitAnimation(PropertyValuesHolder... values) {
        mExitAnimator = ObjectAnimator.ofPropertyValuesHolder(this, values);
        return mExitAnimator;
    }

    /** Writes the value and places the tooltip centred over (x, y) inside the chart. */
    public void prepare(float x, float y, float value) {
        mValueView.setText(mFormat.format(value));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
        int width = mWidth > 0 ? mWidth : 0;
        int height = mHeight > 0 ? mHeight : 0;
        params.leftMargin = (int) (x - width / 2f);
        params.topMargin = (int) (y - height);
        setLayoutParams(params);
    }

    public void animateEnter() {
        if (mEnterAnimator != null) {
            mEnterAnimator.start();
        }
    }

    /** Runs the exit animation, if any, then the given end action. */
    public void animateExit(final Runnable end) {
        if (mExitAnimator == null) {
            end.run();
            return;
        }
        mExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mExitAnimator.removeListener(this);
                end.run();
            }
        });
        mExitAnimator.start();
    }
}
