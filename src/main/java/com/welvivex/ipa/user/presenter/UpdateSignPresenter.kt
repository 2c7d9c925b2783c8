/*
 * Submits a new signature: an empty input gets a prompt toast. Otherwise the UserDataSource is
 * called, with a loading view shown until either callback dismisses it.
 */
package com.welvivex.ipa.user.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.set.UpdateSetApi
import com.prinero.data.datasource.IUserDataSource
import com.prinero.data.datasource.imp.UserDataSource
import com.welvivex.ipa.user.contract.UpdateSignContract

class UpdateSignPresenter(private val mView: UpdateSignContract.View) : UpdateSignContract.Presenter{

    private val dataSource: IUserDataSource = UserDataSource()


    init {
        mView.setSetPresenter(this)
    }

    override fun updateSign(signature: String) {

        if(signature.isEmpty())mView.showToast("请输入签名信息")else{

            mView.showLoadingView()

            dataSource.UpdateSign(signature,object :AppCallback<UpdateSetApi>{
                override fun onSuccess(data: UpdateSetApi) {

                    // On success, the server's message is toasted before processUpdateSignSuccess,
                    // so the view shows the response text first and then reacts to the change.
                    mView.dismissLoadingView()
                    mView.showToast(data.message)
                    mView.processUpdateSignSuccess()

                }

                override fun onFailure(data: String) {

                    mView.dismissLoadingView()
                    mView.showToast(data)

                }

            })

        }

    }

}
