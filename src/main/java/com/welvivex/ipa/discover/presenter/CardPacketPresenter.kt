/*
 * Loads the card packet on each getCardPacket call and passes the result to the view. Success
 * delivers a PacketApi; failure shows the message as a toast and then calls processCardPacketFail.
 */
package com.welvivex.ipa.discover.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.business.PacketApi
import com.prinero.data.datasource.IBusinessDataSource
import com.prinero.data.datasource.imp.BusinessDataSource
import com.welvivex.ipa.discover.contract.CardPacketContract

class CardPacketPresenter(private val mView: CardPacketContract.View) : CardPacketContract.Presenter {

    private val dataSource: IBusinessDataSource = BusinessDataSource()

    /**
     * The presenter registers itself while it is being constructed, so the view already holds it
     * when the constructor returns and the caller need not keep the instance.
     */
    init {
        mView.setCardPacketPresenter(this)
    }

    override fun getCardPacket() {
        dataSource.getPacket(object : AppCallback<PacketApi> {
            override fun onSuccess(data: PacketApi) {
                mView.processCardPacketSuccess(data)
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.processCardPacketFail()
            }
        })
    }
}
