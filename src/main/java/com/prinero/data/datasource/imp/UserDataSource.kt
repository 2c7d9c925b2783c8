/*
 * Sends the account requests through AppCompatRepository and reports each outcome to the caller's
 * AppCallback: sign read and update, WeChat info and login, SMS codes, and phone binding and
 * change. Every request except the WeChat-info one adds the user id from
 * UserSharedPreferences.getInt("user_Id", -1). Each then builds and executes with its own
 * AppCompatApiCallback. That callback sends status 1 to onSuccess and any other status to
 * onFailure with the server's message. A null reply and onError each get a string-resource text
 * instead. Only bindPhone and editPhone change local state, storing the new number on success.
 */
package com.prinero.data.datasource.imp

import com.prinero.data.R
import com.prinero.data.callback.AppCallback
import com.prinero.data.callback.AppCompatApiCallback
import com.prinero.data.data.health.HealthSyncApi
import com.prinero.data.data.set.UpdateSetApi
import com.prinero.data.data.user.MessageCodeApi
import com.prinero.data.data.user.SignApi
import com.prinero.data.data.user.SmsCodeApi
import com.prinero.data.data.user.WeChatLoginApi
import com.prinero.data.data.user.WeChatUserInfoApi
import com.prinero.data.datasource.IUserDataSource
import com.prinero.data.repository.AppCompatRepository
import com.prinero.data.shared.UserSharedPreferences

import okhttp3.Call

/**
 * Keeps no fields; each call reads what it needs from UserSharedPreferences when it is made.
 */
class UserDataSource : IUserDataSource {

    /**
     * 获取签名
     */
    override fun getSign(callback: AppCallback<SignApi>) {
        // A GET whose only parameter is the user id, sent as decimal text (stored 42 becomes
        // "42").
        AppCompatRepository.get().url("https://api.example/api/getSign")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .build().execute(object : AppCompatApiCallback<SignApi>() {
                override fun onComplete(result: SignApi?) {
                    if (result != null) {
                        // Only status 1 counts as success. 0, 2 or any other value goes to
                        // onFailure with the server's message text.
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        // A null result gets the fixed api_result_null_fail text, looked up
                        // through the repository's context, instead of a server message.
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_result_null_fail))
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    // e?.message is null for a null exception or one without a message. Kotlin's
                    // String plus then appends the text "null", giving the resource text followed
                    // by "null".
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e?.message)
                }
            })
    }

    /**
     * 修改签名
     */
    override fun UpdateSign(signature: String, callback: AppCallback<UpdateSetApi>) {
        // Posts the user id and the new signature text. Nothing is stored locally here, so success
        // only reaches the caller through the UpdateSetApi reply.
        AppCompatRepository.post().url("https://api.example/api/updateSign")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("signature", signature)
            .build().execute(object : AppCompatApiCallback<UpdateSetApi>() {
                override fun onComplete(result: UpdateSetApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_result_null_fail))
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e?.message)
                }
            })
    }

    /**
     * 用微信授权码获取微信信息
     */
    override fun getWeChatUserInfo(code: String, callback: AppCallback<WeChatUserInfoApi>) {
        // The only request without the user id: the WeChat authorization code is its sole
        // parameter, and it goes out as a GET.
        AppCompatRepository.get().url("https://api.example/api/weChatUserInfo")
            .addParam("code", code)
            .build().execute(object : AppCompatApiCallback<WeChatUserInfoApi>() {
                override fun onComplete(result: WeChatUserInfoApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_result_null_fail))
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e?.message)
                }
            })
    }

    /**
     * 微信登录，使用保存的 open_id
     */
    override fun loginWeChat(callback: AppCallback<WeChatLoginApi>) {
        // open_id is read with "" as getString's default, so the request is sent even if that
        // lookup yields an empty value. Nothing in this class writes open_id.
        AppCompatRepository.post().url("https://api.example/api/weChatLogin")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("openId", UserSharedPreferences.getString("open_id", ""))
            .build().execute(object : AppCompatApiCallback<WeChatLoginApi>() {
                override fun onComplete(result: WeChatLoginApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_result_null_fail))
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e?.message)
                }
            })
    }

    /**
     * 获取手机验证码，type 为验证码用途（3 绑定手机）
     */
    override fun getMessageCode(phone: String, type: Int, callback: AppCallback<MessageCodeApi>) {
        // type goes out as decimal text next to the phone, e.g. 3 becomes "3". The MessageCodeApi
        // reply holds only status and message, so success here carries no code back to the app.
        AppCompatRepository.post().url("https://api.example/api/getMessageCode")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("phone", phone)
            .addParam("type", type.toString())
            .build().execute(object : AppCompatApiCallback<MessageCodeApi>() {
                override fun onComplete(result: MessageCodeApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_result_null_fail))
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e?.message)
                }
            })
    }

    /**
     * 绑定手机，成功后保存手机号
     */
    override fun bindPhone(phone: String, code: String, callback: AppCallback<HealthSyncApi>) {
        // Posts the user id, the phone and the code. On success the number is stored before the
        // callback runs.
        AppCompatRepository.post().url("https://api.example/api/bindPhone")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("phone", phone)
            .addParam("code", code)
            .build().execute(object : AppCompatApiCallback<HealthSyncApi>() {
                override fun onComplete(result: HealthSyncApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            // The save comes before onSuccess, so the callback runs after
                            // "user_phone" is updated. Other statuses, a null reply or onError
                            // leave the stored number unchanged.
                            UserSharedPreferences.saveString("user_phone", phone)
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_result_null_fail))
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e?.message)
                }
            })
    }

    /**
     * 修改手机号验证码
     */
    override fun getEditMessageCode(phone: String, callback: AppCallback<SmsCodeApi>) {
        // Unlike getMessageCode it sends no type, only the user id and phone, to its own endpoint,
        // and its reply is an SmsCodeApi.
        AppCompatRepository.post().url("https://api.example/api/getEditMessageCode")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("phone", phone)
            .build().execute(object : AppCompatApiCallback<SmsCodeApi>() {
                override fun onComplete(result: SmsCodeApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_result_null_fail))
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e?.message)
                }
            })
    }

    /**
     * 修改手机号码，成功后保存新手机号
     */
    override fun editPhone(oldPhone: String, newPhone: String, code: String, callback: AppCallback<HealthSyncApi>) {
        // Posts both numbers and the code. oldPhone is not compared with the stored "user_phone"
        // here; the server's status alone decides the outcome.
        AppCompatRepository.post().url("https://api.example/api/editPhone")
            .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
            .addParam("oldPhone", oldPhone)
            .addParam("newPhone", newPhone)
            .addParam("code", code)
            .build().execute(object : AppCompatApiCallback<HealthSyncApi>() {
                override fun onComplete(result: HealthSyncApi?) {
                    if (result != null) {
                        if (result.status == 1) {
                            // Only newPhone is stored, replacing what "user_phone" held. As in
                            // bindPhone, the store happens before onSuccess.
                            UserSharedPreferences.saveString("user_phone", newPhone)
                            callback.onSuccess(result)
                        } else {
                            callback.onFailure(result.message)
                        }
                    } else {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_result_null_fail))
                    }
                }

                // Network or parsing errors reach the caller only as text, and the stored phone
                // stays as it was.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e?.message)
                }
            })
    }
}
