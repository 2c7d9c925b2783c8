/*
 * Contract for a Bluetooth SDK presenter that scans, connects to a BSBluetoothDevice, disconnects
 * and is torn down by destory. Its view is told when scanning starts, of verification codes and of
 * successful connections.
 */
package com.welvivex.ipa.bluetooth.contract

import com.caltevan.bsbandlib.utils.BSBluetoothDevice
import com.welvivex.ipa.base.BaseView

interface BtSdkContract {

    interface View : BaseView {
        fun setSdkPresenter(presenter: Presenter)

        fun onConnectSucceed(mac: String)

        fun verificationCode(code: String)

        fun onStartScan()

        fun isAuto(): Boolean
    }

    interface Presenter {
        fun connect(device: BSBluetoothDevice)

        fun start()

        fun stop()

        fun disconnect()

        fun destory()
    }
}
