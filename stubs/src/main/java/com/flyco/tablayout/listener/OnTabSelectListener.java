// Stand-in for FlycoTabLayout's OnTabSelectListener: a tab was touched, either a new one or the
// one already selected.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
