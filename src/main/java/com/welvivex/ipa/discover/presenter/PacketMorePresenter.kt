/*
 * Works like the card packet presenter, but passes a type through to getPacketMore. Success gives
 * the view a PacketApi; failure gives it a toast and then the fail hook.
 */
package com.welvivex.ipa.discover.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.business.PacketApi
import com.prinero.data.datasource.IBusinessDataSource
import com.prinero.data.datasource.imp.BusinessDataSource
import com.welvivex.ipa.discover.contract.PacketMoreContract

class PacketMorePresenter(private val mView: PacketMoreContract.View) : PacketMoreContract.Presenter {

    private val dataSource: IBusinessDataSource = BusinessDataSource()

    init {
        mView.setCardPacketPresenter(this)
    }

    override fun getCardPacket(type: Int) {
        dataSource.getPacketMore(type, object : AppCallback<PacketApi> {
            override fun onSuccess(data: PacketApi) {
                mView.processCardPacketSuccess(data)
            }

            // No data reaches the view on this path: the failure text is shown first, and then
            // processCardPacketFail runs.
            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.processCardPacketFail()
            }
        })
    }
}
