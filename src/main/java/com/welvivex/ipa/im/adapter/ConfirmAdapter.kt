/*
 * Binds each pending friend request to a row showing avatar, nickname, and either confirm/cancel
 * buttons or a status text. Button clicks go to the OnItemClickListener with the user id as a
 * string plus a code. The request call and the list reload are left to whoever supplies the
 * listener.
 */
package com.welvivex.ipa.im.adapter

import android.view.View

import cc.livvy.widget.image.ImageViewUtils
import cc.livvy.widget.recyclerview.BaseQuickAdapter
import cc.livvy.widget.recyclerview.BaseViewHolder

import com.prinero.data.data.im.FriendAddApi
import com.welvivex.ipa.R

class ConfirmAdapter(data: List<FriendAddApi.ListBean>,private val listener:OnItemClickListener) : BaseQuickAdapter<FriendAddApi.ListBean, BaseViewHolder>(R.layout.item_im_confirm_friend,data) {

    override fun convert(helper: BaseViewHolder, item: FriendAddApi.ListBean) {
        ImageViewUtils.bindCircleImageView(helper.getView(R.id.mImageAvatar),item.avatar)
        helper.setText(R.id.mTextName,item.nickname)
        // An empty status means the request is still open, so both buttons show and the result
        // text hides; any other status is shown as text instead of the buttons.
        if(item.status.isEmpty()){
            helper.getView<View>(R.id.mTextResult).visibility = View.GONE
            helper.getView<View>(R.id.mClickConfirm).visibility = View.VISIBLE
            helper.getView<View>(R.id.mCLickCancel).visibility = View.VISIBLE
            helper.getView<View>(R.id.mClickConfirm).setOnClickListener {
                // Code 1 is sent for the confirm button and 2 for the cancel button; both go
                // through the single onConfirm method.
                listener.onConfirm(item.user_id.toString(),1)
            }
            helper.getView<View>(R.id.mCLickCancel).setOnClickListener {
                listener.onConfirm(item.user_id.toString(),2)
            }
        }else{
            helper.setText(R.id.mTextResult,item.status)
            helper.getView<View>(R.id.mTextResult).visibility = View.VISIBLE
            helper.getView<View>(R.id.mClickConfirm).visibility = View.GONE
            helper.getView<View>(R.id.mCLickCancel).visibility = View.GONE
        }
    }

    interface OnItemClickListener{
        fun onConfirm(userId:String,confirm:Int)
    }
}
