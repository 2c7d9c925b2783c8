/*
 * For changing a phone number, the presenter requests an SMS code and then sends the old number,
 * the new number and the code together. Each step reports success to the view.
 */
package com.welvivex.ipa.user.contract

import com.welvivex.ipa.base.BaseView

interface EditPhoneContract {

    interface View : BaseView {
        fun setEditPhonePresenter(presenter: Presenter)

        fun getMessageCodeSuccess()

        fun editPhoneSuccess()
    }

    interface Presenter {
        fun getMessageCode(phone: String)

        fun editPhone(oldPhone: String, newPhone: String, code: String)
    }
}
