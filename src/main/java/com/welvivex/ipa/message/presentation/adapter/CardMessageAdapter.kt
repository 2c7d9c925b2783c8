package com.welvivex.ipa.message.presentation.adapter

import android.widget.TextView
import cc.livvy.widget.recyclerview.BaseQuickAdapter
import cc.livvy.widget.recyclerview.BaseViewHolder
import com.welvivex.ipa.R

/**
 * Each String item is one notice, shown as the text of the item_card_message layout (a TextView).
 */
class CardMessageAdapter(list: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_card_message, list) {

    override fun convert(helper: BaseViewHolder, item: String) {
        (helper.itemView as TextView).text = item
    }
}
