// Stand-in for FlycoTabLayout's CustomTabEntity: the title and the two icons (drawable ids) of
// a CommonTabLayout tab.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
