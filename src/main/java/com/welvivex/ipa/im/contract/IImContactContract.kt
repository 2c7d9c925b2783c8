package com.welvivex.ipa.im.contract

import com.prinero.data.data.im.ContactApi
import com.welvivex.ipa.base.BaseView

/**
 * Contact list screen. Both success and failure are reported to the view.
 */
interface IImContactContract {
    interface View : BaseView {
        fun setImContractPresenter(presenter: IImContactContract.Presenter)

        fun processContractFail()

        fun processContactComplete(data: ContactApi)
    }

    interface Presenter {

        fun getContactList()

    }
}
