// Stand-in for the cc.livvy widget library's colour bar chart: a horizontal bar of segments laid
// side by side from the left, each as wide as its share of the view's width, in its colour.
package cc.livvy.widget.colorfast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorFastChart extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ColorFastBean> mData = new ArrayList<>();

    public ColorFastChart(Context context) {
        this(context, null);
    }

    public ColorFastChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<ColorFastBean> data) {
        mData = new ArrayList<>(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = 0;
        for (ColorFastBean bean : mData) {
            float right = left + bean.share * getWidth();
            mPaint.setColor(bean.color);
            canvas.drawRect(left, 0, right, getHeight(), mPaint);
            left = right;
        }
    }
}
