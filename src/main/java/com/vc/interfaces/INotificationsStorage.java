/*
 * Declares the notification store. It creates a notification by type, and updates and clears chat,
 * call-history, sent-message, peer-added and app-state notifications. It also blocks chat
 * notifications per peer.
 */
package com.vc.interfaces;

import com.vc.data.NotificationsStorage;
import com.vc.data.chat.ChatMessage;

import java.util.HashSet;
import java.util.List;

public interface INotificationsStorage extends IManagers {
    /**
     * A notification is built from its type, title, small subtext, ticker and a string for the
     * single-message view intent.
     */
    void createNotify(NotificationsStorage.NotifyType type, String title, String smallSubtext, String ticker, String singleMessageViewOpenIntent);
    void updateChatNotify();
    void updateChatNotify(boolean showOnlyChatNotify);
    void updateCallHistoryNotify();
    /**
     * Takes the sent messages to include.
     */
    void updateSentMessagesNotify(List<ChatMessage> messages);
    void updatePeerAddedNotify(HashSet<String> userNames);
    void updateAppStateNotify();
    void updateAutologinFailedNotify();

    void stopAppStateNotify();

    void clearChatNotify();
    void clearAllCallHistoryNotify();
    void clearSentMessagesNotify();
    void clearAllCameBackNotify();
    void clearPeerAddedNotify();
    void clearAll();

    void clearNotify(NotificationsStorage.NotifyType type);
    boolean isChatNotifyBlocked(String peerId);
    void blockChatNotify(String peerId);
    void unBlockChatNotify(String peerId);
    void unBlockAllChatNotify();

    /**
     * Gives the big content title for a notification covering messagesNum messages.
     */
    String getBigContentTitleForMultipleMessages(int messagesNum);
}
