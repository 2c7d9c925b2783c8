package com.welvivex.ipa.im.entity

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * One tab of the IM home: title and the selected and unselected icons.
 */
class TabEntity(private val title: String, private val selectedIcon: Int, private val unSelectedIcon: Int) : CustomTabEntity {

    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }
}
