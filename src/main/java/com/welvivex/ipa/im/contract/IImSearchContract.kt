/*
 * search takes a phone string, empty by default, and addFriends takes a user id; the view has
 * callbacks for search results and a completed add.
 */
package com.welvivex.ipa.im.contract

import com.prinero.data.data.im.ImSearchApi
import com.welvivex.ipa.base.BaseView

interface IImSearchContract {
    interface View : BaseView {

        fun setImSearchPresenter(presenter: Presenter)

        fun processAddComplete()

        fun processSearchComplete(data: ImSearchApi)
    }

    interface Presenter {

        fun search(phone: String = "")

        fun addFriends(userId:String)

    }
}
