package com.welvivex.ipa.im.adapter

import android.content.Context

import io.rong.imkit.widget.adapter.ConversationListAdapter

/**
 * The IM home's conversation list rows; they are the kit's own rows.
 */
class ConversationListAdapterEx(context: Context) : ConversationListAdapter(context)
