/*
 * Shows sleep data on two tabs, each a fragment in a ViewPager. The segment tab bar and the pager
 * drive each other: selecting a tab moves the pager, and swiping the pager updates the selected
 * tab, so both stay on the same index.
 */
package com.welvivex.ipa.healthy.presentation

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.flyco.tablayout.listener.OnTabSelectListener
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.base.adapter.MyPagerAdapter
import com.welvivex.ipa.healthy.presentation.fragment.SleepDayFragment
import com.welvivex.ipa.healthy.presentation.fragment.SleepWeekFragment

import kotlinx.android.synthetic.main.activity_sleep.*

/**
 * <p>
 * 睡眠
 */
class SleepActivity : JcBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sleep)
        setTitle(getString(R.string.title_sleep))
        initView()
    }

    private fun initView() {
        // Titles and fragments are matched by index, so "日" labels SleepDayFragment and "周" labels
        // SleepWeekFragment. Reordering one list without the other mislabels the tabs.
        val mTitles = arrayOf("日", "周")
        val mFragments = ArrayList<Fragment>()
        val mSleepDayFragment = SleepDayFragment()
        val mSleepWeekFragment = SleepWeekFragment()
        mFragments.add(mSleepDayFragment)
        mFragments.add(mSleepWeekFragment)
        mViewPager.adapter = MyPagerAdapter(supportFragmentManager, mTitles, mFragments)
        mSegmentTabLayout.setTabData(mTitles)
        mSegmentTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(index: Int) {
                mSegmentTabLayout.currentTab = index
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        });
        // The screen opens on index 0, SleepDayFragment, with the tab bar following through
        // onPageSelected or its own default.
        mViewPager.currentItem = 0
    }
}
