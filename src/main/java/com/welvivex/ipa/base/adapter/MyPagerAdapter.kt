/*
 * Serves a fixed list of fragments to a ViewPager. The page count comes from the fragment list, so
 * titles needs at least that many entries or getPageTitle throws.
 */
package com.welvivex.ipa.base.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages of prebuilt fragments; titles and fragments pair up by index.
 */
class MyPagerAdapter(fm: FragmentManager, private val titles: Array<String>, private val fragments: ArrayList<Fragment>) :
        FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
