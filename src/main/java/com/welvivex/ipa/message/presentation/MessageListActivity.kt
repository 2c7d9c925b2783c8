/*
 * Shows a two-page message screen with card notices and friend notices. Each page is a fragment
 * inside a ViewPager, and a segmented tab bar sits above it. initView gives the titles and
 * fragments to MyPagerAdapter and then links the two widgets both ways, so a tab tap moves the
 * pager and a swipe selects the matching tab. The screen opens on the first page.
 */
package com.welvivex.ipa.message.presentation

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.flyco.tablayout.listener.OnTabSelectListener
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.base.adapter.MyPagerAdapter
import com.welvivex.ipa.message.presentation.fragment.CardMessageFragment
import com.welvivex.ipa.message.presentation.fragment.FriendsMessageFragment
import kotlinx.android.synthetic.main.activity_message_list.*

class MessageListActivity : JcBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list)
        setTitle(getString(R.string.title_message))

        initView()
    }

    private fun initView() {
        // Titles and fragments are matched by index, so position 0 is card notices and position 1
        // is friend notices. A new page needs an entry in both lists at the same position.
        val mTitles = arrayOf("卡包通知", "好友通知")
        val mFragments = ArrayList<Fragment>()
        mFragments.add(CardMessageFragment())
        mFragments.add(FriendsMessageFragment())

        mViewPager.adapter = MyPagerAdapter(supportFragmentManager, mTitles, mFragments)
        mSegmentTabLayout.setTabData(mTitles)
        mSegmentTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Without this, a swipe would change the page but leave the old tab highlighted.
            override fun onPageSelected(position: Int) {
                mSegmentTabLayout.currentTab = position
            }

        })
        mViewPager.currentItem = 0
    }
}
