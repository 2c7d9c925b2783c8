/*
 * Loads about-us content for its view: getAboutUs asks a SetDataSource and forwards the AboutUsApi
 * on success, or shows the failure text as a toast.
 */
package com.welvivex.ipa.user.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.set.AboutUsApi
import com.prinero.data.datasource.ISetDataSource
import com.prinero.data.datasource.imp.SetDataSource
import com.welvivex.ipa.user.contract.AboutUsContract

class AboutUsPresenter(private val mView: AboutUsContract.View) : AboutUsContract.Presenter{

    private val dataSource: ISetDataSource = SetDataSource()


    /**
     * Registers with the view during construction, so the view holds this presenter before any
     * request is made.
     */
    init {
        mView.setAboutUsPresenter(this)
    }

    override fun getAboutUs() {

        dataSource.getAboutUs(object : AppCallback<AboutUsApi>{
            override fun onSuccess(data: AboutUsApi) {

                mView.getAboutUsSuccess(data)

            }

            override fun onFailure(data: String) {
                mView.showToast(data)
            }

        })

    }
}
