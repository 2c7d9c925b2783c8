/*
 * Handles the new-friend confirmation screen. confirmFriends sends the user's decision to the data
 * source while a loading view is shown, and getConfirmList fetches the friend-add list. On a
 * successful confirmation it posts an Intent on the default EventBus so subscribers can refresh,
 * updates the view, and sends a fixed private text message to the new friend through RongIM only
 * when confirm is 1.
 */
package com.welvivex.ipa.im.presenter

import android.content.Intent
import com.prinero.data.callback.AppCallback
import com.prinero.data.data.im.FriendAddApi
import com.prinero.data.data.im.SyncLangLonApi
import com.prinero.data.datasource.IImDataSource
import com.prinero.data.datasource.imp.ImDataSource
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.im.contract.IImConfirmContract
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.greenrobot.eventbus.EventBus

/**
 * 新的好友确认
 */

class IImConfirmPresenter(private val mView: IImConfirmContract.View) : IImConfirmContract.Presenter {

    private val dataSource: IImDataSource = ImDataSource()

    init {
        mView.setImConfirmPresenter(this)
    }

    /**
     * confirm goes to the server unchanged; only the value 1 triggers the greeting below, so any
     * other value, such as 0, just records the decision.
     */
    override fun confirmFriends(userId: String, confirm: Int) {
        mView.showLoadingView()
        dataSource.confirmAddFriend(userId, confirm, object : AppCallback<SyncLangLonApi> {
            override fun onSuccess(data: SyncLangLonApi) {
                // The add-friend action string is the Intent action, so only subscribers that
                // check for that action react to it.
                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Im_Add))
                mView.showToast(data.message)
                mView.processConfirmComplete()
                mView.dismissLoadingView()
                if (confirm == 1) {
                    val textMessage = TextMessage.obtain("我通过了你的朋友验证请求，现在我们可以开始聊天了")
                    // The target is the confirmed userId in a PRIVATE conversation, so the
                    // greeting lands in the one-to-one chat with that user.
                    val myMessage = Message.obtain(
                        userId,
                        Conversation.ConversationType.PRIVATE, textMessage
                    )
                    RongIM.getInstance().sendMessage(
                        myMessage, null, null,
                        object : IRongCallback.ISendMessageCallback {
                            override fun onAttached(message: Message) {
                            }

                            //消息发送成功
                            override fun onSuccess(message: Message) {
                            }

                            //消息发送失败
                            override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                            }
                        })
                }
            }

            // Failure also clears the loading view so the screen is not left blocked.
            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.dismissLoadingView()
            }
        })
    }

    /**
     * Uses the same getFriendAddList call as the add-friend list presenter, but reports the result
     * through processNoticeComplete.
     */
    override fun getConfirmList() {
        dataSource.getFriendAddList(object : AppCallback<FriendAddApi> {
            override fun onSuccess(data: FriendAddApi) {
                mView.processNoticeComplete(data)
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
            }
        })
    }
}
