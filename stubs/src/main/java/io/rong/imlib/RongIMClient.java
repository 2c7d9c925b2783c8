// Stand-in for RongCloud IMLib's RongIMClient: the callback types, the error codes, and the
// registry of message types (a type is stored in its encoded form and read back through its
// (byte[]) constructor, as the service does).
package io.rong.imlib;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.MessageTag;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.RealTimeLocationStartMessage;
import io.rong.message.TextMessage;

public class RongIMClient {
    private static final Map<String, Constructor<? extends MessageContent>> TYPES = new HashMap<>();

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ContactNotificationMessage.class);
        registerMessageType(RealTimeLocationStartMessage.class);
    }

    /** Throws IllegalArgumentException when the type has no @MessageTag or no (byte[]) constructor. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        try {
            Constructor<? extends MessageContent> constructor = type.getConstructor(byte[].class);
            synchronized (TYPES) {
                TYPES.put(tag.value(), constructor);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no (byte[]) constructor", e);
        }
    }

    /** The content read back from its encoded form, or null when its type is not registered. */
    public static MessageContent readBack(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        Constructor<? extends MessageContent> constructor;
        synchronized (TYPES) {
            constructor = tag == null ? null : TYPES.get(tag.value());
        }
        if (constructor == null) {
            return null;
        }
        try {
            return constructor.newInstance((Object) content.encode());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read back " + tag.value(), e);
        }
    }

    public enum ErrorCode {
        /** Not connected. */
        RC_NET_CHANNEL_INVALID,
        PARAMETER_ERROR
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the connected user's id. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }
}
