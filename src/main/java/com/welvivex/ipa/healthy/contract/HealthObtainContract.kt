/*
 * Declares the view and presenter for pulling health data. The presenter's obtainHealthData and
 * obtainUserHeartRate drive the view callbacks, which carry a heart rate with its time string,
 * weekly and four-week step data, sleep history, and a completion signal.
 */
package com.welvivex.ipa.healthy.contract

import com.prinero.data.data.health.HealthFourWeekStepApi
import com.prinero.data.data.health.HealthSleepHistoryApi
import com.prinero.data.data.health.HealthStepApi
import com.welvivex.ipa.base.BaseView

/**
 * <p>
 * 获取运动数据
 */
interface HealthObtainContract {

    interface View : BaseView {

        fun setHealthObtainPresenter(presenter: Presenter)

        fun obtainComplete()

        fun processHeartRate(rate: Float, time: String)

        fun processStepWeek(item: HealthStepApi)

        fun processStepFourWeek(data: HealthFourWeekStepApi)

        fun processSleepHistory(item: HealthSleepHistoryApi)
    }

    interface Presenter {

        fun obtainHealthData()

        fun obtainUserHeartRate()
    }

}
