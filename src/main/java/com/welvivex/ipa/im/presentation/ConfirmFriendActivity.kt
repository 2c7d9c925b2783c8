/*
 * Shows incoming friend requests and lets the user confirm or cancel them. onCreate builds a
 * presenter, sets up the list and asks for the requests. Each loaded FriendAddApi replaces the
 * adapter. A completed confirmation asks for the list again, so the screen is rebuilt from fresh
 * data.
 */
package com.welvivex.ipa.im.presentation

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.prinero.data.data.im.FriendAddApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.im.adapter.ConfirmAdapter
import com.welvivex.ipa.im.contract.IImConfirmContract
import com.welvivex.ipa.im.presenter.IImConfirmPresenter

import kotlinx.android.synthetic.main.activity_im_confirm_friend.*

class ConfirmFriendActivity : JcBaseActivity(),IImConfirmContract.View {

    // Filled only through setImConfirmPresenter; while it is null, every ?. call on it here does
    // nothing.
    private var mPresenter: IImConfirmContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_confirm_friend)
        setTitle(getString(R.string.title_add_friend))
        IImConfirmPresenter(this)
        // Runs before the list is requested, so the RecyclerView already has its layout manager
        // when an adapter arrives.
        initView()
        mPresenter?.getConfirmList()
    }

    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun setImConfirmPresenter(presenter: IImConfirmContract.Presenter) {
        mPresenter = presenter
    }

    override fun processConfirmComplete() {
        mPresenter?.getConfirmList()
    }

    // A null list leaves the current adapter in place. Otherwise a new ConfirmAdapter is built
    // whose clicks go straight to confirmFriends.
    override fun processNoticeComplete(data: FriendAddApi) {
        if(data.list!=null){
            mRecyclerView.adapter =
                    ConfirmAdapter(
                        data.list,
                        object : ConfirmAdapter.OnItemClickListener {
                            override fun onConfirm(userId: String, confirm: Int) {
                                mPresenter?.confirmFriends(userId,confirm)
                            }
                        })
        }
    }
}
