/*
 * Loads the pending friend-add list for the first add-friend screen. The presenter registers
 * itself with its view when built, asks an ImDataSource for the list, and either hands the result
 * to the view or shows the failure text as a toast.
 */
package com.welvivex.ipa.im.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.im.FriendAddApi
import com.prinero.data.datasource.IImDataSource
import com.prinero.data.datasource.imp.ImDataSource
import com.welvivex.ipa.im.contract.IImAddFriendListContract

/**
 * 加好友初始页面
 */

class IImAddFriendListPresenter(private val mView: IImAddFriendListContract.View) :
    IImAddFriendListContract.Presenter {
    private val dataSource: IImDataSource = ImDataSource()

    /**
     * Registering in init means the view holds this presenter as soon as it exists and can call
     * getAddFriendList right away.
     */
    init {
        mView.setAddFriendPresenter(this)
    }

    override fun getAddFriendList() {
        dataSource.getFriendAddList(object : AppCallback<FriendAddApi> {
            override fun onSuccess(data: FriendAddApi) {
                mView.processAddFriendSuccess(data)
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
            }
        })
    }
}
