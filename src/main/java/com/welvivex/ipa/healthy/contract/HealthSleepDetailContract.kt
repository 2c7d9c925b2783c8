/*
 * Pairs a sleep detail view with its presenter. getHeartSleepDetail leads to processHealthSleep
 * with a HealthSleepDetailApi, or to processHealthSleepFail.
 */
package com.welvivex.ipa.healthy.contract

import com.prinero.data.data.health.HealthSleepDetailApi
import com.welvivex.ipa.base.BaseView

/**
 * <p>
 * 睡眠 详情
 */
interface HealthSleepDetailContract {

    interface View : BaseView {

        fun setHealthSleepPresenter(presenter: Presenter)

        fun processHealthSleep(data: HealthSleepDetailApi)
        
        fun processHealthSleepFail()
    }

    interface Presenter {

        fun getHeartSleepDetail()

    }

}
