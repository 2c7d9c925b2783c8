/*
 * Sends watch settings and device-binding requests for the current user to an HTTP backend, and
 * turns the parsed replies into success or failure calls on an AppCallback. The user id is read
 * from UserSharedPreferences under "user_Id"; if none is stored, -1 is sent. Every read and bind
 * call follows one rule: status 1 is success, any other status passes on the server's message, a
 * null parse result maps to a string resource, and a transport error maps to another string
 * resource with the exception text added. Binding runs two requests in a chain, a confirm step and
 * then a bind step. Binding, unbinding and fetching the bound device keep DeviceSharedPreferences'
 * "connect_device_address" in step with the server.
 */
package com.prinero.data.datasource.imp

import com.prinero.data.R
import com.prinero.data.callback.AppCallback
import com.prinero.data.callback.AppCompatApiCallback
import com.prinero.data.data.set.AboutUsApi
import com.prinero.data.data.set.BindMacApi
import com.prinero.data.data.set.GetBindMacApi
import com.prinero.data.data.set.QuestionApi
import com.prinero.data.data.set.UnBindMacApi
import com.prinero.data.data.set.UpdateSetApi
import com.prinero.data.datasource.ISetDataSource
import com.prinero.data.repository.AppCompatRepository
import com.prinero.data.shared.DeviceSharedPreferences
import com.prinero.data.shared.UserSharedPreferences

import okhttp3.Call

/**
 * Holds no state of its own, so each method reads the user id from preferences at the moment it is
 * called.
 */
class SetDataSource : ISetDataSource {
    /**
     * 更新久坐提醒
     */
    override fun setSedentary(interval: Int, enable: Int) {
        // The user id and both Int arguments are sent as decimal strings, so an interval of 30
        // with enable 1 is posted as "30" and "1".
        AppCompatRepository.post().url("https://api-host.example/api/Sedentary")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("interval", interval.toString())
            .addParam("enable", enable.toString())
            .build().execute(object : AppCompatApiCallback<UpdateSetApi>() {
                // Both handlers are empty, so the caller learns nothing about whether the update
                // reached the server.
                override fun onComplete(result: UpdateSetApi?) {

                }

                override fun onError(call: Call?, e: Exception?, id: Int) {

                }
            })
    }

    /**
     * 更新来电提醒
     */
    override fun setCallReminder(type: Int, status: Int) {
        // Follows the same form as setSedentary, with type and status sent as decimal strings.
        AppCompatRepository.post().url("https://api-host.example/api/callReminder")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("type", type.toString())
            .addParam("status", status.toString())
            .build().execute(object : AppCompatApiCallback<UpdateSetApi>() {
                override fun onComplete(result: UpdateSetApi?) {

                }

                override fun onError(call: Call?, e: Exception?, id: Int) {

                }
            })
    }

    /**
     * 更新抬腕亮屏
     */
    override fun setWristLiftScreen(enable: Int) {
        // Sends a single enable value as a string, together with the user id.
        AppCompatRepository.post().url("https://api-host.example/api/WristLiftScreen")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("enable", enable.toString())
            .build().execute(object : AppCompatApiCallback<UpdateSetApi>() {
                override fun onComplete(result: UpdateSetApi?) {

                }

                override fun onError(call: Call?, e: Exception?, id: Int) {

                }
            })
    }

    /**
     * 更新闹钟提醒
     */
    override fun setAlarmSetting(enable: Int, dayFlag: String, hour: Int, minute: Int) {
        // dayFlag is posted exactly as given, with no parsing or checking here, while hour and
        // minute are converted to decimal strings.
        AppCompatRepository.post().url("https://api-host.example/api/alarmSetting")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("enable", enable.toString())
            .addParam("dayFlag", dayFlag)
            .addParam("hour", hour.toString())
            .addParam("minute", minute.toString())
            .build().execute(object : AppCompatApiCallback<UpdateSetApi>() {
                override fun onComplete(result: UpdateSetApi?) {

                }

                override fun onError(call: Call?, e: Exception?, id: Int) {

                }
            })
    }


    /**
     * Starts the two-step chain. The caller's callback is not called after the first step. It is
     * called once, either by a failure in step one or by the outcome of step two.
     */
    override fun bindMac(mac: String, callback: AppCallback<BindMacApi>) {
        verifyBindMac(mac, callback)
    }

    /**
     * 绑定第一步，确认设备可连接
     */
    private fun verifyBindMac(mac: String, callback: AppCallback<BindMacApi>) {
        // Step one sends only the MAC address, with no user id, so the server judges whether the
        // device can connect before the device is tied to any account.
        AppCompatRepository.post().url("https://api-host.example/api/confirmConnect")
            .addParam("blue_mac", mac)
            .build().execute(object : AppCompatApiCallback<BindMacApi>() {
                override fun onComplete(result: BindMacApi?) {
                    if (result != null) {
                        // Only status 1 moves on to step two. Any other status ends the chain with
                        // the server's message.
                        if (result.status == 1) {
                            // The same mac and callback are passed on, so the BindMacApi from step
                            // two is the one the caller receives.
                            bindMacII(mac, callback)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        // A null result means no usable reply was parsed. The caller gets a fixed
                        // localized message instead of server text.
                        callback.onFailure(
                            AppCompatRepository.getContext().getString(R.string.api_result_null_fail)
                        )
                    }
                }

                // The exception text is added straight to the resource string. If e is null,
                // Kotlin's String plus null adds the text "null".
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(
                        AppCompatRepository.getContext().getString(R.string.api_error_fail)
                                + e?.message
                    )
                }
            })
    }

    /**
     * 绑定第二步，绑定设备
     */
    private fun bindMacII(mac: String, callback: AppCallback<BindMacApi>) {
        // Step two is a GET carrying both the user id and the MAC address, so it is the request
        // that links the device to this user.
        AppCompatRepository.get().url("https://api-host.example/api/getBlueMac")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("blue_mac", mac)
            .build().execute(object : AppCompatApiCallback<BindMacApi>() {
                override fun onComplete(result: BindMacApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            // The address is saved only after the server accepts the bind, so a
                            // failed step one or step two leaves the earlier stored address as it
                            // was.
                            DeviceSharedPreferences.saveString(
                                "connect_device_address",
                                mac
                            ) // 存储连接的物理设备的地址
                            // Caches the title from the bind reply in user preferences for later
                            // reads.
                            UserSharedPreferences.saveString("title", result.title)
                            // Both preference writes happen before onSuccess, so code run by the
                            // callback already sees the new address and title.
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(
                            AppCompatRepository.getContext().getString(R.string.api_result_null_fail)
                        )
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(
                        AppCompatRepository.getContext().getString(R.string.api_error_fail)
                                + e?.message
                    )
                }
            })
    }

    /**
     * 解绑设备
     */
    override fun unBindMac(callback: AppCallback<UnBindMacApi>) {
        AppCompatRepository.get().url("https://api-host.example/api/UnBind")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .build().execute(object : AppCompatApiCallback<UnBindMacApi>() {
                // Only the user id is sent. The server decides which device to unbind.
                override fun onComplete(result: UnBindMacApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            // The stored address is overwritten only when status is 1. A failed
                            // unbind keeps the old address.
                            DeviceSharedPreferences.saveString(
                                "connect_device_address",
                                ""
                            ) // 清空连接的物理设备的地址
                            // Called after the address write, so the callback sees the cleared
                            // value.
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(
                            AppCompatRepository.getContext().getString(R.string.api_result_null_fail)
                        )
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(
                        AppCompatRepository.getContext().getString(R.string.api_error_fail)
                                + e?.message
                    )
                }
            })
    }

    /**
     * 获取绑定的设备
     */
    override fun getBindMac(callback: AppCallback<GetBindMacApi>) {
        // Reads the server's record of this user's bound device and copies it into local
        // preferences.
        AppCompatRepository.get().url("https://api-host.example/api/returnBlueMac")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .build().execute(object : AppCompatApiCallback<GetBindMacApi>() {
                override fun onComplete(result: GetBindMacApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            // Whatever blue_mac the server returns replaces the local address when
                            // status is 1, and it does so before is_bind is written.
                            DeviceSharedPreferences.saveString(
                                "connect_device_address",
                                result.blue_mac
                            ) // 存储连接的物理设备的地址
                            // The is_bind flag is stored next to the address, so local state
                            // matches the server's record before the caller is notified.
                            DeviceSharedPreferences.saveBoolean("is_bind", result.is_bind)
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(
                            AppCompatRepository.getContext().getString(R.string.api_result_null_fail)
                        )
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(
                        AppCompatRepository.getContext().getString(R.string.api_error_fail)
                                + e?.message
                    )
                }
            })
    }

    /**
     * 获取常见问题
     */
    override fun getQuestion(callback: AppCallback<QuestionApi>) {
        // Sends no user id, so every user gets the same common-problem list.
        AppCompatRepository.get().url("https://api-host.example/api/CommonProblem")
            .build()
            .execute(object : AppCompatApiCallback<QuestionApi>() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(
                        AppCompatRepository.getContext().getString(R.string.api_error_fail)
                                + e?.message
                    )
                }

                // Uses the same status rule as the binding calls, and writes nothing to
                // preferences.
                override fun onComplete(result: QuestionApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(
                            AppCompatRepository.getContext().getString(R.string.api_result_null_fail)
                        )
                    }
                }
            })
    }

    /**
     * 获取关于我们
     */
    override fun getAboutUs(callback: AppCallback<AboutUsApi>) {
        // A POST with no parameters. Unlike the other reads, its failures do not pass on server
        // text.
        AppCompatRepository.post().url("https://api-host.example/api/aboutUs")
            .build().execute(object : AppCompatApiCallback<AboutUsApi>() {
                override fun onComplete(result: AboutUsApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            // A non-1 status and a null result both give the same fixed about-us
                            // message, and the server's message field is ignored.
                            callback.onFailure(
                                AppCompatRepository.getContext()
                                    .getString(R.string.api_about_us_fail)
                            )
                        }
                    } else {
                        callback.onFailure(
                            AppCompatRepository.getContext().getString(R.string.api_about_us_fail)
                        )
                    }
                }

                // A transport error still uses the general error resource with the exception text,
                // so it can be told apart from an about-us failure.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(
                        AppCompatRepository.getContext().getString(R.string.api_error_fail)
                                + e?.message
                    )
                }
            })
    }
}
