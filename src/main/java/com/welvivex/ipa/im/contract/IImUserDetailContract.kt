/*
 * The presenter loads details or deletes a friend by id, and the view receives a UserDetailApi
 * through processUserDetailSuccess.
 */
package com.welvivex.ipa.im.contract

import com.prinero.data.data.im.UserDetailApi
import com.welvivex.ipa.base.BaseView

interface IImUserDetailContract {
    interface View : BaseView {
        fun setUserDetailPresenter(presenter:IImUserDetailContract.Presenter)

        fun processUserDetailSuccess(data: UserDetailApi)


    }

    interface Presenter {

        fun getUserDetail(friendId:String)

        fun deleteFriend(friendId:String)

    }
}
