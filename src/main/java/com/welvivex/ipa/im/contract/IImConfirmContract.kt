/*
 * Links the request-confirmation screen and its presenter: processNoticeComplete receives the
 * loaded requests, and processConfirmComplete marks a finished confirmation.
 */
package com.welvivex.ipa.im.contract

import com.prinero.data.data.im.FriendAddApi
import com.welvivex.ipa.base.BaseView

interface IImConfirmContract {
    interface View : BaseView {
        fun setImConfirmPresenter(presenter: Presenter)

        fun processConfirmComplete()

        fun processNoticeComplete(data: FriendAddApi)

    }

    interface Presenter {

        fun getConfirmList()

        fun confirmFriends(userId:String,confirm:Int)

    }
}
