/*
 * Card notice tab. On view creation it builds its presenter, sets up a list with pull-to-refresh
 * and starts the first load with the spinner already showing. The presenter reports back through
 * processNoticeSuccess, which turns the single notice text into zero or one rows and toggles the
 * empty view. It can also report through processNoticeFail, which only stops the spinner.
 */
package com.welvivex.ipa.message.presentation.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prinero.data.data.im.NoticeApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseFragment
import com.welvivex.ipa.message.contract.CardMessageContract
import com.welvivex.ipa.message.presentation.adapter.CardMessageAdapter
import com.welvivex.ipa.message.presenter.CardMessagePresenter

import kotlinx.android.synthetic.main.fragment_card_message.*

/**
 * 卡包通知: the notice the server has for this user.
 */
class CardMessageFragment : JcBaseFragment(), CardMessageContract.View {

    private var mPresenter: CardMessageContract.Presenter? = null
    // Built once with an empty list; each success replaces its data instead of making a new
    // adapter.
    private val mAdapter = CardMessageAdapter(ArrayList())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_card_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mPresenter stays null until the presenter calls setCardMessagePresenter; until then the
        // ?. calls below do nothing.
        CardMessagePresenter(this)
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mRecyclerView.adapter = mAdapter
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.theme))
        mSwipeRefreshLayout.setOnRefreshListener { mPresenter?.getNotice() }
        mSwipeRefreshLayout.isRefreshing = true
        mPresenter?.getNotice()
    }

    override fun setCardMessagePresenter(presenter: CardMessageContract.Presenter) {
        mPresenter = presenter
    }

    override fun processNoticeSuccess(data: NoticeApi) {
        mSwipeRefreshLayout.isRefreshing = false
        // The server's notice is one text; none means no notice.
        mAdapter.setNewData(if (data.message.isNullOrEmpty()) ArrayList() else arrayListOf(data.message))
        if (mAdapter.data.isEmpty()) {
            setEmptyText(getString(R.string.message_card_empty))
            showEmptyView()
        } else {
            dismissEmptyView()
        }
    }

    override fun processNoticeFail() {
        // Rows from an earlier success stay visible.
        mSwipeRefreshLayout.isRefreshing = false
    }
}
