/*
 * Shows a refreshable list of member cards for one Int type and opens a card's url in
 * H5ShowActivity when it is tapped. The type arrives as an Intent extra from showClass, is stored
 * by onInitParams, and is passed to every presenter load. onCreate builds the presenter, then
 * initView wires the list and starts the first load. Results come back through
 * processCardPacketSuccess or processCardPacketFail, and both stop the refresh spinner.
 */
package com.welvivex.ipa.discover.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager

import com.prinero.data.data.business.PacketApi
import com.welvivex.ipa.R
import com.welvivex.ipa.app.presentation.H5ShowActivity
import com.welvivex.ipa.base.JcBaseParamActivity
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.discover.contract.PacketMoreContract
import com.welvivex.ipa.discover.presentation.adapter.MemberCardAdapter
import com.welvivex.ipa.discover.presenter.PacketMorePresenter

import kotlinx.android.synthetic.main.activity_member_card_list.*
import org.greenrobot.eventbus.EventBus

/**
 * 服务卡包
 */
class MemberCardListActivity : JcBaseParamActivity(), PacketMoreContract.View {

    private var mPresenter: PacketMoreContract.Presenter? = null
    private var adapter: MemberCardAdapter? = null
    private var type = 0

    override fun onInitParams(bundle: Bundle) {
        // Falls back to 0 when the caller did not supply the "type" extra.
        type = bundle.getInt("type", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_card_list)
        // The result is not kept here; mPresenter is set only through setCardPacketPresenter, and
        // until then the safe calls to getCardPacket in initView do nothing.
        PacketMorePresenter(this)
        setTitle(getString(R.string.title_more))
        // Must run after setContentView, because it uses the layout's views, and after the
        // presenter is built, because it starts the first load.
        initView()
    }

    private fun initView() {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.theme))
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = MemberCardAdapter(listener = object : MemberCardAdapter.OnItemClickListener {
            override fun onItemClick(item: PacketApi.CardBean) {
                H5ShowActivity.showClass(this@MemberCardListActivity, item.url, item.title)
            }
        })
        mRecyclerView.adapter = adapter

        mLayoutCardAdd.setOnClickListener {
            // The activity finishes before the add-card event is posted, so whatever handles the
            // event gets it after this screen has begun closing.
            finish()
            EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_click_add_Card))
        }

        mSwipeRefreshLayout.setOnRefreshListener {
            mPresenter?.getCardPacket(type)
        }
        // Setting isRefreshing in code does not fire the refresh listener, so the spinner is shown
        // by hand and the first load is requested directly.
        mSwipeRefreshLayout.isRefreshing = true
        mPresenter?.getCardPacket(type)
    }

    override fun setCardPacketPresenter(presenter: PacketMoreContract.Presenter) {
        mPresenter = presenter
    }


    override fun processCardPacketSuccess(data: PacketApi) {
        mSwipeRefreshLayout.isRefreshing = false
        // Replaces the whole list with data.card rather than appending, so a pull-to-refresh never
        // duplicates rows.
        adapter?.setNewData(data.card)
    }

    override fun processCardPacketFail() {
        // On failure the list keeps whatever it showed before.
        mSwipeRefreshLayout.isRefreshing = false
    }

    companion object {
        fun showClass(paramsActivity: Activity, type: Int) {
            val intent = Intent(paramsActivity, MemberCardListActivity::class.java)
            // Stored under the "type" key that onInitParams reads back.
            intent.putExtra("type", type)
            paramsActivity.startActivity(intent)
        }
    }

}
