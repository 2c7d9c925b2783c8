package com.welvivex.ipa.message.contract

import com.prinero.data.data.im.NoticeApi
import com.welvivex.ipa.base.BaseView

/**
 * Card notice list; the presenter hands itself to the View through setCardMessagePresenter.
 */
interface CardMessageContract {

    interface View : BaseView {
        fun setCardMessagePresenter(presenter: Presenter)

        fun processNoticeSuccess(data: NoticeApi)

        fun processNoticeFail()
    }

    interface Presenter {
        fun getNotice()
    }
}
