/*
 * Stand-in for the RongCloud IM SDK (RongIMClient), written for this project. There is no IM
 * server: the client works in process. connect() accepts any non-empty token and takes it as the
 * connected user's id (an empty one is refused as incorrect). Conversations and messages are
 * kept in memory per user until init() resets the client; a message sent to the user's own id is
 * also delivered to the OnReceiveMessageListener, decoded through its registered type. Callbacks
 * run on the main looper. A message to another user is also stored in that user's conversation
 * with the sender, seen when that user connects in this process. No push, no persistence.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Map<String, Map<String, Conversation>> store = new HashMap<>();
    private final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private OnReceiveMessageListener receiveListener;
    private ConnectionStatusListener statusListener;
    private String token;
    private String userId;
    private int nextMessageId = 1;

    /** Resets the one client, as at a process start: nothing connected, registered or stored. */
    public static void init(Context context) {
        INSTANCE.store.clear();
        INSTANCE.types.clear();
        INSTANCE.status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        INSTANCE.receiveListener = null;
        INSTANCE.statusListener = null;
        INSTANCE.token = null;
        INSTANCE.userId = null;
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = getInstance();
        client.token = token;
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        post(() -> {
            if (token == null || token.isEmpty()) {
                client.userId = null;
                client.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                callback.onTokenIncorrect();
            } else {
                client.userId = token;
                client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                callback.onSuccess(token);
            }
        });
        return client;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        getInstance().types.put(tag.value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        getInstance().receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        getInstance().statusListener = listener;
    }

    /** Connects again with the last token. */
    public void reconnect(ConnectCallback callback) {
        connect(token, callback);
    }

    public void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /**
     * Another device connects with the same token, as the IM server sees it: a client connected
     * with that token is kicked off (KICKED_OFFLINE_BY_OTHER_CLIENT to the status listener).
     */
    public static void connectOnOtherDevice(String token) {
        RongIMClient client = getInstance();
        if (token != null && token.equals(client.token)
                && client.status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            post(() -> client.setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
        }
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** The current user's conversations, latest first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>(conversations().values());
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        conversations().remove(key(type, targetId));
        post(() -> callback.onSuccess(true));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
            ResultCallback<Boolean> callback) {
        Conversation c = conversations().get(key(type, targetId));
        if (c != null) {
            c.setUnreadMessageCount(0);
        }
        post(() -> callback.onSuccess(true));
    }

    /** Up to count of the conversation's messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
            ResultCallback<List<Message>> callback) {
        Conversation c = conversations().get(key(type, targetId));
        List<Message> result = new ArrayList<>();
        if (c != null) {
            List<Message> all = c.getMessages();
            for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
                result.add(all.get(i));
            }
        }
        post(() -> callback.onSuccess(result));
    }

    /**
     * Stores the message in the conversation with targetId and reports it sent; fails when not
     * connected. pushContent and pushData are unused, as there is no push.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
            String pushContent, String pushData, SendMessageCallback sendCallback,
            ResultCallback<Message> resultCallback) {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED || targetId == null) {
            post(() -> {
                if (resultCallback != null) {
                    resultCallback.onError(ErrorCode.NOT_CONNECTED);
                }
                sendCallback.onError(0, ErrorCode.NOT_CONNECTED);
            });
            return;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        int flag = tag == null ? MessageTag.ISCOUNTED : tag.flag();
        Message message = new Message(nextMessageId++, type, targetId, userId, System.currentTimeMillis(), content);
        Conversation stored = null;
        if ((flag & MessageTag.ISPERSISTED) != 0) {
            stored = conversations().computeIfAbsent(key(type, targetId), k -> new Conversation(type, targetId));
            stored.getMessages().add(message);
            if (!targetId.equals(userId)) { // the receiver's copy, in its conversation with the sender
                Conversation theirs = store.computeIfAbsent(targetId, k -> new HashMap<>())
                        .computeIfAbsent(key(type, userId), k -> new Conversation(type, userId));
                theirs.getMessages().add(new Message(message.getMessageId(), type, userId, userId,
                        message.getSentTime(), decode(content, tag)));
                if ((flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
                    theirs.setUnreadMessageCount(theirs.getUnreadMessageCount() + 1);
                }
            }
        }
        final Conversation conversation = stored;
        post(() -> {
            if (resultCallback != null) {
                resultCallback.onSuccess(message);
            }
            sendCallback.onSuccess(message.getMessageId());
            if (targetId.equals(userId)) {
                if (conversation != null && (flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
                    conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
                }
                if (receiveListener != null) {
                    receiveListener.onReceived(new Message(message.getMessageId(), type, userId, userId,
                            message.getSentTime(), decode(content, tag)), 0);
                }
            }
        });
    }

    /** A copy of content as a receiver gets it: encoded, then rebuilt by its registered type. */
    private MessageContent decode(MessageContent content, MessageTag tag) {
        Class<? extends MessageContent> type = tag == null ? null : types.get(tag.value());
        if (type == null) {
            return content;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) content.encode());
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "cannot decode " + type.getName(), e);
            return content;
        }
    }

    private Map<String, Conversation> conversations() {
        return store.computeIfAbsent(String.valueOf(userId), k -> new HashMap<>());
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        this.status = status;
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages are waiting to be delivered. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED(0, "connected"),
            CONNECTING(1, "connecting"),
            DISCONNECTED(2, "disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "logged in on another device"),
            TOKEN_INCORRECT(4, "token incorrect");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public enum ErrorCode {
        NOT_CONNECTED(-2);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
