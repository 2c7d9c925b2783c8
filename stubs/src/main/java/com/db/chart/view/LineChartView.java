// Stand-in for WilliamChart's LineChartView: draws each LineSet as a straight or smooth line from
// its first entry on, with its fill or gradient fill down to the frame's bottom and its dots.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.db.chart.model.ChartSet;
import com.db.chart.model.LineSet;

import java.util.List;

public class LineChartView extends ChartView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDrawChart(Canvas canvas, List<ChartSet> data) {
        for (ChartSet chartSet : data) {
            LineSet set = (LineSet) chartSet;
            int n = set.size();
            int begin = set.getBegin();
            if (begin >= n) {
                continue;
            }
            Path line = new Path();
            float lastX = getEntryX(begin, n);
            float lastY = getEntryY(set.getValue(begin));
            line.moveTo(lastX, lastY);
            // Drawing runs to the set's last entry. WilliamChart's LineSet can also stop earlier
            // with endAt, which is not read here.
            for (int i = begin + 1; i < n; i++) {
                float x = getEntryX(i, n);
                float y = getEntryY(set.getValue(i));
                // Smooth lines here curve through control points set at the midpoint between two
                // entries. WilliamChart's LineChartView builds its curve from the neighbouring
                // points with a smoothness factor, so the curves differ in shape.
                if (set.isSmooth()) {
                    float midX = (lastX + x) / 2f;
                    line.cubicTo(midX, lastY, midX, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }

            if (set.hasFill() || set.getGradientColors() != null) {
                Path fill = new Path(line);
                fill.lineTo(lastX, getFrameBottom());
                fill.lineTo(getEntryX(begin, n), getFrameBottom());
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                if (set.getGradientColors() != null) {
                    // The gradient's own colours, at full paint alpha, replace the fill colour.
                    mPaint.setColor(Color.BLACK);
                    mPaint.setShader(new LinearGradient(0, getFrameTop(), 0, getFrameBottom(),
                            set.getGradientColors(), set.getGradientPositions(), Shader.TileMode.CLAMP));
                }
                canvas.drawPath(fill, mPaint);
                mPaint.setShader(null);
            }

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getThickness());
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);

            if (set.getDotsRadius() > 0) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getDotsColor());
                for (int i = begin; i < n; i++) {
                    canvas.drawCircle(getEntryX(i, n), getEntryY(set.getValue(i)), set.getDotsRadius(), mPaint);
                }
            }
        }
    }
}
