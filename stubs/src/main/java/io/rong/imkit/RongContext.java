// Stand-in for RongCloud IMKit's RongContext: the kit's application context, made by RongIM.init,
// holding the message providers (templates) and reading the user-info cache.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> templates =
            new HashMap<>();

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        if (instance == null) {
            instance = new RongContext(context.getApplicationContext());
        }
    }

    /** Null until RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }

    /** Throws IllegalArgumentException when the provider has no @ProviderTag. */
    public synchronized void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        templates.put(tag.messageContent(), provider);
    }

    /** The provider that shows this message type, or null. */
    @SuppressWarnings("unchecked")
    public synchronized IContainerItemProvider.MessageProvider<MessageContent> getMessageTemplate(
            Class<? extends MessageContent> type) {
        return (IContainerItemProvider.MessageProvider<MessageContent>) templates.get(type);
    }

    public UserInfo getUserInfoFromCache(String userId) {
        return RongIM.getInstance().getCachedUserInfo(userId);
    }

    /** The one-line text of a message: its provider's summary, a text message's text, else "". */
    public CharSequence getContentSummary(MessageContent content) {
        IContainerItemProvider.MessageProvider<MessageContent> provider =
                content == null ? null : getMessageTemplate(content.getClass());
        if (provider != null) {
            return provider.getContentSummary(content);
        }
        return content instanceof TextMessage ? ((TextMessage) content).getContent() : "";
    }

    /** The cached name of a conversation's target, else its id. */
    public String getConversationTitle(String targetId) {
        UserInfo info = getUserInfoFromCache(targetId);
        return info != null && info.getName() != null ? info.getName() : targetId;
    }
}
