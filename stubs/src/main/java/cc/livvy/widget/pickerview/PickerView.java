// Stand-in for the cc.livvy widget library's PickerView: a vertical, endless value picker. The
// selected value sits in the middle, its neighbours smaller and fainter above and below; a drag
// scrolls the values, and on release the value in the middle is selected and reported.
package cc.livvy.widget.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends View {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    private static final int SHOWN_EACH_SIDE = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mData = new ArrayList<>();
    private int mSelected;
    private float mOffset;
    private float mLastY;
    private OnSelectListener mListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#333333"));
    }

    public void setData(List<String> data) {
        mData = new ArrayList<>(data);
        mSelected = mData.size() / 2;
        mOffset = 0;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public void setSelected(int selected) {
        if (selected >= 0 && selected < mData.size()) {
            mSelected = selected;
            mOffset = 0;
            invalidate();
        }
    }

    private float itemHeight() {
        return getHeight() / (2f * SHOWN_EACH_SIDE + 1);
    }

    private int wrap(int index) {
        int size = mData.size();
        return ((index % size) + size) % size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData.isEmpty() || getHeight() == 0) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        for (int i = -SHOWN_EACH_SIDE; i <= SHOWN_EACH_SIDE; i++) {
            float y = centerY + i * itemHeight + mOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            mPaint.setTextSize(itemHeight * (0.8f - 0.35f * distance));
            mPaint.setAlpha((int) (255 * (1f - 0.75f * distance)));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(mData.get(wrap(mSelected + i)), getWidth() / 2f,
                    y - (fm.ascent + fm.descent) / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                float itemHeight = itemHeight();
                // Dragging down by one row brings the previous value to the middle.
                while (itemHeight > 0 && mOffset > itemHeight / 2) {
                    mSelected = wrap(mSelected - 1);
                    mOffset -= itemHeight;
                }
                while (itemHeight > 0 && mOffset < -itemHeight / 2) {
                    mSelected = wrap(mSelected + 1);
                    mOffset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                if (mListener != null) {
                    mListener.onSelect(mData.get(mSelected));
                }
                return true;
            default:
                return true;
        }
    }
}
