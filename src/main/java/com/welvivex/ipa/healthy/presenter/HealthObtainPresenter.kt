/*
 * Loads the health overview by chaining data-source calls: week steps, then four-week steps, then
 * sleep history. Each next call starts whether the previous one succeeded or failed, and the chain
 * always ends in one obtainComplete call. The heart-rate request runs beside this chain rather
 * than inside it. Its result can arrive at any time and has no effect on obtainComplete.
 */
package com.welvivex.ipa.healthy.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.health.HealthFourWeekStepApi
import com.prinero.data.data.health.HealthHeartRateApi
import com.prinero.data.data.health.HealthSleepHistoryApi
import com.prinero.data.data.health.HealthStepApi
import com.prinero.data.datasource.IHealthDataSource
import com.prinero.data.datasource.imp.HealthDataSource
import com.welvivex.ipa.healthy.contract.HealthObtainContract

class HealthObtainPresenter(private val mView: HealthObtainContract.View) : HealthObtainContract.Presenter {

    private val dataSource: IHealthDataSource = HealthDataSource()

    /**
     * The presenter registers itself with its view as soon as it is constructed.
     */
    init {
        mView.setHealthObtainPresenter(this)
    }

    override fun obtainHealthData() {
        this.dataSource.getUserWeekStep(object : AppCallback<HealthStepApi> {
            override fun onSuccess(data: HealthStepApi) {
                mView.processStepWeek(data)
                obtainFourWeekStep()
            }

            // A failed weekly request shows its message but still moves on to the four-week
            // request.
            override fun onFailure(data: String) {
                mView.showToast(data)
                obtainFourWeekStep()
            }
        })

        // Starts as soon as the step request has been issued, without waiting for its result.
        obtainUserHeartRate()
    }

    /**
     * 获取用户心率
     *
     */
    override fun obtainUserHeartRate() {
        this.dataSource.getUserHeart(object : AppCallback<HealthHeartRateApi> {
            override fun onSuccess(data: HealthHeartRateApi) {
                // Only the latest heart-rate point is passed on. If either list is null or empty
                // the view is not called, and no toast is shown. The cast throws if the last X
                // entry is not a String.
                if (data.heartAxisY != null && data.heartAxisY.size > 0 && data.heartAxisX != null && data.heartAxisX.size > 0) {
                    mView.processHeartRate((data.heartAxisY[(data.heartAxisY.size - 1)]).toFloat(), data.heartAxisX[data.heartAxisX.size - 1] as String)
                }
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
            }
        })
    }

    /**
     * 获取用户阶段性步数
     *
     */
    private fun obtainFourWeekStep() {
        this.dataSource.getUserStepFourWeek(object : AppCallback<HealthFourWeekStepApi> {
            override fun onSuccess(data: HealthFourWeekStepApi) {
                mView.processStepFourWeek(data)
                obtainUserSleepHistory()
            }

            // A failed four-week request shows no toast and goes straight on to sleep history.
            override fun onFailure(data: String) {
                obtainUserSleepHistory()
            }
        })
    }

    private fun obtainUserSleepHistory() {
        this.dataSource.getUserSleepHistory(object : AppCallback<HealthSleepHistoryApi> {
            override fun onSuccess(data: HealthSleepHistoryApi) {
                mView.processSleepHistory(data)
                mView.obtainComplete()
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
                // Called on the failure branch as well, so the view is told the chain has ended
                // either way.
                mView.obtainComplete()
            }
        })
    }
}
