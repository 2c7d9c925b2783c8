// Stand-in for the cc.livvy widget library's LVCircularSmile: a turning smiling face (two eyes
// above a smile arc) shown while a list loads.
package cc.livvy.widget.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class LVCircularSmile extends LVBase {

    private final RectF mRect = new RectF();

    public LVCircularSmile(Context context) {
        this(context, null);
    }

    public LVCircularSmile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2f - stroke;
        mPaint.setStrokeWidth(stroke);
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.save();
        canvas.rotate(mAngle, cx, cy);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(mRect, 20f, 140f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx - r * 0.45f, cy - r * 0.35f, stroke * 0.7f, mPaint);
        canvas.drawCircle(cx + r * 0.45f, cy - r * 0.35f, stroke * 0.7f, mPaint);
        canvas.restore();
    }
}
