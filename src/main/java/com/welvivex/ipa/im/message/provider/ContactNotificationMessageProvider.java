/*
 * Renders contact notification messages in the IM kit. Each row is a bare TextView, and the chat
 * row and the conversation-list summary show the same text: the message prefixed with a
 * friend-notice label.
 */
package com.welvivex.ipa.im.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.ContactNotificationMessage;

/**
 * Shows a contact notice (e.g. a friend request) as its text.
 */
@ProviderTag(messageContent = ContactNotificationMessage.class)
public class ContactNotificationMessageProvider extends IContainerItemProvider.MessageProvider<ContactNotificationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View v, int position, ContactNotificationMessage content, UIMessage message) {
        ((TextView) v).setText(getContentSummary(content));
    }

    @Override
    public Spannable getContentSummary(ContactNotificationMessage data) {
        // For a message text "hi" this yields "[好友通知] hi"; Java string joining turns a null
        // message into "null".
        return new SpannableString("[好友通知] " + data.getMessage());
    }
}
