package com.welvivex.ipa.message.presentation.adapter

import cc.livvy.widget.recyclerview.BaseQuickAdapter
import cc.livvy.widget.recyclerview.BaseViewHolder
import com.welvivex.ipa.R

/**
 * Each String item is shown with the item_card_message layout.
 */
class CardMessageAdapter(list: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_card_message, list) {

    override fun convert(helper: BaseViewHolder, item: String) {

    }
}
