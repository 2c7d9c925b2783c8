/*
 * For every conversation returned, asks RongIM for up to 1000 of its latest messages as a private
 * conversation and hands each batch to a new MessageListCallback. A null list or an error does
 * nothing.
 */
package com.welvivex.ipa.im.presentation

import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

class ConversationListCallback : RongIMClient.ResultCallback<List<Conversation>>() {
    override fun onSuccess(conversations: List<Conversation>?) {
        conversations?.let {
            for (con in it) {
                RongIM.getInstance().getLatestMessages(
                    Conversation.ConversationType.PRIVATE,
                    con.targetId,
                    1000,
                    MessageListCallback()
                )
            }
        }

    }

    override fun onError(errorCode: RongIMClient.ErrorCode?) {
    }
}
