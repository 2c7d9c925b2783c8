/*
 * Hosts the IM home screen: three pages in a ViewPager kept in step with a tab bar. The RongIM
 * conversation list comes first, then ContactsFragment, then ImMineFragment. onCreate builds the
 * pages, starts clearing older private messages through ConversationListCallback and
 * MessageListCallback, and opens IMSplashActivity. The right-hand title image opens the search
 * screen.
 */
package com.welvivex.ipa.im.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.im.activity.IMSplashActivity
import com.welvivex.ipa.im.adapter.ConversationListAdapterEx
import com.welvivex.ipa.im.entity.TabEntity
import com.welvivex.ipa.im.presentation.fragment.ContactsFragment
import com.welvivex.ipa.im.presentation.fragment.ImMineFragment

import io.rong.imkit.RongContext
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.activity_im_main.*

class ImMainActivity : JcBaseActivity() {
    // Built once by initConversationList and returned as-is on later calls.
    private var mConversationListFragment: ConversationListFragment? = null
    private var mConversationsTypes: Array<Conversation.ConversationType>? = null

    // Index i of these titles goes with index i of both icon arrays and of mFragments, so all four
    // must keep the same order and length.
    private val mTextTitleArray = arrayOf("会话", "通讯录", "我的")
    private val mIconUnselectIds = intArrayOf(
            R.drawable.ic_home_menu_chat__normal,
            R.drawable.ic_home_menu_contact__normal, R.drawable.ic_home_menu_im_mine_normal
    )
    private val mIconSelectIds = intArrayOf(
            R.drawable.ic_home_menu_chat__select,
            R.drawable.ic_home_menu_contact__select, R.drawable.ic_home_menu_im_mine_select
    )
    // Filled from the three arrays in initView and handed to the tab bar.
    private val mTabEntities = ArrayList<CustomTabEntity>()
    private val mFragments = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_main)
        setTitle(getString(R.string.title_chat))
        setRightImage(R.drawable.ic_svg_add)
        // Tapping the right-hand title image starts ImSearchActivity.
        setOnRightClickListener {
            startActivity(Intent(this@ImMainActivity, ImSearchActivity::class.java))
        }
        initView()
        // clearData only requests the conversation list; the deletions happen in the callbacks
        // chained from that request.
        clearData()
        // The IM sign-in (saved token, else the login page) runs on top and closes back onto here.
        startActivity(Intent(this, IMSplashActivity::class.java))
    }

    private fun initView() {
        // Added first so it sits at position 0, the page shown by default.
        val conversationList = initConversationList()
        mFragments.add(conversationList)
        mFragments.add(ContactsFragment())
        mFragments.add(ImMineFragment())

        mViewPager.adapter = MyPagerAdapter(supportFragmentManager)

        // Example: i = 1 pairs the second title with the second selected and unselected icons.
        for (i in mTextTitleArray.indices) {
            mTabEntities.add(
                    TabEntity(
                            mTextTitleArray[i],
                            mIconSelectIds[i], mIconUnselectIds[i]
                    )
            )
        }
        initTabLayout()
    }

    private fun initTabLayout() {
        mCommonTabLayout.setTabData(mTabEntities)
        // A tab click moves the pager and a page change moves the tab, so either control keeps the
        // other in step.
        mCommonTabLayout.setOnTabSelectListener(object :
                OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                mCommonTabLayout.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Starts on the conversation list page.
        mViewPager.currentItem = 0
    }

    private fun initConversationList(): Fragment {
        if (mConversationListFragment == null) {
            val listFragment = ConversationListFragment()
            // ConversationListAdapterEx replaces the fragment's default row adapter.
            listFragment.setAdapter(ConversationListAdapterEx(RongContext.getInstance()))
            // The URI lists, for each conversation type, whether its conversations are aggregated
            // in the list. The two public-service types are not, like private and group, while
            // system ones are.
            val uri =
                    Uri.parse("rong://" + applicationInfo.packageName).buildUpon()
                            .appendPath("conversationlist")
                            .appendQueryParameter(
                                    Conversation.ConversationType.PRIVATE.getName(), "false"
                            )//设置私聊会话非聚合显示
                            .appendQueryParameter(
                                    Conversation.ConversationType.GROUP.getName(),
                                    "false"
                            )//设置群组会话非聚合显示
                            .appendQueryParameter(
                                    Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false"
                            )
                            .appendQueryParameter(
                                    Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false"
                            )
                            .appendQueryParameter(
                                    Conversation.ConversationType.SYSTEM.getName(),
                                    "true"
                            )//设置系统会话聚合显示
                            .build()

            mConversationsTypes =
                    arrayOf(Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE, Conversation.ConversationType.SYSTEM)

            listFragment.uri = uri
            mConversationListFragment = listFragment
            return listFragment
        } else {
            return mConversationListFragment!!
        }
    }

    // Serves pages straight from mFragments. getPageTitle reads mTextTitleArray, so a fragment
    // added without a matching title would throw at that position.
    private inner class MyPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTextTitleArray[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }

    /**
     * 清除半小时前的私聊信息
     */
    private fun clearData() {
        // Each conversation returned then gets its own message request, and MessageListCallback
        // deletes the messages older than 30 minutes.
        RongIM.getInstance().getConversationList(ConversationListCallback())
    }

}
