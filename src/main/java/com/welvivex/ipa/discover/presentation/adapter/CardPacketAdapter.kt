/*
 * Binds each card to a row that shows its title and image. Taps on the card go to onItemClick and
 * taps on mTextMore go to onMoreClick.
 */
package com.welvivex.ipa.discover.presentation.adapter

import android.view.View
import android.widget.ImageView

import cc.livvy.widget.image.ImageViewUtils
import cc.livvy.widget.recyclerview.BaseQuickAdapter
import cc.livvy.widget.recyclerview.BaseViewHolder

import com.prinero.data.data.business.PacketApi
import com.welvivex.ipa.R

class CardPacketAdapter(val listener: OnItemClickListener)
    : BaseQuickAdapter<PacketApi.CardBean, BaseViewHolder>(R.layout.item_card_packet) {

    override fun convert(helper: BaseViewHolder, item: PacketApi.CardBean) {
        helper.setText(R.id.mTextCardName, item.title)
        ImageViewUtils.bindImageView(helper.getView(R.id.mImageCard) as ImageView, item.img)
        // Rows are recycled, so the else branch clears the listener; otherwise a card without a
        // url would keep the handler of the item the row showed before.
        if (item.url != null && item.url.isNotEmpty()) {
            helper.getView<View>(R.id.mLayoutCard).setOnClickListener {
                listener.onItemClick(item)
            }
        } else {
            helper.getView<View>(R.id.mLayoutCard).setOnClickListener(null)
        }

        // Unlike the card tap, this is set on every row whether or not the item has a url.
        helper.getView<View>(R.id.mTextMore).setOnClickListener {
            listener.onMoreClick(item)
        }

    }

    interface OnItemClickListener {
        fun onItemClick(item: PacketApi.CardBean)
        fun onMoreClick(item: PacketApi.CardBean)
    }

}
