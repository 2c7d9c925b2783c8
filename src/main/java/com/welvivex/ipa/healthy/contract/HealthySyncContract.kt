/*
 * Declares band syncing: sync, syncHeart and two syncSleep overloads, one of them taking a
 * nullable BSSleepAlgoData. The view exposes syncHealthComplete and syncSleepComplete as
 * completion callbacks.
 */
package com.welvivex.ipa.healthy.contract

import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData
import com.welvivex.ipa.base.BaseView

/**
 * <p>
 * 获取运动数据
 */
interface HealthySyncContract {

    interface View : BaseView {

        fun setHealthySyncPresenter(presenter: Presenter)

        fun syncHealthComplete()

        fun syncSleepComplete()
    }

    interface Presenter {

        fun sync()

        fun syncHeart()

        fun syncSleep()

        fun syncSleep(mBSSleepAlgoData: BSSleepAlgoData?)

    }

}
