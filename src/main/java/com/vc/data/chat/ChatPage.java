package com.vc.data.chat;

/**
 * One entry of the chat list. A group page is keyed by chatId, a one-to-one page by
 * interlocutorId.
 */
public class ChatPage {
    public final String interlocutorId;
    public final String chatId;
    public final boolean isMultiRecipient;
    /**
     * Unread messages of the chat when the page was read; 0 for a page that has none.
     */
    public final int unreadCount;
    public final String chatTitle;
    private long date;

    public ChatPage(String interlocutorId, String chatId, long date, boolean isMultiRecipient, int unreadCount, String chatTitle) {
        this.interlocutorId = interlocutorId;
        this.chatId = chatId;
        this.date = date;
        this.isMultiRecipient = isMultiRecipient;
        this.unreadCount = unreadCount;
        this.chatTitle = chatTitle;
    }

    public ChatPage(String interlocutorId, String chatId, long date, boolean isMultiRecipient, String chatTitle) {
        this(interlocutorId, chatId, date, isMultiRecipient, 0, chatTitle);
    }

    /**
     * The time the page was last shown, in ms.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "ChatPage{interlocutorId=" + interlocutorId + ", chatId=" + chatId + ", date=" + date
                + ", isMultiRecipient=" + isMultiRecipient + ", unreadCount=" + unreadCount + ", chatTitle=" + chatTitle + "}";
    }
}
