/*
 * Pairs the home view with a presenter whose obtainAdvertise yields either processAdvertise with
 * an AdvertiseApi or processAdvertiseFail.
 */
package com.welvivex.ipa.healthy.contract

import com.prinero.data.data.business.AdvertiseApi
import com.welvivex.ipa.base.BaseView

/**
 * <p>
 * 首页数据获取
 */
interface HomeObtainContract {

    interface View : BaseView {

        fun setHomeObtainPresenter(presenter: Presenter)

        fun processAdvertise(data: AdvertiseApi)
        
        fun processAdvertiseFail()
    }

    interface Presenter {

        fun obtainAdvertise()

    }

}
