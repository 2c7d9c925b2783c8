// Stand-in for FlycoTabLayout's SegmentTabLayout: titled segments inside a rounded outline; the
// selected segment is filled.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SegmentTabLayout extends TabStrip {

    private static final int COLOR = Color.parseColor("#222831");

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    /**
     * The colour, corner radius and stroke are fixed here and the attributes are ignored. The
     * library's SegmentTabLayout reads them from its attributes and slides an indicator between
     * segments.
     */
    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(radius());
        outline.setStroke(Math.max(1, (int) density()), COLOR);
        setBackground(outline);
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    private float radius() {
        return 4 * density();
    }

    public void setTabData(String[] titles) {
        removeAllViews();
        for (String title : titles) {
            addTab(title);
        }
        updateTabs();
    }

    @Override
    protected void updateTab(TextView tab, int i, boolean selected) {
        tab.setTextColor(selected ? Color.WHITE : COLOR);
        if (selected) {
            GradientDrawable fill = new GradientDrawable();
            fill.setColor(COLOR);
            float r = radius();
            boolean first = i == 0;
            boolean last = i == getChildCount() - 1;
            fill.setCornerRadii(new float[]{first ? r : 0, first ? r : 0, last ? r : 0, last ? r : 0,
                    last ? r : 0, last ? r : 0, first ? r : 0, first ? r : 0});
            tab.setBackground(fill);
        } else {
            tab.setBackground(null);
        }
    }
}
