// Stand-in for the cc.livvy widget library's ripple view (the band search page's mWaveView):
// once started, a new circle grows from the initial radius to the view's edge every third of
// the duration, fading out as it grows.
package cc.livvy.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Long> mCircleStarts = new ArrayList<>();
    private long mDuration = 2000;
    private float mInitialRadius;
    private Interpolator mInterpolator = new LinearInterpolator();
    private boolean mRunning;

    private final Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                mCircleStarts.add(SystemClock.uptimeMillis());
                invalidate();
                postDelayed(this, mDuration / 3);
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void setInitialRadius(int radius) {
        mInitialRadius = radius;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mCreateCircle.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mRunning = false;
        removeCallbacks(mCreateCircle);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int color = mPaint.getColor();
        Iterator<Long> it = mCircleStarts.iterator();
        while (it.hasNext()) {
            float fraction = (now - it.next()) / (float) mDuration;
            if (fraction >= 1f) {
                it.remove();
                continue;
            }
            float grown = mInterpolator.getInterpolation(fraction);
            mPaint.setAlpha((int) (255 * (1f - grown)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                    mInitialRadius + (maxRadius - mInitialRadius) * grown, mPaint);
        }
        mPaint.setColor(color);
        if (!mCircleStarts.isEmpty()) {
            postInvalidateDelayed(16);
        }
    }
}
