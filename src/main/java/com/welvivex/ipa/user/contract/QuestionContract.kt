/*
 * The presenter fetches the question list, and the view receives it as a QuestionApi through
 * getQuestionSuccess.
 */
package com.welvivex.ipa.user.contract

import com.prinero.data.data.set.QuestionApi
import com.welvivex.ipa.base.BaseView

interface QuestionContract {

    interface View : BaseView {
        fun setQuestionPresenter(presenter: Presenter)

        fun getQuestionSuccess(result: QuestionApi)
    }

    interface Presenter {
        fun getQuestion()
    }
}
