/*
 * Fills each search result row with avatar, nickname, sign text and distance, plus one action view
 * whose look depends on the result field. Only rows without a result get a click listener, which
 * passes the user id as a string to OnItemClickListener; the adapter itself sends no request.
 */
package com.welvivex.ipa.im.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView

import cc.livvy.widget.image.ImageViewUtils
import cc.livvy.widget.recyclerview.BaseQuickAdapter
import cc.livvy.widget.recyclerview.BaseViewHolder

import com.prinero.data.data.im.ImSearchApi
import com.welvivex.ipa.R

class SearchAdapter(data: List<ImSearchApi.UserBean>,private val listener: OnItemClickListener) : BaseQuickAdapter<ImSearchApi.UserBean, BaseViewHolder>(R.layout.item_im_search,data) {
    override fun convert(helper: BaseViewHolder, item: ImSearchApi.UserBean) {
        ImageViewUtils.bindCircleImageView(helper.getView(R.id.mImageAvatar),item.avartar)
        helper.setText(R.id.mTextName,item.nickname)
        // The sign value is written into the view with id mTextPhone.
        helper.setText(R.id.mTextPhone,item.sign)
        helper.setText(R.id.mTextDistance,item.distance)
        // A null or empty result shows the add button. Both branches reset background, text, colour
        // and click listener because the view may hold a previous row's state.
        if(item.result.isNullOrEmpty()){
            helper.getView<TextView>(R.id.mClickAdd).setBackgroundResource(R.drawable.shape_corner_3_stroke_theme)
            helper.getView<TextView>(R.id.mClickAdd).text = "添加好友"
            helper.getView<TextView>(R.id.mClickAdd).setTextColor(ContextCompat.getColor(mContext,R.color.theme))
            helper.getView<TextView>(R.id.mClickAdd).setOnClickListener {
                listener.onItemClick(item.user_id.toString())
            }
        }else{
            helper.getView<TextView>(R.id.mClickAdd).setBackgroundResource(R.color.white)
            // A non-empty result replaces the button label and is drawn grey on a white background
            // with no click listener, so tapping it does nothing.
            helper.getView<TextView>(R.id.mClickAdd).text = item.result
            helper.getView<TextView>(R.id.mClickAdd).setTextColor(ContextCompat.getColor(mContext,R.color.text_999))
            helper.getView<TextView>(R.id.mClickAdd).setOnClickListener(null)
        }

    }

    interface OnItemClickListener{
        fun onItemClick(userId:String)
    }
}
