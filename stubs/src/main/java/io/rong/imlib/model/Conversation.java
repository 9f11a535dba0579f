/*
 * Stand-in for the RongCloud IM SDK, written for this project: a conversation of the in-process
 * RongIMClient, holding its messages (oldest first) and its unread count.
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final List<Message> messages = new ArrayList<>();
    private int unreadMessageCount;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** The stored messages, oldest first; the client adds to this list. */
    public List<Message> getMessages() {
        return messages;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public MessageContent getLatestMessage() {
        return messages.isEmpty() ? null : latest().getContent();
    }

    public String getSenderUserId() {
        return messages.isEmpty() ? null : latest().getSenderUserId();
    }

    public long getSentTime() {
        return messages.isEmpty() ? 0 : latest().getSentTime();
    }

    private Message latest() {
        return messages.get(messages.size() - 1);
    }
}
