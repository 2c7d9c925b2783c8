/*
 * Drives the device-binding screen: getBindMac, bindMac and unBindMac each go through the settings
 * data source and report the outcome to the view through processCmdSuccess, with a command code
 * and a success flag. The presenter registers itself with the view while it is being constructed.
 * After a successful bind, if the band SDK reports a connected state, it pushes a customized word
 * to the band. When the server also reports activation 2, it first enables customized words and
 * clears the band's stored health, sport and sleep data.
 */
package com.welvivex.ipa.bluetooth.presenter

import com.caltevan.bsbandlib.sdk.BSBandSDKManager
import com.prinero.data.callback.AppCallback
import com.prinero.data.data.set.BindMacApi
import com.prinero.data.data.set.GetBindMacApi
import com.prinero.data.data.set.UnBindMacApi
import com.prinero.data.datasource.ISetDataSource
import com.prinero.data.datasource.imp.SetDataSource
import com.welvivex.ipa.bluetooth.contract.BlueMacSetContract
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit

class BlueMacSetPresenter(private val mView: BlueMacSetContract.View) : BlueMacSetContract.Presenter {
    private val dataSource: ISetDataSource = SetDataSource()

    init {
        mView.setBlueMacSetPresenter(this)
    }

    override fun getBindMac() {

        dataSource.getBindMac(object : AppCallback<GetBindMacApi> {
            override fun onSuccess(data: GetBindMacApi) {
                // The returned bind data is not used here; only success is reported.
                mView.processCmdSuccess(BlueMacSetContract.View.CMD_GET_MAC, true)
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.processCmdSuccess(BlueMacSetContract.View.CMD_GET_MAC, false)
            }
        })
    }

    override fun bindMac(mac: String) {
        // An empty MAC is rejected locally with a toast and no call to processCmdSuccess, so the
        // view gets no failure code for it.
        if (mac == "") {
            mView.showToast("mac地址为空,绑定设备失败")
            return
        }
        dataSource.bindMac(mac, object : AppCallback<BindMacApi> {
            override fun onSuccess(data: BindMacApi) {
                mView.processCmdSuccess(BlueMacSetContract.View.CMD_BIND_MAC, true)
                //已连接，则加匹配词汇
                if (BtStatusInit.connectSdkStatus == BtStatusInit.CONNECT_STATUS_CONNECT) {
                    if (data.getActivation() == 2) {
                        BSBandSDKManager.getSDKManager().setCustomizedWordEnable(true
                        ) { enumCmdStatus -> }

                        clearHealthData()
                    }
                    // The word sent to the band is the four field, or the title when four is null
                    // or empty.
                    val word = if (data.getFour().isNullOrEmpty()) {
                        data.getTitle()
                    } else {
                        data.getFour()
                    }
                    BSBandSDKManager.getSDKManager()?.setCustomizedWord(word) { enumCmdStatus ->

                    }
                }
            }

            override fun onFailure(data: String) {
                mView.processCmdSuccess(BlueMacSetContract.View.CMD_BIND_MAC, false)
                mView.showToast(data)
            }
        })
    }
    private fun clearHealthData() {
        // Returns early when the SDK manager is null, so no clear command is sent.
        if (BSBandSDKManager.getSDKManager() == null) {
            return
        }

        BSBandSDKManager.getSDKManager().clearHealthData { enumCmdStatus ->
        }
        BSBandSDKManager.getSDKManager().clearSportsAndSleepData { enumCmdStatus ->
        }
        BSBandSDKManager.getSDKManager().clearActualSportData { enumCmdStatus ->
        }
    }

    override fun unBindMac() {
        // Only unbinding shows a loading view, and both of its callbacks dismiss it before
        // reporting the result.
        mView.showLoadingView()
        dataSource.unBindMac(object : AppCallback<UnBindMacApi> {
            override fun onSuccess(data: UnBindMacApi) {
                mView.dismissLoadingView()
                mView.showToast(data.message)
                mView.processCmdSuccess(BlueMacSetContract.View.CMD_UN_BIND_MAC, true)
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.dismissLoadingView()
                mView.processCmdSuccess(BlueMacSetContract.View.CMD_UN_BIND_MAC, false)
            }
        })
    }
}
