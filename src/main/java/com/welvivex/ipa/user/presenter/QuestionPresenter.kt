/*
 * Loads the question content for its view: getQuestion asks a SetDataSource and forwards the
 * QuestionApi on success, or shows the failure text as a toast.
 */
package com.welvivex.ipa.user.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.set.QuestionApi
import com.prinero.data.datasource.ISetDataSource
import com.prinero.data.datasource.imp.SetDataSource
import com.welvivex.ipa.user.contract.QuestionContract

class QuestionPresenter(private val mView: QuestionContract.View) : QuestionContract.Presenter{

    private val dataSource: ISetDataSource = SetDataSource()


    /**
     * Registers with the view during construction, so the view holds this presenter before calling
     * getQuestion.
     */
    init {
        mView.setQuestionPresenter(this)
    }

    override fun getQuestion() {

        dataSource.getQuestion(object : AppCallback<QuestionApi>{
            override fun onSuccess(data: QuestionApi) {

                mView.getQuestionSuccess(data)

            }

            override fun onFailure(data: String) {
                mView.showToast(data)
            }

        })

    }
}
