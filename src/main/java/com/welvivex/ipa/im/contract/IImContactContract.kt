/*
 * The presenter's getContactList is matched by view callbacks for a ContactApi result or a
 * failure, and setImContactPresenter links the two.
 */
package com.welvivex.ipa.im.contract

import com.prinero.data.data.im.ContactApi
import com.welvivex.ipa.base.BaseView

interface IImContactContract {
    interface View : BaseView {
        fun setImContactPresenter(presenter: IImContactContract.Presenter)

        fun processContactFail()

        fun processContactComplete(data: ContactApi)
    }

    interface Presenter {

        fun getContactList()

    }
}
