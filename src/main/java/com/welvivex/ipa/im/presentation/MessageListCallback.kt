/*
 * Deletes the messages in a returned batch that were sent more than 30 minutes ago.
 */
package com.welvivex.ipa.im.presentation

import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class MessageListCallback : RongIMClient.ResultCallback<List<Message>>() {
    override fun onSuccess(messages: List<Message>?) {
        if (messages != null) {
            val data = messages.filter { message ->
                System.currentTimeMillis() - message.sentTime > 30 * 60 * 1000
            }
            val ids = IntArray(data.size)
            for (index in data.indices) {
                ids[index] = data[index].messageId
            }
            RongIM.getInstance()
                .deleteMessages(ids)
        }
    }

    override fun onError(errorCode: RongIMClient.ErrorCode?) {
    }
}
