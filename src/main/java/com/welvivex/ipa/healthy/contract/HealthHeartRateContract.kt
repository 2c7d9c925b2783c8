/*
 * Pairs the heart rate view with its presenter. getHeartRate ends in processHeartRate with a
 * HealthHeartRateApi, or in processHeartRateFail.
 */
package com.welvivex.ipa.healthy.contract

import com.prinero.data.data.health.HealthHeartRateApi
import com.welvivex.ipa.base.BaseView

/**
 * <p>
 * 心率
 */
interface HealthHeartRateContract {

    interface View : BaseView {

        fun setHealthHeartRatePresenter(presenter: Presenter)

        fun processHeartRate(data: HealthHeartRateApi)

        fun processHeartRateFail()
    }

    interface Presenter {

        fun getHeartRate()

    }

}
