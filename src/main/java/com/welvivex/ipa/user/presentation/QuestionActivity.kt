/*
 * Lists frequently asked questions. QuestionPresenter fetches them, and each result is shown
 * through a new QuestionAdapter in mRecyclerView.
 */
package com.welvivex.ipa.user.presentation

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.prinero.data.data.set.QuestionApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.user.contract.QuestionContract
import com.welvivex.ipa.user.presentation.adapter.QuestionAdapter
import com.welvivex.ipa.user.presenter.QuestionPresenter
import kotlinx.android.synthetic.main.activity_question.*

class QuestionActivity : JcBaseActivity(), QuestionContract.View {

    private var mPresenter: QuestionContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)
        setTitle(getString(R.string.title_question))

        QuestionPresenter(this)
        // The layout manager is set now, because the adapter only arrives when the response does.
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mPresenter?.getQuestion()
    }

    override fun setQuestionPresenter(presenter: QuestionContract.Presenter) {
        mPresenter = presenter
    }

    override fun getQuestionSuccess(result: QuestionApi) {
        // A new adapter is built for every response and replaces any earlier one.
        val questionAdapter = QuestionAdapter()
        // If problem is null, the adapter stays without data and the list shows empty.
        result.problem?.let {
            questionAdapter.setNewData(result.problem)
        }
        mRecyclerView.adapter = questionAdapter
    }
}
