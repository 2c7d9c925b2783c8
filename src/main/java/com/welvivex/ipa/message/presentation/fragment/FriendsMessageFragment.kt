/*
 * Friend request tab. On view creation it builds the presenter, which reaches mPresenter only
 * through setImConfirmPresenter, and starts the first list load at once. Each list result gets a
 * fresh ConfirmAdapter whose accept or decline clicks go to confirmFriends. A finished
 * confirmation reloads the whole list, so the rows show the server's state after each answer.
 */
package com.welvivex.ipa.message.presentation.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prinero.data.data.im.FriendAddApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseFragment
import com.welvivex.ipa.im.adapter.ConfirmAdapter
import com.welvivex.ipa.im.contract.IImConfirmContract
import com.welvivex.ipa.im.presenter.IImConfirmPresenter

import kotlinx.android.synthetic.main.fragment_friends_message.*

/**
 * 好友通知: the friend requests sent to this user, to accept or decline, and the answers given.
 */
class FriendsMessageFragment : JcBaseFragment(), IImConfirmContract.View {

    private var mPresenter: IImConfirmContract.Presenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_friends_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        IImConfirmPresenter(this)
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mPresenter?.getConfirmList()
    }

    override fun setImConfirmPresenter(presenter: IImConfirmContract.Presenter) {
        mPresenter = presenter
    }

    override fun processConfirmComplete() {
        // Reloads the list after an accept or decline so the answer shows in the rows.
        mPresenter?.getConfirmList()
    }

    override fun processNoticeComplete(data: FriendAddApi) {
        // Null and empty lists both show the empty text.
        if (data.list.isNullOrEmpty()) {
            setEmptyText(getString(R.string.message_friends_empty))
            showEmptyView()
        } else {
            dismissEmptyView()
        }
        // A null list becomes an empty adapter, so the RecyclerView still gets an adapter.
        mRecyclerView.adapter = ConfirmAdapter(data.list ?: ArrayList(), object : ConfirmAdapter.OnItemClickListener {
            override fun onConfirm(userId: String, confirm: Int) {
                mPresenter?.confirmFriends(userId, confirm)
            }
        })
    }
}
