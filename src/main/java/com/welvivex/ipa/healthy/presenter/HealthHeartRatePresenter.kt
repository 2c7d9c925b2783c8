package com.welvivex.ipa.healthy.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.health.HealthHeartRateApi
import com.prinero.data.datasource.IHealthDataSource
import com.prinero.data.datasource.imp.HealthDataSource
import com.welvivex.ipa.healthy.contract.HealthHeartRateContract

/**
 * Registers itself with the view on construction. getHeartRate passes the full response to the
 * view; a failure is shown as a toast and reported through processHeartRateFail.
 */
class HealthHeartRatePresenter(private val mView: HealthHeartRateContract.View) : HealthHeartRateContract.Presenter {

    private val dataSource: IHealthDataSource = HealthDataSource()

    init {
        mView.setHealthHeartRatePresenter(this)
    }

    override fun getHeartRate() {
        this.dataSource.getUserHeart(object : AppCallback<HealthHeartRateApi> {
            override fun onSuccess(data: HealthHeartRateApi) {
                mView.processHeartRate(data)
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.processHeartRateFail()
            }
        })
    }
}
