/*
 * Drives a bind-phone screen: the view requests an SMS code, then submits phone and code. Each
 * step goes through a UserDataSource, and the result is reported back to the view. Failures show
 * their message string as a toast.
 */
package com.welvivex.ipa.user.presenter

import android.content.Intent
import com.prinero.data.callback.AppCallback
import com.prinero.data.data.health.HealthSyncApi
import com.prinero.data.data.user.MessageCodeApi
import com.prinero.data.datasource.IUserDataSource
import com.prinero.data.datasource.imp.UserDataSource
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.user.contract.BindPhoneContract
import org.greenrobot.eventbus.EventBus

class BindPhonePresenter(private val mView:BindPhoneContract.View): BindPhoneContract.Presenter{

    private val dataSource: IUserDataSource = UserDataSource()

    init {
        mView.setBindPhonePresenter(this)
    }

    override fun getMessageCode(phone: String) {

        dataSource.getMessageCode(phone,3, object :AppCallback<MessageCodeApi>{
            override fun onSuccess(data: MessageCodeApi) {

                mView.getMessageCodeSuccess()

            }

            override fun onFailure(data: String) {

                mView.showToast(data)

            }

        })

    }

    override fun bindPhone(phone: String, code: String) {
        // Phone is checked before code, so a single prompt toast is shown even when both fields
        // are empty. The request is sent only when both are non-empty.
        when {
            phone.isEmpty() -> mView.showToast("请输入手机号")
            code.isEmpty() -> mView.showToast("请输入验证码")
            else -> {

                dataSource.bindPhone(phone,code, object :AppCallback<HealthSyncApi>{
                    override fun onSuccess(data: HealthSyncApi) {

                        mView.bindPhoneSuccess()
                        // Besides updating the view, a successful bind is broadcast on the default
                        // EventBus as an Intent carrying the shared bind-phone success action.
                        EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_bind_phone_Success))

                    }

                    override fun onFailure(data: String) {

                        mView.showToast(data)

                    }

                })


            }
        }
    }
}
