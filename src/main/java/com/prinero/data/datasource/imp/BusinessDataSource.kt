/*
 * Fetches advertising and package data for the current user from the remote API and reports the
 * outcome through an AppCallback. Each method reads the stored user id and builds a request
 * through AppCompatRepository with that id as the userId parameter. It then executes the request
 * with an anonymous AppCompatApiCallback. That callback turns the parsed response into onSuccess
 * or onFailure, and failure messages are string resources read through
 * AppCompatRepository.getContext().
 */
package com.prinero.data.datasource.imp

import com.prinero.data.R
import com.prinero.data.callback.AppCallback
import com.prinero.data.callback.AppCompatApiCallback
import com.prinero.data.data.business.AdvertiseApi
import com.prinero.data.data.business.PacketApi
import com.prinero.data.datasource.IBusinessDataSource
import com.prinero.data.repository.AppCompatRepository
import com.prinero.data.shared.UserSharedPreferences
import okhttp3.Call

/**
 * Holds no fields, so one instance can serve any number of calls; each request reads the user id
 * afresh when it is made.
 */
class BusinessDataSource : IBusinessDataSource {
    /**
     * The user id is read from preferences with -1 as the default, so when no id is stored the
     * string "-1" is sent and the request still goes out.
     */
    override fun getAdvertise(callback: AppCallback<AdvertiseApi>) {
        AppCompatRepository.post()
            .url("https://api.example/api/getAdvertise")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .build()
            .execute(object : AppCompatApiCallback<AdvertiseApi>() {
                // A response counts as success only when it parsed to a non-null object whose
                // status equals 1; a null result and any other status both report the same
                // advertise-failure message.
                override fun onComplete(result: AdvertiseApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_advertise_fail))
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_advertise_fail))
                    }
                }

                // Errors arrive here instead of in onComplete; the message is the generic error
                // text with the exception message appended directly, which adds the text "null"
                // when the exception carries no message.
                override fun onError(call: Call?, e: Exception, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)

                }

            })
    }

    /**
     * Handles the request and its result the same way as getAdvertise, but the request is built
     * from AppCompatRepository.get() against the package endpoint and reports the packet-failure
     * message.
     */
    override fun getPacket(callback: AppCallback<PacketApi>) {
        AppCompatRepository.get()
            .url("https://api.example/api/package")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .build()
            .execute(object : AppCompatApiCallback<PacketApi>() {
                override fun onComplete(result: PacketApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_packet_fail))
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_packet_fail))
                    }
                }

                override fun onError(call: Call?, e: Exception, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                }

            })
    }

    /**
     * Adds the caller's type as a decimal string, so type 3 is sent as "3"; the response is read
     * into the same PacketApi model and judged by the same status == 1 rule as getPacket.
     */
    override fun getPacketMore(type: Int, callback: AppCallback<PacketApi>) {
        AppCompatRepository.get()
            .url("https://api.example/api/packageMore")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("type",type.toString())
            .build()
            .execute(object : AppCompatApiCallback<PacketApi>() {
                override fun onComplete(result: PacketApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_packet_fail))
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_packet_fail))
                    }
                }

                override fun onError(call: Call?, e: Exception, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                }
            })
    }

}
