package com.welvivex.ipa.app.contract

import cc.livvy.widget.update.UpdateAppBean
import cc.livvy.widget.update.UpdateAppManager
import com.welvivex.ipa.base.BaseView
import com.welvivex.ipa.base.JcBaseActivity

/**
 * App version check contract; the presenter hands itself to the View through
 * setVersionCheckPresenter.
 */
interface VersionCheckContract {

    interface View : BaseView {
        fun setVersionCheckPresenter(presenter: Presenter)

        /**
         * A newer build exists on the server.
         */
        fun showVersionDialog(updateAppBean: UpdateAppBean, updateAppManager: UpdateAppManager)

        fun providerActivity(): JcBaseActivity

        /**
         * No newer build, or the check failed.
         */
        fun showVersionToast(msg: String)
    }

    interface Presenter {
        fun checkVersion()
    }
}
