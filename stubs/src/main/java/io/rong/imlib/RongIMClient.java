/*
 * Stand-in for the RongCloud IM SDK (RongIMClient), written for this project. It does a client's
 * work with the IM server left out: every client connected in this process shares one in-process
 * store of conversations. connect() accepts any non-empty token and takes it as the connected
 * member's id (an empty or missing one is refused as incorrect). sendMessage stores the message in
 * both members' conversations (the receiver's counts as unread when its type is counted) and, when
 * the receiver is connected, hands it to that client's OnReceiveMessageListener, decoded through
 * the registered type. getInstance() is the app's client; connectOther(token) connects another
 * member's client in this process (how a test or the start speaks as the other member; with the
 * app's own member it is another device, and the app's client is kicked offline). init()
 * resets everything, as at a process start. Callbacks run on the main looper. No push, no
 * persistence.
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

    /** The in-process store: each member's conversations by type and partner. */
    private static final Map<String, Map<String, Conversation>> STORE = new HashMap<>();
    /** The clients connected now, by member id. */
    private static final Map<String, RongIMClient> ONLINE = new HashMap<>();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static int nextMessageId = 1;
    private static long lastSentTime;

    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private OnReceiveMessageListener receiveListener;
    private ConnectionStatusListener statusListener;
    private String token;
    private String userId;

    private RongIMClient() {
    }

    /** Resets the store and the app's client, as at a process start: nothing connected, registered or stored. */
    public static void init(Context context) {
        STORE.clear();
        ONLINE.clear();
        TYPES.clear();
        INSTANCE.status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        INSTANCE.receiveListener = null;
        INSTANCE.statusListener = null;
        INSTANCE.token = null;
        INSTANCE.userId = null;
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Connects the app's client as the member whose token this is. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        INSTANCE.open(token, callback);
        return INSTANCE;
    }

    /**
     * Another client of this process, connected at once as the member whose token this is: not
     * the app's; a test or the start sends and receives through it as the other member.
     */
    public static RongIMClient connectOther(String token) {
        RongIMClient other = new RongIMClient();
        other.token = token;
        other.connected(token);
        return other;
    }

    private void open(final String token, final ConnectCallback callback) {
        this.token = token;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        post(() -> {
            if (token == null || token.isEmpty()) {
                userId = null;
                setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                callback.onTokenIncorrect();
            } else {
                connected(token);
                callback.onSuccess(token);
            }
        });
    }

    private void connected(String id) {
        userId = id;
        RongIMClient before = ONLINE.put(id, this);
        if (before != null && before != this) { // the same member on another device: the first is kicked off
            before.userId = null;
            post(() -> before.setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        TYPES.put(tag.value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.statusListener = listener;
    }

    /** Connects again with the last token (none yet: refused as incorrect). */
    public void reconnect(ConnectCallback callback) {
        open(token, callback);
    }

    public void disconnect() {
        if (userId != null && ONLINE.get(userId) == this) {
            ONLINE.remove(userId);
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** The connected member's conversations, latest first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>(conversations(userId).values());
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        conversations(userId).remove(key(type, targetId));
        post(() -> callback.onSuccess(true));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
            ResultCallback<Boolean> callback) {
        Conversation c = conversations(userId).get(key(type, targetId));
        if (c != null) {
            c.setUnreadMessageCount(0);
        }
        post(() -> callback.onSuccess(true));
    }

    /** Up to count of the conversation's messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
            ResultCallback<List<Message>> callback) {
        Conversation c = conversations(userId).get(key(type, targetId));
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
     * Stores the message in the sender's conversation with targetId and in targetId's
     * conversation with the sender (when its type is persisted), reports it sent, and delivers it
     * to targetId's client when connected; fails when this client is not connected. pushContent
     * and pushData are unused, as there is no push.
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
        int id = nextMessageId++;
        // the server's clock: each message later than the one before
        long time = lastSentTime = Math.max(System.currentTimeMillis(), lastSentTime + 1);
        String from = userId;
        Message sent = new Message(id, type, targetId, from, time, content);
        Message received = new Message(id, type, from, from, time, decode(content, tag));
        if ((flag & MessageTag.ISPERSISTED) != 0) {
            conversation(from, type, targetId).getMessages().add(sent);
            Conversation theirs = conversation(targetId, type, from);
            theirs.getMessages().add(received);
            if ((flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
                theirs.setUnreadMessageCount(theirs.getUnreadMessageCount() + 1);
            }
        }
        post(() -> {
            if (resultCallback != null) {
                resultCallback.onSuccess(sent);
            }
            sendCallback.onSuccess(id);
            RongIMClient receiver = ONLINE.get(targetId);
            if (receiver != null && receiver.receiveListener != null) {
                receiver.receiveListener.onReceived(received, 0);
            }
        });
    }

    /** A copy of content as a receiver gets it: encoded, then rebuilt by its registered type. */
    private static MessageContent decode(MessageContent content, MessageTag tag) {
        Class<? extends MessageContent> type = tag == null ? null : TYPES.get(tag.value());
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

    private static Map<String, Conversation> conversations(String member) {
        return member == null ? new HashMap<>() : STORE.computeIfAbsent(member, k -> new HashMap<>());
    }

    private static Conversation conversation(String member, Conversation.ConversationType type, String targetId) {
        return conversations(member).computeIfAbsent(key(type, targetId), k -> new Conversation(type, targetId));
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
