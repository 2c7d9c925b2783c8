// Stand-in for RongCloud IMKit's RongIM. There is no IM server: connect takes any non-empty token
// as the user's id; each user's conversations and messages are kept in memory on the device; a
// sent message is stored in the sender's conversation only (nobody receives it). Callbacks run at
// once on the caller's thread.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    /** user id -> (type name + "/" + target id -> messages, oldest first). */
    private final Map<String, Map<String, List<Message>>> stores = new HashMap<>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    /** The conversation lists on screen, redrawn when cached user info changes (main thread). */
    private final Set<BaseAdapter> openLists = new LinkedHashSet<>();
    private String userId;
    private String quietStartTime;
    private int quietSpanMinutes;
    private int lastMessageId;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** The stand-in reaches no server, so the addresses are not used. */
    public static void setServerInfo(String naviServer, String fileServer) {
    }

    public static void init(Context context) {
        RongContext.init(context);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
            return;
        }
        synchronized (INSTANCE) {
            INSTANCE.userId = token;
            if (!INSTANCE.stores.containsKey(token)) {
                INSTANCE.stores.put(token, new LinkedHashMap<String, List<Message>>());
            }
        }
        callback.onSuccess(token);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    /** The connected user's conversations, or null when not connected. */
    private Map<String, List<Message>> store() {
        return userId == null ? null : stores.get(userId);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        synchronized (userInfoCache) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
        for (BaseAdapter list : new ArrayList<>(openLists)) {
            list.notifyDataSetChanged();
        }
    }

    /** A conversation list comes on screen (true) or leaves it (false). */
    public void setListOpen(BaseAdapter list, boolean open) {
        if (open) {
            openLists.add(list);
        } else {
            openLists.remove(list);
        }
    }

    UserInfo getCachedUserInfo(String userId) {
        synchronized (userInfoCache) {
            return userInfoCache.get(userId);
        }
    }

    /** Newest first. */
    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            if (store() == null) {
                callback.onError(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID);
                return;
            }
            for (Map.Entry<String, List<Message>> entry : store().entrySet()) {
                String[] parts = entry.getKey().split("/", 2);
                List<Message> messages = entry.getValue();
                Message latest = messages.isEmpty() ? null : messages.get(messages.size() - 1);
                list.add(new Conversation(Conversation.ConversationType.fromName(parts[0]), parts[1],
                        latest == null ? null : latest.getContent(), latest == null ? 0 : latest.getSentTime()));
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        callback.onSuccess(list);
    }

    /** At most count messages of the conversation, newest first; none for an unknown conversation. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        List<Message> latest = new ArrayList<>();
        synchronized (this) {
            if (store() == null) {
                callback.onError(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID);
                return;
            }
            List<Message> messages = store().get(key(type, targetId));
            if (messages != null) {
                for (int i = messages.size() - 1; i >= 0 && latest.size() < count; i--) {
                    latest.add(messages.get(i));
                }
            }
        }
        callback.onSuccess(latest);
    }

    /**
     * Stores the message in the sender's conversation with a new id, the sender and the sent
     * time. Fails when not connected, or with PARAMETER_ERROR when its type is not registered.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        MessageContent stored = RongIMClient.readBack(message.getContent());
        synchronized (this) {
            if (store() == null || stored == null) {
                callback.onError(message, store() == null
                        ? RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID : RongIMClient.ErrorCode.PARAMETER_ERROR);
                return;
            }
            message.setMessageId(++lastMessageId);
            message.setSenderUserId(userId);
            message.setSentTime(System.currentTimeMillis());
            message.setContent(stored);
            String key = key(message.getConversationType(), message.getTargetId());
            if (!store().containsKey(key)) {
                store().put(key, new ArrayList<Message>());
            }
            store().get(key).add(message);
        }
        callback.onAttached(message);
        callback.onSuccess(message);
    }

    public synchronized void deleteMessages(int[] messageIds) {
        if (store() == null) {
            return;
        }
        for (List<Message> messages : store().values()) {
            for (int id : messageIds) {
                messages.removeIf(m -> m.getMessageId() == id);
            }
        }
    }

    /** Empties the conversation; it stays in the list. */
    public void clearMessages(Conversation.ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        boolean found;
        synchronized (this) {
            if (store() == null) {
                callback.onError(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID);
                return;
            }
            List<Message> messages = store().get(key(type, targetId));
            found = messages != null;
            if (found) {
                messages.clear();
            }
        }
        callback.onSuccess(found);
    }

    /** Removes the conversation and its messages. */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        boolean found;
        synchronized (this) {
            if (store() == null) {
                callback.onError(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID);
                return;
            }
            found = store().remove(key(type, targetId)) != null;
        }
        callback.onSuccess(found);
    }

    /**
     * Quiet hours run spanMinutes (1..1439) from startTime ("HH:mm:ss"). The stand-in shows no
     * notifications, so it only keeps them; it needs a connection, as the service keeps them.
     */
    public void setNotificationQuietHours(String startTime, int spanMinutes,
                                          RongIMClient.OperationCallback callback) {
        synchronized (this) {
            if (userId == null) {
                callback.onError(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID);
                return;
            }
            if (startTime == null || !startTime.matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d")
                    || spanMinutes <= 0 || spanMinutes >= 1440) {
                callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                return;
            }
            quietStartTime = startTime;
            quietSpanMinutes = spanMinutes;
        }
        callback.onSuccess();
    }

    public void removeNotificationQuietHours(RongIMClient.OperationCallback callback) {
        synchronized (this) {
            if (userId == null) {
                callback.onError(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID);
                return;
            }
            quietStartTime = null;
            quietSpanMinutes = 0;
        }
        callback.onSuccess();
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /** Opens the chat screen: rong://<package>/conversation/<type>?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type,
                                  String targetId, String title) {
        Uri.Builder uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
