/*
 * Binds each advertisement to a row with its title and image, and passes its ad_url and title to
 * the listener when the row is tapped.
 */
package com.welvivex.ipa.discover.presentation.adapter

import android.view.View
import android.widget.ImageView

import cc.livvy.widget.image.ImageViewUtils
import cc.livvy.widget.recyclerview.BaseQuickAdapter
import cc.livvy.widget.recyclerview.BaseViewHolder

import com.prinero.data.data.business.AdvertiseApi
import com.welvivex.ipa.R

/**
 * Square
 */
class SquareAdapter(private val listener: OnItemClickListener) :
        BaseQuickAdapter<AdvertiseApi.AdvertiseBean, BaseViewHolder>(R.layout.item_square) {

    interface OnItemClickListener {
        fun onItemClick(url: String, title: String)
    }

    override fun convert(helper: BaseViewHolder, item: AdvertiseApi.AdvertiseBean) {
        helper.setText(R.id.mTextTitle, item.title)
        ImageViewUtils.bindImageView(helper.getView(R.id.mImagePic) as ImageView, item.ad_img)

        // The handler is set on every row without checking ad_url, and each bind replaces the
        // handler from the row's previous item.
        helper.getView<View>(R.id.mLayoutParent).setOnClickListener {
            listener.onItemClick(item.ad_url, item.title)
        }

    }

}
