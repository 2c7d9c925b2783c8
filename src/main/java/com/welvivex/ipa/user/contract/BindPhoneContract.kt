/*
 * For binding a phone number, the presenter first requests an SMS code and then binds the phone
 * with that code. The view gets one success callback for each step.
 */
package com.welvivex.ipa.user.contract

import com.welvivex.ipa.base.BaseView

interface BindPhoneContract {

    interface View : BaseView {
        fun setBindPhonePresenter(presenter: Presenter)

        fun getMessageCodeSuccess()

        fun bindPhoneSuccess()
    }

    interface Presenter {
        fun getMessageCode(phone: String)

        fun bindPhone(phone: String, code: String)
    }
}
