/*
 * Handles changing the account phone number: the view first requests an SMS code for the new
 * number, then submits old number, new number and code to a UserDataSource. A successful change is
 * broadcast with the same EventBus event that is posted after binding a phone.
 */
package com.welvivex.ipa.user.presenter

import android.content.Intent
import com.prinero.data.callback.AppCallback
import com.prinero.data.data.health.HealthSyncApi
import com.prinero.data.data.user.SmsCodeApi
import com.prinero.data.datasource.IUserDataSource
import com.prinero.data.datasource.imp.UserDataSource
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.user.contract.EditPhoneContract
import org.greenrobot.eventbus.EventBus

class EditPhonePresenter(private val mView: EditPhoneContract.View) : EditPhoneContract.Presenter{

    private val dataSource: IUserDataSource = UserDataSource()

    init {
        mView.setEditPhonePresenter(this)
    }

    override fun getMessageCode(phone: String) {

        // An empty number stops here with a prompt toast, and no code request is made.
        if (phone.isEmpty()) mView.showToast("请输入新的手机号") else{

            dataSource.getEditMessageCode(phone,object :AppCallback<SmsCodeApi>{
                override fun onSuccess(data: SmsCodeApi?) {

                    mView.getMessageCodeSuccess()

                }

                override fun onFailure(data: String) {

                    mView.showToast(data)

                }

            })

        }

    }

    override fun editPhone(oldPhone:String, newPhone:String, code:String) {

        // Only newPhone and code are validated, in that order, and oldPhone goes to the data
        // source as given.
        when {
            newPhone.isEmpty() -> mView.showToast("请输入新的手机号")
            code.isEmpty() -> mView.showToast("请输入验证码")
            else -> {
                // The loading view shown here is dismissed first in both onSuccess and onFailure,
                // so either outcome clears it before the view is told the result.
                mView.showLoadingView()

                dataSource.editPhone(oldPhone,newPhone,code, object :AppCallback<HealthSyncApi>{
                    override fun onSuccess(data: HealthSyncApi) {

                        mView.dismissLoadingView()
                        mView.editPhoneSuccess()
                        EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_bind_phone_Success))

                    }

                    override fun onFailure(data: String) {

                        mView.dismissLoadingView()
                        mView.showToast(data)

                    }

                })

            }
        }
    }
}
