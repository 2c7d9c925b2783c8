/*
 * Sends the signed-in user's instant-messaging requests to a remote API and turns each reply into
 * a success or a failure on the caller's callback. Each method builds a GET or POST request
 * through AppCompatRepository, adds the stored user_Id as the userId parameter, and passes an
 * AppCompatApiCallback to execute. A reply with status 1 goes to onSuccess. Any other status
 * passes the server's message to onFailure. A null reply gives the data-fail string, and a
 * transport error gives the fail string plus the exception message. syncLongLat takes no caller
 * callback and saves the coordinates that searchNearOrPhone later reads back from
 * UserSharedPreferences.
 */
package com.prinero.data.datasource.imp

import com.prinero.data.R
import com.prinero.data.callback.AppCallback
import com.prinero.data.callback.AppCompatApiCallback
import com.prinero.data.data.im.ContactApi
import com.prinero.data.data.im.FriendAddApi
import com.prinero.data.data.im.ImSearchApi
import com.prinero.data.data.im.NoticeApi
import com.prinero.data.data.im.SyncLangLonApi
import com.prinero.data.data.im.UserDetailApi
import com.prinero.data.datasource.IImDataSource
import com.prinero.data.repository.AppCompatRepository
import com.prinero.data.shared.UserSharedPreferences

import okhttp3.Call

/**
 * Has no fields of its own. All shared state is read from or written to UserSharedPreferences, so
 * each request depends only on the stored user id and, for the nearby search, the stored
 * coordinates.
 */
class ImDataSource : IImDataSource {

    /**
     * Posts the given coordinates for the stored user. When a reply arrives, it saves them so
     * later searches can reuse them. Nothing is reported back to the caller.
     */
    override fun syncLongLat(lng: String, lat: String) {
        AppCompatRepository.post()
                .url("https://api.example/api/getUserLongLat")
                .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
                .addParam("lng", lng)
                .addParam("lat", lat)
                .build()
                .execute(object : AppCompatApiCallback<SyncLangLonApi>() {
                    // Saves lat and lng whenever onComplete runs, whether result is null and
                    // whatever its status. The stored location therefore follows the last request
                    // that got a reply, not only one the server accepted.
                    override fun onComplete(result: SyncLangLonApi?) {
                        UserSharedPreferences.saveString("user_lat", lat)
                        UserSharedPreferences.saveString("user_lng", lng)
                    }

                    // Transport errors are dropped and nothing is saved. searchNearOrPhone then
                    // keeps using the coordinates saved earlier, or empty strings if none were
                    // ever saved.
                    override fun onError(call: Call?, e: Exception, id: Int) {}
                })
    }


    /**
     * Posts the phone text together with the coordinates last saved by syncLongLat. A syncLongLat
     * call must complete first for this request to carry a location.
     */
    override fun searchNearOrPhone(phone: String, callback: AppCallback<ImSearchApi>) {
        AppCompatRepository.post()
                .url("https://api.example/api/getNearBy")
                .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
                .addParam("lng", UserSharedPreferences.getString("user_lng", ""))
                .addParam("lat", UserSharedPreferences.getString("user_lat", ""))
                .addParam("phone", phone)
                .build()
                .execute(object : AppCompatApiCallback<ImSearchApi>() {

                    override fun onComplete(result: ImSearchApi?) {
                        // Maps the reply in three ways. A non-null result with status 1 goes to
                        // onSuccess. A non-null result with any other status, for example 0, goes
                        // to onFailure with result.message. A null result gets the localized
                        // data-fail string.
                        if (null != result) {
                            if (result.status == 1) {
                                callback.onSuccess(result)
                            } else {
                                callback.onFailure(result.message)
                            }
                        } else {
                            // The message comes from the application context held by
                            // AppCompatRepository, so it follows the device language rather than
                            // the server's text.
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_data_fail))
                        }
                    }

                    override fun onError(call: Call?, e: Exception, id: Int) {
                        // The localized fail string is joined directly to e.message. When the
                        // exception has no message, Kotlin string concatenation appends the word
                        // "null".
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                    }
                })
    }

    /**
     * Posts the stored user id together with addUserId. The reply is parsed as SyncLangLonApi, the
     * same reply type used for the location sync, and only its status and message decide the
     * outcome.
     */
    override fun addFriends(addUserId: String, callback: AppCallback<SyncLangLonApi>) {
        AppCompatRepository.post()
                .url("https://api.example/api/AddFriend")
                .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
                .addParam("addUserid", addUserId)
                .build()
                .execute(object : AppCompatApiCallback<SyncLangLonApi>() {
                    override fun onComplete(result: SyncLangLonApi?) {
                        if (null != result) {
                            if (result.status == 1) {
                                callback.onSuccess(result)
                            } else {
                                callback.onFailure(result.message)
                            }
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_data_fail))
                        }
                    }

                    override fun onError(call: Call?, e: Exception, id: Int) {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                    }
                })
    }

    //确认添加
    override fun confirmAddFriend(addUserid: String, confirm: Int, callback: AppCallback<SyncLangLonApi>) {
        // Posts the stored user, the other user's id and the confirm flag. The reply is handled
        // the same way as in addFriends.
        AppCompatRepository.post()
                .url("https://api.example/api/confirmAdd")
                .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
                .addParam("addUserid", addUserid)
                .addParam("confirm", confirm.toString())
                .build()
                .execute(object : AppCompatApiCallback<SyncLangLonApi>() {
                    override fun onComplete(result: SyncLangLonApi?) {
                        if (null != result) {
                            if (result.status == 1) {
                                callback.onSuccess(result)
                            } else {
                                callback.onFailure(result.message)
                            }
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_data_fail))
                        }
                    }

                    override fun onError(call: Call?, e: Exception, id: Int) {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                    }
                })
    }

    /**
     * Sends a GET request whose only parameter is userId and parses the reply as NoticeApi. No
     * filter or paging parameter is sent.
     */
    override fun getNotice(callback: AppCallback<NoticeApi>) {
        AppCompatRepository.get()
                .url("https://api.example/api/notice")
                .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
                .build()
                .execute(object : AppCompatApiCallback<NoticeApi>() {

                    override fun onComplete(result: NoticeApi?) {
                        if (null != result) {
                            // Only status 1 counts as success. A non-null reply with any other
                            // status goes to onFailure, even if it carries data.
                            if (result.status == 1) {
                                callback.onSuccess(result)
                            } else {
                                callback.onFailure(result.message)
                            }
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_data_fail))
                        }
                    }

                    override fun onError(call: Call?, e: Exception, id: Int) {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                    }
                })

    }

    /**
     * Sends a GET request with only userId and parses the reply as ContactApi. Success and failure
     * are chosen exactly as in getNotice.
     */
    override fun getContact(callback: AppCallback<ContactApi>) {
        AppCompatRepository.get()
                .url("https://api.example/api/mailList")
                .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
                .build()
                .execute(object : AppCompatApiCallback<ContactApi>() {
                    override fun onComplete(result: ContactApi?) {
                        if (null != result) {
                            if (result.status == 1) {
                                callback.onSuccess(result)
                            } else {
                                callback.onFailure(result.message)
                            }
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_data_fail))
                        }
                    }

                    override fun onError(call: Call?, e: Exception, id: Int) {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                    }
                })
    }

    /**
     * Sends a GET request with userId and friendId. friendId is passed through as given, so an
     * empty string is still sent as a parameter.
     */
    override fun getUserDetail(friendId: String, callback: AppCallback<UserDetailApi>) {
        AppCompatRepository.get()
                .url("https://api.example/api/userDetail")
                .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
                .addParam("friendId", friendId)
                .build()
                .execute(object : AppCompatApiCallback<UserDetailApi>() {
                    override fun onComplete(result: UserDetailApi?) {
                        if (null != result) {
                            if (result.status == 1) {
                                callback.onSuccess(result)
                            } else {
                                callback.onFailure(result.message)
                            }
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_data_fail))
                        }
                    }

                    override fun onError(call: Call?, e: Exception, id: Int) {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                    }
                })
    }

    /**
     * Posts friendId and remark for the stored user. remark is sent unchanged, including empty or
     * whitespace-only text.
     */
    override fun setRemark(friendId: String, remark: String, callback: AppCallback<SyncLangLonApi>) {
        AppCompatRepository.post()
                .url("https://api.example/api/setRemark")
                .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
                .addParam("friendId", friendId)
                .addParam("remark", remark)
                .build()
                .execute(object : AppCompatApiCallback<SyncLangLonApi>() {
                    // A null reply and a non-1 status both end in onFailure, so callers cannot
                    // tell a rejected remark from an unreadable reply except by the message text.
                    override fun onComplete(result: SyncLangLonApi?) {
                        if (null != result) {
                            if (result.status == 1) {
                                callback.onSuccess(result)
                            } else {
                                callback.onFailure(result.message)
                            }
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_data_fail))
                        }
                    }

                    override fun onError(call: Call?, e: Exception, id: Int) {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                    }
                })
    }

    /**
     * Sends a GET request with only userId and parses the reply as FriendAddApi. The branches
     * below repeat the same status-1 rule.
     */
    override fun getFriendAddList(callback: AppCallback<FriendAddApi>) {
        AppCompatRepository.get()
                .url("https://api.example/api/friendAddList")
                .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
                .build()
                .execute(object : AppCompatApiCallback<FriendAddApi>() {
                    override fun onComplete(result: FriendAddApi?) {
                        if (null != result) {
                            if (result.status == 1) {
                                callback.onSuccess(result)
                            } else {
                                callback.onFailure(result.message)
                            }
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_data_fail))
                        }
                    }

                    override fun onError(call: Call?, e: Exception, id: Int) {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                    }
                })
    }

    /**
     * Posts the stored user id and friendId. The reply is parsed as SyncLangLonApi, and success is
     * decided only by status 1, as in the other write requests.
     */
    override fun deleteFriend(friendId: String, callback: AppCallback<SyncLangLonApi>) {
        AppCompatRepository.post()
                .url("https://api.example/api/delFriend")
                .addParam("userId", UserSharedPreferences.getInt("user_Id", -1).toString())
                .addParam("friendId", friendId)
                .build()
                .execute(object :AppCompatApiCallback<SyncLangLonApi>(){
                    override fun onComplete(result: SyncLangLonApi?) {
                        if (null != result) {
                            if (result.status == 1) {
                                callback.onSuccess(result)
                            } else {
                                callback.onFailure(result.message)
                            }
                        } else {
                            callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_data_fail))
                        }
                    }

                    // The error message is built the same way as in every other callback-taking
                    // method, so the caller gets the localized fail string followed by e.message.
                    override fun onError(call: Call?, e: Exception, id: Int) {
                        callback.onFailure(AppCompatRepository.getContext().getString(R.string.api_error_fail) + e.message)
                    }
                })
    }
}
