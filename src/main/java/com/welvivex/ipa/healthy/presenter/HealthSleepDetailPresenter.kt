/*
 * Fetches sleep details for a view that the presenter registers itself with on construction. A
 * success hands the response to processHealthSleep. A failure shows the message as a toast and
 * then calls processHealthSleepFail.
 */
package com.welvivex.ipa.healthy.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.health.HealthSleepDetailApi
import com.prinero.data.datasource.IHealthDataSource
import com.prinero.data.datasource.imp.HealthDataSource
import com.welvivex.ipa.healthy.contract.HealthSleepDetailContract

class HealthSleepDetailPresenter(private val mView: HealthSleepDetailContract.View):HealthSleepDetailContract.Presenter {

    private val dataSource: IHealthDataSource = HealthDataSource()

    init {
        mView.setHealthSleepPresenter(this)
    }

    override fun getHeartSleepDetail(){
        dataSource.getUserSleepDetail(object : AppCallback<HealthSleepDetailApi>{
            override fun onSuccess(data: HealthSleepDetailApi) {
                mView.processHealthSleep(data)
            }

            // The toast comes before the fail callback, and both run for every failure.
            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.processHealthSleepFail()
            }
        })
    }
}
