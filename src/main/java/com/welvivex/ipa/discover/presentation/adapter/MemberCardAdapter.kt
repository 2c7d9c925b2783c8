/*
 * Binds each card to a row that shows only its image, and reports a tap through
 * OnItemClickListener only when the card's url is non-empty.
 */
package com.welvivex.ipa.discover.presentation.adapter

import android.view.View
import android.widget.ImageView

import cc.livvy.widget.image.ImageViewUtils
import cc.livvy.widget.recyclerview.BaseQuickAdapter
import cc.livvy.widget.recyclerview.BaseViewHolder

import com.prinero.data.data.business.PacketApi
import com.welvivex.ipa.R

class MemberCardAdapter(val listener: OnItemClickListener)
    : BaseQuickAdapter<PacketApi.CardBean, BaseViewHolder>(R.layout.item_member_card) {

    override fun convert(helper: BaseViewHolder, item: PacketApi.CardBean) {
        ImageViewUtils.bindImageView(helper.getView(R.id.mImageCard) as ImageView, item.img)
        // A null url and an empty url are treated the same: both leave the row with no click
        // handler.
        if (item.url != null && item.url.isNotEmpty()) {
            helper.getView<View>(R.id.mLayoutCard).setOnClickListener {
                listener.onItemClick(item)
            }
        } else {
            // Clears any handler left on a recycled row by an earlier item that had a url.
            helper.getView<View>(R.id.mLayoutCard).setOnClickListener(null)
        }

    }

    interface OnItemClickListener {
        fun onItemClick(item: PacketApi.CardBean)
    }

}
