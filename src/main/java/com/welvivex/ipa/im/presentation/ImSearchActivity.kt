/*
 * Lets the user search for people and add them as friends. Pressing the keyboard's search action,
 * or emptying the field, sends the field's text to the presenter. The presenter answers through
 * processSearchComplete, which rebuilds the result list. Tapping a result asks the presenter to
 * add that user, and processAddComplete then repeats the search so the list reflects the change.
 * The presenter reaches this view only through setImSearchPresenter, and until then every search
 * and add call is skipped by the safe call.
 */
package com.welvivex.ipa.im.presentation

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.prinero.data.data.im.ImSearchApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.im.adapter.SearchAdapter
import com.welvivex.ipa.im.contract.IImSearchContract
import com.welvivex.ipa.im.presenter.ImSearchPresenter

/*
* IM搜索
* */

class ImSearchActivity : JcBaseActivity(), IImSearchContract.View {

    /**
     * Set only by setImSearchPresenter; while it is null, search and addFriends do nothing.
     */
    private var mPresenter: IImSearchContract.Presenter? = null
    private var mAdapter: SearchAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_search)
        setTitle(getString(R.string.title_add_friend))
        ImSearchPresenter(this)
        iniView()
    }

    private fun iniView() {
        val mEditSearch = findViewById<EditText>(R.id.mEditSearch)
        mEditSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search()
                }
                return false
            }
        })
        mEditSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the input refreshes the result list
                if (s == null || s.isEmpty()) {
                    search()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<RecyclerView>(R.id.mRecyclerViewResult).layoutManager = LinearLayoutManager(this)
        // Runs one search with the field's current text as soon as the screen is built, so results
        // appear before the user types.
        search()
    }

    private fun search() {
        mPresenter?.search(findViewById<EditText>(R.id.mEditSearch)?.text.toString())
    }

    override fun setImSearchPresenter(presenter: IImSearchContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * A new adapter is built for each result. When user is null, the previous list stays on screen
     * unchanged.
     */
    override fun processSearchComplete(data: ImSearchApi) {
        if (data.user != null) {
            mAdapter = SearchAdapter(data.user, object : SearchAdapter.OnItemClickListener {
                override fun onItemClick(userId: String) {
                    mPresenter?.addFriends(userId)
                }
            })
            findViewById<RecyclerView>(R.id.mRecyclerViewResult).adapter = mAdapter
        }
    }

    override fun processAddComplete() {
        search()
    }

}
