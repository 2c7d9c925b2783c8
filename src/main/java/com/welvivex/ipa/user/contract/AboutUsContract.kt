/*
 * The view stores the presenter given to setAboutUsPresenter and calls getAboutUs. The fetched
 * AboutUsApi comes back through getAboutUsSuccess.
 */
package com.welvivex.ipa.user.contract

import com.prinero.data.data.set.AboutUsApi
import com.welvivex.ipa.base.BaseView

interface AboutUsContract {

    interface View : BaseView {
        fun setAboutUsPresenter(presenter: Presenter)

        fun getAboutUsSuccess(data: AboutUsApi)
    }

    interface Presenter {
        fun getAboutUs()
    }
}
