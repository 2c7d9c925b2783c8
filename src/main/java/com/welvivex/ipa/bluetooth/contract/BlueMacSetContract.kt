/*
 * Contract between a view and a presenter for reading, binding and unbinding a device MAC. The
 * view learns each command's outcome from processCmdSuccess, keyed by the CMD_ constants.
 */
package com.welvivex.ipa.bluetooth.contract

import com.welvivex.ipa.base.BaseView

interface BlueMacSetContract {

    interface View : BaseView {
        companion object {
            val CMD_GET_MAC = 1
            val CMD_BIND_MAC = 2
            val CMD_UN_BIND_MAC = 3
        }

        fun setBlueMacSetPresenter(presenter: Presenter)

        fun processCmdSuccess(cmd: Int, success: Boolean)
    }

    interface Presenter {
        fun getBindMac()

        fun bindMac(mac: String)

        fun unBindMac()
    }
}
