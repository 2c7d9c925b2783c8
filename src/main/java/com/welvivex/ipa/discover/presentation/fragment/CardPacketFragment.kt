/*
 * Shows the card packet as a pull-to-refresh list. The fragment builds a presenter when its view
 * is created and receives it through setCardPacketPresenter. It then asks that presenter for cards
 * on first display and on each swipe. The presenter answers through processCardPacketSuccess or
 * processCardPacketFail, and both stop the spinner. Tapping a card opens its url in
 * H5ShowActivity, tapping "more" opens the member card list for that card's type, and a footer
 * posts an add-card Intent on EventBus.
 */
package com.welvivex.ipa.discover.presentation.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prinero.data.data.business.PacketApi
import com.welvivex.ipa.R
import com.welvivex.ipa.app.presentation.H5ShowActivity
import com.welvivex.ipa.base.JcBaseFragment
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.discover.contract.CardPacketContract
import com.welvivex.ipa.discover.presentation.MemberCardListActivity
import com.welvivex.ipa.discover.presentation.adapter.CardPacketAdapter
import com.welvivex.ipa.discover.presenter.CardPacketPresenter

import kotlinx.android.synthetic.main.fragment_card_paceket.*
import org.greenrobot.eventbus.EventBus

/**
 * 卡包页面
 */
class CardPacketFragment : JcBaseFragment(), CardPacketContract.View {
    /**
     * Filled only by setCardPacketPresenter; while it is null, every load request below is skipped
     * by the safe call.
     */
    private var mPresenter: CardPacketContract.Presenter? = null
    private var adapter: CardPacketAdapter? = null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_card_paceket, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The instance is not kept here. The reference used below comes only from
        // setCardPacketPresenter, so without that callback before initView the first load is
        // skipped.
        CardPacketPresenter(this)
        initView()
    }

    private fun initView() {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.theme))
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        adapter = CardPacketAdapter(object : CardPacketAdapter.OnItemClickListener {
            override fun onItemClick(item: PacketApi.CardBean) {
                H5ShowActivity.showClass(mActivity, item.url, item.title)
            }

            override fun onMoreClick(item: PacketApi.CardBean) {
                MemberCardListActivity.showClass(mActivity, item.type)
            }

        })
        mRecyclerView.adapter = adapter
        mSwipeRefreshLayout.setOnRefreshListener { mSwipeRefreshLayout.isRefreshing = true;mPresenter?.getCardPacket() }
        // Turned on by hand for the first load, since no swipe has started it.
        mSwipeRefreshLayout.isRefreshing = true
        mPresenter?.getCardPacket()
    }

    override fun setCardPacketPresenter(presenter: CardPacketContract.Presenter) {
        mPresenter = presenter
    }

    override fun processCardPacketSuccess(data: PacketApi) {
        mSwipeRefreshLayout.isRefreshing = false
        val footerCardAddView = View.inflate(mActivity, R.layout.footer_card_packet_add, null)
        val mLayoutCardAdd = footerCardAddView.findViewById<View>(R.id.mLayoutCardAdd)
        mLayoutCardAdd.setOnClickListener { EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_click_add_Card)) }
        // A null card list keeps the previously shown items.
        data.card?.let { adapter?.setNewData(data.card) }
        // The add-card footer appears only when there is at least one card. Old footers are
        // removed first because a new footer view is inflated on every successful load, so
        // repeated refreshes would otherwise stack footers.
        if (adapter!=null&&adapter!!.data!=null&&adapter!!.data.size>0){
            adapter?.removeAllFooterView()
            adapter?.addFooterView(footerCardAddView)

        }

    }

    override fun processCardPacketFail() {
        mSwipeRefreshLayout.isRefreshing = false
    }
}
