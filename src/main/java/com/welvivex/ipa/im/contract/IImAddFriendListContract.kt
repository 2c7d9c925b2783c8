/*
 * Pairs a view that receives the friend-add list with a presenter that loads it; the view gets its
 * presenter through setAddFriendPresenter.
 */
package com.welvivex.ipa.im.contract

import com.prinero.data.data.im.FriendAddApi
import com.welvivex.ipa.base.BaseView

interface IImAddFriendListContract {
    interface View : BaseView {
        fun setAddFriendPresenter(presenter: Presenter)

        fun processAddFriendSuccess(data: FriendAddApi)


    }

    interface Presenter {

        fun getAddFriendList()

    }
}
