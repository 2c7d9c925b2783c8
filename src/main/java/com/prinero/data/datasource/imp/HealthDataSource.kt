/*
 * Reads weekly and four-week step data, sleep history and detail, and heart-rate data for the
 * current user from the remote API, and uploads step, heart-rate and sleep data to it. Every
 * method follows the same path: take the stored user id, build a request through
 * AppCompatRepository, execute it with an anonymous AppCompatApiCallback, and forward the outcome
 * to the caller's AppCallback. A response succeeds only when it is non-null with status 1; any
 * other response, or an error, becomes an onFailure string taken from resources. The two upload
 * methods use fastjson to turn their payloads into JSON text before sending.
 */
package com.prinero.data.datasource.imp

import com.alibaba.fastjson.JSONObject
import com.prinero.data.R
import com.prinero.data.callback.AppCallback
import com.prinero.data.callback.AppCompatApiCallback
import com.prinero.data.data.health.BSHeartRateData
import com.prinero.data.data.health.HealthFourWeekStepApi
import com.prinero.data.data.health.HealthHeartRateApi
import com.prinero.data.data.health.HealthSleepDetailApi
import com.prinero.data.data.health.HealthSleepHistoryApi
import com.prinero.data.data.health.HealthStepApi
import com.prinero.data.data.health.HealthSyncApi
import com.prinero.data.data.health.HealthSyncSleepApi
import com.prinero.data.datasource.IHealthDataSource
import com.prinero.data.repository.AppCompatRepository
import com.prinero.data.shared.UserSharedPreferences
import okhttp3.Call
import java.util.ArrayList
import java.util.HashMap

/**
 * Keeps no state between calls; the user id is looked up anew for each request, so a change to the
 * stored id takes effect on the next call.
 */
class HealthDataSource : IHealthDataSource {
    /**
     * When no user id is stored, the preference default -1 is sent as "-1"; every method below
     * repeats the same lookup.
     */
    override fun getUserWeekStep(callback: AppCallback<HealthStepApi>) {
        AppCompatRepository.post()
            .url("https://api.example/api/getUserStepWeek")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .build()
            .execute(object : AppCompatApiCallback<HealthStepApi>() {
                // Null results and non-1 statuses are treated alike, so the message alone does not
                // tell the caller whether the reply could not be parsed or the server reported a
                // failure.
                override fun onComplete(result: HealthStepApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_user_step_week))
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_user_step_week))
                    }

                }

                // The generic error text is followed directly by the exception message with no
                // separator; a null message appends the literal text "null".
                override fun onError(call: Call?, e: Exception, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                }
            })
    }

    /**
     * Posts only the user id to the sleep-history endpoint; result handling matches
     * getUserWeekStep but uses the sleep-history failure message.
     */
    override fun getUserSleepHistory(callback: AppCallback<HealthSleepHistoryApi>) {
        AppCompatRepository.post()
            .url("https://api.example/api/getUserSleepHistory")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .build()
            .execute(object : AppCompatApiCallback<HealthSleepHistoryApi>() {
                override fun onComplete(result: HealthSleepHistoryApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_user_sleep_history))
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_user_sleep_history))
                    }

                }

                override fun onError(call: Call?, e: Exception, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                }

            })
    }

    /**
     * The four-week query returns HealthFourWeekStepApi but reports failures with the same
     * weekly-step message as getUserWeekStep, so the user sees the same text when either request
     * fails.
     */
    override fun getUserStepFourWeek(callback: AppCallback<HealthFourWeekStepApi>) {
        AppCompatRepository.post()
            .url("https://api.example/api/getUserStepFourWeek")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .build()
            .execute(object : AppCompatApiCallback<HealthFourWeekStepApi>() {
                override fun onComplete(result: HealthFourWeekStepApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_user_step_week))
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_user_step_week))
                    }
                }

                override fun onError(call: Call?, e: Exception, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                }
            })
    }

    /**
     * Requests the week of sleep detail and uses the sleep-history failure text for both null and
     * non-1 responses.
     */
    override fun getUserSleepDetail(callback: AppCallback<HealthSleepDetailApi>) {
        AppCompatRepository.post()
            .url("https://api.example/api/getUserSleepDetailWeek")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .build()
            .execute(object : AppCompatApiCallback<HealthSleepDetailApi>() {
                override fun onComplete(result: HealthSleepDetailApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_user_sleep_history))
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_user_sleep_history))
                    }
                }

                override fun onError(call: Call?, e: Exception, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                }
            })
    }

    /**
     * Looks up heart-rate data for the current user; with status 1 the whole HealthHeartRateApi
     * goes to onSuccess, and any other outcome reports the heart failure message.
     */
    override fun getUserHeart(callback: AppCallback<HealthHeartRateApi>) {
        AppCompatRepository.post()
            .url("https://api.example/api/testUserHeart")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .build()
            .execute(object : AppCompatApiCallback<HealthHeartRateApi>() {
                override fun onComplete(result: HealthHeartRateApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_user_heart_fail))
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_get_user_heart_fail))
                    }
                }

                override fun onError(call: Call?, e: Exception, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                }

            })
    }

    /**
     * Sends the step count and the heart readings in one request; a step count of 8500, for
     * example, is posted as "8500" next to the user id.
     */
    override fun syncStepAndHeart(step: Int, hearts: ArrayList<BSHeartRateData>, callback: AppCallback<HealthSyncApi>) {
        // Parameters are gathered in a map and passed together with params() instead of through
        // addParam calls, which lets the heart-rate entry be left out when the list is empty.
        val params: HashMap<String, String> = HashMap()
        params["userId"] = UserSharedPreferences.getInt("user_Id", -1).toString()
        params["step"] = step.toString()
        // The whole list is serialized under one key; nothing is sent for an empty list
        for (index in 0..(hearts.size - 1)) {
            // The value is fastjson's JSON text of the whole list, so the key holds a JSON array
            // with one object per BSHeartRateData, not a single reading.
            params["heartRateArray"] = JSONObject.toJSONString(hearts)
        }
        AppCompatRepository.post()
            .url("https://api.example/api/syncUserStepAndHeart")
            .params(params)
            .build()
            .execute(object : AppCompatApiCallback<HealthSyncApi>() {
                // Status 1 means the upload was accepted; otherwise the shared heart-and-step sync
                // failure text is reported.
                override fun onComplete(result: HealthSyncApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.sync_health_heart_step_fail))
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.sync_health_heart_step_fail))
                    }
                }

                // Unlike the read methods, this override takes a non-null Call; the failure text
                // is built the same way as theirs.
                override fun onError(call: Call, e: Exception, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                }

            })
    }

    /**
     * The whole HealthSyncSleepApi object is turned into one JSON string and sent as the sleepData
     * parameter alongside the user id.
     */
    override fun syncSleep(data: HealthSyncSleepApi, callback: AppCallback<HealthSyncApi>) {
        AppCompatRepository.post()
            .url("https://api.example/api/syncUserSleepRedis")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("sleepData", JSONObject.toJSONString(data))
            .build()
            .execute(object : AppCompatApiCallback<HealthSyncApi>() {
                // Uses the same heart-and-step sync failure message as syncStepAndHeart, so a
                // failed sleep upload is reported with that text.
                override fun onComplete(result: HealthSyncApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.sync_health_heart_step_fail))
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.sync_health_heart_step_fail))
                    }
                }

                // Errors end here; as in every other method, the caller receives only a string and
                // never the exception itself.
                override fun onError(call: Call, e: Exception, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                }

            })
    }
}
