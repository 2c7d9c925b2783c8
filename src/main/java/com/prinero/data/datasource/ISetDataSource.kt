/*
 * Declares device-setting and account-binding operations. The four setter methods take plain
 * values and have no callback, while the bind, about-us and question calls answer through typed
 * AppCallbacks.
 */
package com.prinero.data.datasource

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.set.AboutUsApi
import com.prinero.data.data.set.BindMacApi
import com.prinero.data.data.set.GetBindMacApi
import com.prinero.data.data.set.QuestionApi
import com.prinero.data.data.set.UnBindMacApi

interface ISetDataSource {
    /**
     * dayFlag carries the alarm's days as a string, next to the numeric hour and minute.
     */
    fun setAlarmSetting(enable: Int, dayFlag: String, hour: Int, minute: Int)
    fun setCallReminder(type: Int, status: Int)
    fun setSedentary(interval: Int, enable: Int)
    fun setWristLiftScreen(enable: Int)
    fun getBindMac(callback: AppCallback<GetBindMacApi>)
    fun bindMac(mac:String,callback: AppCallback<BindMacApi>)
    fun unBindMac(callback: AppCallback<UnBindMacApi>)
    fun getAboutUs(callback: AppCallback<AboutUsApi>)
    fun getQuestion(callback: AppCallback<QuestionApi>)
}
