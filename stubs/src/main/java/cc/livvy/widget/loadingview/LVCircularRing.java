// Stand-in for the cc.livvy widget library's ring loading view (the sleep page's mLoadingView):
// a faint ring with a turning quarter arc.
package cc.livvy.widget.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

public class LVCircularRing extends LVBase {

    private final RectF mRect = new RectF();

    public LVCircularRing(Context context) {
        this(context, null);
    }

    public LVCircularRing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float r = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStrokeWidth(stroke);
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        int alpha = mPaint.getAlpha();
        mPaint.setAlpha(alpha / 4);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setAlpha(alpha);
        canvas.drawArc(mRect, mAngle, 90f, false, mPaint);
    }
}
