// Stand-in for FlycoTabLayout's CommonTabLayout: tabs with an icon above the title; the selected
// tab shows its selected icon and a darker title.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

public class CommonTabLayout extends TabStrip {

    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    /**
     * The attributes are ignored and the colours are fixed. The library's CommonTabLayout reads
     * text colours, indicator and icon settings from its own layout attributes.
     */
    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        removeAllViews();
        mTabEntities.clear();
        mTabEntities.addAll(tabEntities);
        for (CustomTabEntity entity : tabEntities) {
            addTab(entity.getTabTitle());
        }
        updateTabs();
    }

    @Override
    protected void updateTab(TextView tab, int i, boolean selected) {
        CustomTabEntity entity = mTabEntities.get(i);
        tab.setTextColor(Color.parseColor(selected ? "#333333" : "#999999"));
        tab.setCompoundDrawablesWithIntrinsicBounds(0,
                selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon(), 0, 0);
    }
}
