/*
 * Fetches advertisement data through a BusinessDataSource for a view that the presenter registers
 * itself with on construction. A success passes the response to processAdvertise. A failure shows
 * the message and then calls processAdvertiseFail.
 */
package com.welvivex.ipa.healthy.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.business.AdvertiseApi
import com.prinero.data.datasource.IBusinessDataSource
import com.prinero.data.datasource.imp.BusinessDataSource
import com.welvivex.ipa.healthy.contract.HomeObtainContract

class HomeObtainPresenter(private val mView: HomeObtainContract.View) : HomeObtainContract.Presenter {

    private val dataSource: IBusinessDataSource = BusinessDataSource()

    init {
        mView.setHomeObtainPresenter(this)
    }

    /**
     * 获取广告
     *
     */
    override fun obtainAdvertise() {
        this.dataSource.getAdvertise(object : AppCallback<AdvertiseApi> {
            override fun onSuccess(data: AdvertiseApi) {
                mView.processAdvertise(data)
            }

            // The view is told about a failure twice, first by a toast and then by
            // processAdvertiseFail.
            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.processAdvertiseFail()
            }
        })
    }
}
