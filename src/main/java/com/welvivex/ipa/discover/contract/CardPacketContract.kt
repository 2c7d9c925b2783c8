/*
 * Pairs a presenter that loads the card packet with a view that is given its presenter and told of
 * a PacketApi result or a failure.
 */
package com.welvivex.ipa.discover.contract

import com.prinero.data.data.business.PacketApi
import com.welvivex.ipa.base.BaseView

interface CardPacketContract {

    interface Presenter {

        fun getCardPacket()

    }

    interface View : BaseView {

        fun setCardPacketPresenter(presenter: Presenter)

        fun processCardPacketSuccess(data: PacketApi)

        fun processCardPacketFail()

    }

}
