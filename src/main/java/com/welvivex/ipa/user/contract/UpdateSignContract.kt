/*
 * The presenter sends a new signature text, and the view is told only about success.
 */
package com.welvivex.ipa.user.contract

import com.welvivex.ipa.base.BaseView

interface UpdateSignContract {

    interface View : BaseView {
        fun setSetPresenter(presenter: Presenter)

        fun processUpdateSignSuccess()
    }

    interface Presenter {
        fun updateSign(signature: String)
    }
}
