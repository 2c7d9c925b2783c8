// Stand-in for the cc.livvy widget library's dial (the heart-rate page's dial_progress_bar): a
// 270-degree track with an arc filled to value / 200 (heart rate in beats per minute) and the
// value written in the middle.
package cc.livvy.widget.dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DialProgress extends View {

    private static final float MAX_VALUE = 200f;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mValue;

    public DialProgress(Context context) {
        this(context, null);
    }

    public DialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#29dba7"));
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14f;
        float r = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        float share = Math.max(0f, Math.min(1f, mValue / MAX_VALUE));
        if (share > 0) {
            mArcPaint.setColor(Color.parseColor("#29dba7"));
            canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE * share, false, mArcPaint);
        }
        mTextPaint.setTextSize(size / 4f);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(String.valueOf((int) mValue), cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }
}
