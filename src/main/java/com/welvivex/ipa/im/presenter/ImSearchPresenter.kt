/*
 * Searches for users and sends friend requests. search passes the input to searchNearOrPhone and
 * hands the result to the view. addFriends shows a loading view, sends the request, and on success
 * toasts the server message and calls processAddComplete.
 */
package com.welvivex.ipa.im.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.im.ImSearchApi
import com.prinero.data.data.im.SyncLangLonApi
import com.prinero.data.datasource.IImDataSource
import com.prinero.data.datasource.imp.ImDataSource
import com.welvivex.ipa.im.contract.IImSearchContract

/**
 * 好友搜索
 */

class ImSearchPresenter(private val mView : IImSearchContract.View) : IImSearchContract.Presenter{

    private val dataSource: IImDataSource = ImDataSource()

    init {
        mView.setImSearchPresenter(this)
    }

    /**
     * The phone argument goes to the data source unchecked, so an empty string is sent as it is.
     */
    override fun search(phone: String) {
        dataSource.searchNearOrPhone(phone,object : AppCallback<ImSearchApi> {
            override fun onSuccess(data: ImSearchApi) {
                mView.processSearchComplete(data)
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
            }
        })
    }

    override fun addFriends(userId: String) {
        mView.showLoadingView()
        // The loading view is dismissed on both the success and failure paths, so a repeated
        // request starts from a clear screen.
        dataSource.addFriends(userId,object : AppCallback<SyncLangLonApi> {
            override fun onSuccess(data: SyncLangLonApi) {
                mView.dismissLoadingView()
                mView.showToast(data.message)
                mView.processAddComplete()
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.dismissLoadingView()
            }
        })
    }
}
