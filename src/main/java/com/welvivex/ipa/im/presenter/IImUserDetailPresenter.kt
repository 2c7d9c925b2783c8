/*
 * Shows a user's details and deletes a friend. getUserDetail fetches the profile and forwards it
 * or toasts the error. deleteFriend shows a loading view; after the server confirms, it posts a
 * delete Intent on the default EventBus, clears the local RongIM messages, removes the private
 * conversation with that friend, and then toasts the server message.
 */
package com.welvivex.ipa.im.presenter

import android.content.Intent
import com.prinero.data.callback.AppCallback
import com.prinero.data.data.im.SyncLangLonApi
import com.prinero.data.data.im.UserDetailApi
import com.prinero.data.datasource.IImDataSource
import com.prinero.data.datasource.imp.ImDataSource
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.im.contract.IImUserDetailContract
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import org.greenrobot.eventbus.EventBus

/**
 * 用户详情
 */

class IImUserDetailPresenter(private val mView: IImUserDetailContract.View) : IImUserDetailContract.Presenter {

    private val dataSource: IImDataSource = ImDataSource()

    init {
        mView.setUserDetailPresenter(this)
    }

    override fun getUserDetail(friendId: String) {
        dataSource.getUserDetail(friendId, object : AppCallback<UserDetailApi> {
            override fun onSuccess(data: UserDetailApi) {
                mView.processUserDetailSuccess(data)
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
            }
        })
    }

    override fun deleteFriend(friendId: String) {
        mView.showLoadingView()
        // The local chat cleanup runs only after the server delete succeeds; on failure the
        // conversation and its history stay on the device.
        dataSource.deleteFriend(friendId, object : AppCallback<SyncLangLonApi> {
            override fun onSuccess(data: SyncLangLonApi) {
                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Im_Delete))
                // clearMessages and removeConversation are issued one after the other without
                // waiting, so the toast and loading dismissal below run once both calls are
                // issued, not once they finish.
                RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, friendId,
                    object : RongIMClient.ResultCallback<Boolean>() {
                        override fun onSuccess(result: Boolean?) {

                        }

                        override fun onError(errorCode: RongIMClient.ErrorCode?) {
                        }
                    })
                // friendId serves as the RongIM target id here, the same id form used for the
                // greeting sent when a friend is confirmed.
                RongIM.getInstance().removeConversation(
                    Conversation.ConversationType.PRIVATE,
                    friendId,
                    object : RongIMClient.ResultCallback<Boolean>() {
                        override fun onSuccess(p0: Boolean?) {
                        }

                        override fun onError(p0: RongIMClient.ErrorCode?) {
                        }
                    })
                mView.showToast(data.message)
                mView.dismissLoadingView()
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.dismissLoadingView()
            }
        })
    }
}
