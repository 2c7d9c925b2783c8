/*
 * Binds each question to item_question, putting its title and content into the two text views; the
 * list itself is held and fed by BaseQuickAdapter.
 */
package com.welvivex.ipa.user.presentation.adapter

import cc.livvy.widget.recyclerview.BaseQuickAdapter
import cc.livvy.widget.recyclerview.BaseViewHolder

import com.prinero.data.data.set.QuestionApi
import com.welvivex.ipa.R

class QuestionAdapter() : BaseQuickAdapter<QuestionApi.ProblemBean, BaseViewHolder>(R.layout.item_question) {
    override fun convert(helper: BaseViewHolder, item: QuestionApi.ProblemBean) {
        helper.setText(R.id.mTextTitle, item.title)
        helper.setText(R.id.mTextContent, item.content)
    }


}
