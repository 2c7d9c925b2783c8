// Stand-in for the cc.livvy widget library's loading-view base: a view that turns endlessly,
// one turn per given duration, in one colour (shared by LVCircularSmile and LVCircularRing).
package cc.livvy.widget.loadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public abstract class LVBase extends View {

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The angle of the turn, 0 to 360. */
    protected float mAngle;
    private ValueAnimator mAnimator;

    protected LVBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFF999999);
    }

    public void setViewColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void startAnim(int duration) {
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }
}
