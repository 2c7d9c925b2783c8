/*
 * Shows shared-square advertisements as a pull-to-refresh list, using the HomeObtainContract
 * presenter from the healthy module. When the view is created, a HomeObtainPresenter is built and
 * its reference arrives through setHomeObtainPresenter. obtainAdvertise is then called at start
 * and on each swipe. Either processAdvertise or processAdvertiseFail ends the spinner, and tapping
 * an item opens the given url and title in H5ShowActivity.
 */
package com.welvivex.ipa.discover.presentation.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prinero.data.data.business.AdvertiseApi
import com.welvivex.ipa.R
import com.welvivex.ipa.app.presentation.H5ShowActivity
import com.welvivex.ipa.base.JcBaseFragment
import com.welvivex.ipa.discover.presentation.adapter.SquareAdapter
import com.welvivex.ipa.healthy.contract.HomeObtainContract
import com.welvivex.ipa.healthy.presenter.HomeObtainPresenter

import kotlinx.android.synthetic.main.fragment_square.*

/**
 * 同享广场页
 */
class SquareFragment : JcBaseFragment(), HomeObtainContract.View {

    // Set only through setHomeObtainPresenter; while it is null, obtainAdvertise calls are
    // skipped.
    private var mPresenter: HomeObtainContract.Presenter? = null
    private var mAdapter: SquareAdapter? = null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_square, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The instance is not kept here. The reference used below comes only from
        // setHomeObtainPresenter, so without that callback before initView the first load never
        // starts.
        HomeObtainPresenter(this)
        initView()
    }

    private fun initView() {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.theme))
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = SquareAdapter(object : SquareAdapter.OnItemClickListener {
            override fun onItemClick(url: String, title: String) {
                H5ShowActivity.showClass(mActivity, url, title)
            }

        })
        mRecyclerView.adapter = mAdapter
        mSwipeRefreshLayout.setOnRefreshListener { mSwipeRefreshLayout.isRefreshing = true;mPresenter?.obtainAdvertise() }
        // Turned on by hand for the first load, since no swipe has started it.
        mSwipeRefreshLayout.isRefreshing = true
        mPresenter?.obtainAdvertise()
    }

    override fun setHomeObtainPresenter(presenter: HomeObtainContract.Presenter) {
        mPresenter = presenter
    }

    override fun processAdvertise(data: AdvertiseApi) {
        mSwipeRefreshLayout.isRefreshing = false
        // A null advertise list leaves the current items untouched; this fragment manages no
        // footer or empty state.
        data.advertise?.let { mAdapter?.setNewData(data.advertise) }
    }

    override fun processAdvertiseFail() {
        mSwipeRefreshLayout.isRefreshing = false
    }
}
