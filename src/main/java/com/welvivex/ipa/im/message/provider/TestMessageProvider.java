/*
 * Renders TestMessage in the IM kit. Each row is a plain TextView made by newView, and bindView
 * and getContentSummary both show the message's content unchanged, so the chat row and the list
 * summary read the same.
 */
package com.welvivex.ipa.im.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivex.ipa.im.message.TestMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows a TestMessage as a line of text in the chat screen and the conversation list.
 */
@ProviderTag(messageContent = TestMessage.class)
public class TestMessageProvider extends IContainerItemProvider.MessageProvider<TestMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View v, int position, TestMessage content, UIMessage message) {
        ((TextView) v).setText(content.getContent());
    }

    /**
     * Wraps the text in a SpannableString because the kit asks for a Spannable summary.
     */
    @Override
    public Spannable getContentSummary(TestMessage data) {
        return new SpannableString(data.getContent());
    }
}
