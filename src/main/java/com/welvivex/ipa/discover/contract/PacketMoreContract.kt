/*
 * Same presenter and view pairing as CardPacketContract, except that the load call takes an Int
 * type chosen by the caller.
 */
package com.welvivex.ipa.discover.contract

import com.prinero.data.data.business.PacketApi
import com.welvivex.ipa.base.BaseView

interface PacketMoreContract {

    interface Presenter {

        fun getCardPacket(type: Int)

    }

    interface View : BaseView {

        fun setCardPacketPresenter(presenter: Presenter)

        fun processCardPacketSuccess(data: PacketApi)

        fun processCardPacketFail()

    }

}
