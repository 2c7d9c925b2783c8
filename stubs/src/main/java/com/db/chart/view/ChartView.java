// Stand-in for WilliamChart's ChartView: the frame a chart draws its sets in. It scales the y
// range from the data (0 or below up to a round step above the highest value), draws the grid,
// the axes and the x and y labels, grows the sets in with show(Animation), and shows the
// tooltip over the entry nearest a touch (a second touch on it hides it).
package com.db.chart.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.db.chart.animation.Animation;
import com.db.chart.model.ChartSet;
import com.db.chart.renderer.AxisRenderer.LabelPosition;
import com.db.chart.tooltip.Tooltip;
import com.db.chart.util.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class ChartView extends RelativeLayout {

    private static final int DEFAULT_STEPS = 4;

    private final List<ChartSet> mData = new ArrayList<>();
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mXAxis = true;
    private boolean mYAxis = true;
    private LabelPosition mXLabels = LabelPosition.OUTSIDE;
    private LabelPosition mYLabels = LabelPosition.OUTSIDE;
    private int mBorderSpacing;
    private DecimalFormat mLabelsFormat = new DecimalFormat("#");
    private int mGridRows;
    private int mGridColumns;
    private Paint mGridPaint;
    private Tooltip mTooltip;
    private int mTooltipEntry = -1;
    private float mProgress = 1f;

    // Frame of the drawing area and y range, computed on each draw.
    private float mLeft, mTop, mRight, mBottom, mMin, mMax, mStep;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mLabelPaint.setTextSize(Tools.fromDpToPx(12));
        mLabelPaint.setColor(Color.GRAY);
        mAxisPaint.setColor(Color.BLACK);
        mAxisPaint.setStrokeWidth(Tools.fromDpToPx(1));
    }

    /** Draws the sets; entry i of n lies at getEntryX(i, n), a value at getEntryY. */
    protected abstract void onDrawChart(Canvas canvas, List<ChartSet> data);

    public void addData(ChartSet set) {
        if (!mData.isEmpty() && mData.get(0).size() != set.size()) {
            throw new IllegalArgumentException("every set needs as many entries as the first");
        }
        mData.add(set);
    }

    public void show(Animation animation) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animation.getDuration());
        animator.setInterpolator(animation.getInterpolator());
        final float startAlpha = animation.getStartAlpha() / 255f;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                mProgress = (float) a.getAnimatedValue();
                setAlpha(startAlpha + (1f - startAlpha) * a.getAnimatedFraction());
                invalidate();
            }
        });
        mProgress = 0f;
        setAlpha(startAlpha);
        animator.start();
    }

    public ChartView setXAxis(boolean show) {
        mXAxis = show;
        return this;
    }

    public ChartView setYAxis(boolean show) {
        mYAxis = show;
        return this;
    }

    /**
     * Only NONE changes anything in this stub, for both the x labels and the y labels: INSIDE is
     * drawn the same as OUTSIDE, outside the frame. In WilliamChart, INSIDE places the labels
     * within the chart area.
     */
    public ChartView setXLabels(LabelPosition position) {
        mXLabels = position;
        return this;
    }

    public ChartView setYLabels(LabelPosition position) {
        mYLabels = position;
        return this;
    }

    public ChartView setLabelsColor(int color) {
        mLabelPaint.setColor(color);
        return this;
    }

    public ChartView setAxisColor(int color) {
        mAxisPaint.setColor(color);
        return this;
    }

    /** Space between the frame's sides and the first and last entries. */
    public ChartView setBorderSpacing(int spacing) {
        mBorderSpacing = spacing;
        return this;
    }

    public ChartView setLabelsFormat(DecimalFormat format) {
        mLabelsFormat = format;
        return this;
    }

    public ChartView setGrid(int rows, int columns, Paint paint) {
        mGridRows = rows;
        mGridColumns = columns;
        mGridPaint = paint;
        return this;
    }

    public ChartView setTooltips(Tooltip tooltip) {
        mTooltip = tooltip;
        return this;
    }

    protected float getEntryX(int i, int n) {
        float left = mLeft + mBorderSpacing;
        float right = mRight - mBorderSpacing;
        return n == 1 ? (left + right) / 2f : left + i * (right - left) / (n - 1);
    }

    protected float getEntryY(float value) {
        return mBottom - (value - mMin) / (mMax - mMin) * (mBottom - mTop) * mProgress;
    }

    protected float getFrameTop() {
        return mTop;
    }

    protected float getFrameBottom() {
        return mBottom;
    }

    private void computeFrame() {
        float min = 0f;
        float max = 0f;
        for (ChartSet set : mData) {
            for (int i = 0; i < set.size(); i++) {
                min = Math.min(min, set.getValue(i));
                max = Math.max(max, set.getValue(i));
            }
        }
        int steps = mGridRows > 0 ? mGridRows : DEFAULT_STEPS;
        float raw = (max - min) / steps;
        if (raw <= 0f) {
            raw = 1f;
        }
        // A round step: 1, 2 or 5 times a power of ten.
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        mStep = raw <= magnitude ? magnitude : raw <= 2 * magnitude ? 2 * magnitude
                : raw <= 5 * magnitude ? 5 * magnitude : 10 * magnitude;
        mMin = (float) Math.floor(min / mStep) * mStep;
        mMax = mMin + mStep * steps;
        while (mMax < max) {
            mMax += mStep;
        }

        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float spacing = Tools.fromDpToPx(6);
        mLeft = getPaddingLeft();
        if (mYLabels != LabelPosition.NONE) {
            mLeft += mLabelPaint.measureText(mLabelsFormat.format(mMax)) + spacing;
        }
        mRight = getWidth() - getPaddingRight();
        mTop = getPaddingTop() + textHeight;
        mBottom = getHeight() - getPaddingBottom();
        if (mXLabels != LabelPosition.NONE) {
            mBottom -= textHeight + spacing;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData.isEmpty() || getWidth() == 0) {
            return;
        }
        computeFrame();
        if (mGridPaint != null) {
            for (int r = 0; r <= mGridRows; r++) {
                float y = mTop + r * (mBottom - mTop) / Math.max(1, mGridRows);
                canvas.drawLine(mLeft, y, mRight, y, mGridPaint);
            }
            for (int c = 0; c <= mGridColumns; c++) {
                float x = mLeft + c * (mRight - mLeft) / Math.max(1, mGridColumns);
                canvas.drawLine(x, mTop, x, mBottom, mGridPaint);
            }
        }
        if (mXAxis) {
            canvas.drawLine(mLeft, mBottom, mRight, mBottom, mAxisPaint);
        }
        if (mYAxis) {
            canvas.drawLine(mLeft, mTop, mLeft, mBottom, mAxisPaint);
        }
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        if (mYLabels != LabelPosition.NONE) {
            mLabelPaint.setTextAlign(Paint.Align.RIGHT);
            float x = mLeft - Tools.fromDpToPx(6);
            for (float v = mMin; v <= mMax + mStep / 2; v += mStep) {
                float y = mBottom - (v - mMin) / (mMax - mMin) * (mBottom - mTop);
                canvas.drawText(mLabelsFormat.format(v), x, y - (fm.ascent + fm.descent) / 2, mLabelPaint);
            }
        }
        if (mXLabels != LabelPosition.NONE) {
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            ChartSet set = mData.get(0);
            for (int i = 0; i < set.size(); i++) {
                canvas.drawText(set.getLabel(i), getEntryX(i, set.size()),
                        getHeight() - getPaddingBottom() - fm.descent, mLabelPaint);
            }
        }
        onDrawChart(canvas, mData);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTooltip == null || mData.isEmpty() || mData.get(0).size() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            ChartSet set = mData.get(0);
            int nearest = 0;
            for (int i = 1; i < set.size(); i++) {
                if (Math.abs(getEntryX(i, set.size()) - event.getX())
                        < Math.abs(getEntryX(nearest, set.size()) - event.getX())) {
                    nearest = i;
                }
            }
            toggleTooltip(nearest);
        }
        return true;
    }

    private void toggleTooltip(int entry) {
        final Tooltip tooltip = mTooltip;
        if (tooltip.getParent() == this && mTooltipEntry == entry) {
            mTooltipEntry = -1;
            tooltip.animateExit(new Runnable() {
                @Override
                public void run() {
                    if (mTooltipEntry == -1) {
                        removeView(tooltip);
                    }
                }
            });
            return;
        }
        ChartSet set = mData.get(0);
        tooltip.prepare(getEntryX(entry, set.size()), getEntryY(set.getValue(entry)), set.getValue(entry));
        if (tooltip.getParent() != this) {
            if (tooltip.getParent() != null) {
                ((ViewGroup) tooltip.getParent()).removeView(tooltip);
            }
            addView(tooltip);
        }
        mTooltipEntry = entry;
        tooltip.animateEnter();
    }
}
