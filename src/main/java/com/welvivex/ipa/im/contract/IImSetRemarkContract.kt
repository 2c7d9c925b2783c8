/*
 * setRemark takes a friend id and remark text, and the view's processSetRemarkSuccess receives a
 * remark string.
 */
package com.welvivex.ipa.im.contract

import com.welvivex.ipa.base.BaseView

interface IImSetRemarkContract {
    interface View : BaseView {
        fun setSetRemarkPresenter(presenter: IImSetRemarkContract.Presenter)

        fun processSetRemarkSuccess(remark:String)

    }

    interface Presenter {

        fun setRemark(friendId:String,remark:String)

    }
}
