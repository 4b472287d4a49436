package com.vc.data.chat;

/**
 * One chat_history row as the chat lists and notifications read it. Sorting puts the newest
 * message first.
 */
public class ChatMessage implements Comparable<ChatMessage> {
    /**
     * The other side of the message: the sender of an incoming one, the recipient of an outgoing
     * one.
     */
    public final String interlocutor;
    /**
     * "" for a one-to-one message.
     */
    public final String chatId;
    public final String message;
    public final long date;
    /**
     * 1 for a row read as it is (a message to notify of, a message not sent), 0 for the latest
     * message of a chat.
     */
    public final int type;
    public final boolean isMultiRecipient;

    public ChatMessage(String interlocutor, String chatId, String message, long date, int type, boolean isMultiRecipient) {
        this.interlocutor = interlocutor;
        this.chatId = chatId;
        this.message = message;
        this.date = date;
        this.type = type;
        this.isMultiRecipient = isMultiRecipient;
    }

    @Override
    public int compareTo(ChatMessage another) {
        if (date == another.date) {
            return 0;
        }
        return date > another.date ? -1 : 1;
    }

    @Override
    public String toString() {
        return "ChatMessage{interlocutor=" + interlocutor + ", chatId=" + chatId + ", date=" + date
                + ", type=" + type + ", isMultiRecipient=" + isMultiRecipient + "}";
    }
}
