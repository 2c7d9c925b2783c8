/*
 * Serves a settings screen with two data sources. The user source fetches the signature, whose
 * sign field goes to the view, while the set source receives device settings. The setters only
 * forward their arguments and report no result to the view.
 */
package com.welvivex.ipa.user.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.user.SignApi
import com.prinero.data.datasource.ISetDataSource
import com.prinero.data.datasource.IUserDataSource
import com.prinero.data.datasource.imp.SetDataSource
import com.prinero.data.datasource.imp.UserDataSource
import com.welvivex.ipa.user.contract.ISetContract

class SetPresenter(private val mView: ISetContract.View) : ISetContract.Presenter{

    private val dataSource: ISetDataSource = SetDataSource()
    private val userDataSource: IUserDataSource = UserDataSource()

    init {
        mView.setSetPresenter(this)
    }

    override fun getSign() {

        userDataSource.getSign(object :AppCallback<SignApi>{
            override fun onSuccess(data: SignApi) {

                mView.processSign(data.sign)

            }

            override fun onFailure(data: String) {

                mView.showToast(data)

            }

        })

    }

    /**
     * Interval and enable are passed through unchanged, and no range check is done here.
     */
    override fun setSedentary(interval: Int, enable: Int) {

        dataSource.setSedentary(interval,enable)

    }

    override fun setCallReminder(type: Int, status: Int) {

        dataSource.setCallReminder(type, status)

    }

    override fun setWristLiftScreen(enable: Int) {

        dataSource.setWristLiftScreen(enable)

    }

    override fun setAlarmSetting(enable: Int, dayFlag:BooleanArray, hour: Int,minute:Int) {

        // One character is built per entry of dayFlag, in array order. For example, [true, false,
        // true] gives "121", and an empty array gives an empty string.
        var days = ""

        // Each day is encoded as "1" when set and "2" when not set
        for(item in dayFlag.indices) {

            days += if (dayFlag[item]) "1" else "2"

        }

        dataSource.setAlarmSetting(enable,days,hour,minute)

    }
}
