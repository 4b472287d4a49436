/*
 * Declares the chat history store keyed by peer id. It gives message counts and lists; unsent,
 * notify and group-notify messages; opened, buzzed and unread chats; and raw rows as Android
 * Cursors. Its writes add messages, open, close or delete chats, mark them read or buzzed, and
 * save the opened ones.
 */
package com.vc.interfaces;

import android.database.Cursor;

import com.vc.data.chat.ChatPage;
import com.vc.data.enums.NotifyVisibilityType;

import java.util.ArrayList;
import java.util.List;

public interface IChatHistoryDatabaseManager extends IManagers {
	int getMsgsCount(String peerId, String[] selectionArgs);
    Cursor getMsgsIds(String peerId, String[] selectionArgs);
    ArrayList getMessages(String peerId, List includeActions, List excludedActions);
    ArrayList getNotSendMessages(String peerId);
    ArrayList getNotifyMessages(String peerId, NotifyVisibilityType visibilityType);
    ArrayList getGroupNotifyMessages(String peerId, NotifyVisibilityType visibilityType);
    ArrayList getOpenedChats(String peerId, int infoMask, boolean unreadOnly);
    ArrayList getBuzzPeers(String peerId);
    ArrayList getUnreadPeers(String selection, boolean excludeGcm);

    Cursor getChatHistoryRow(String[] columns, String selection, String[] selectionArgs, int limit);
    /**
     * Adds an asc flag that sets the row order.
     */
    Cursor getChatHistoryRow(String[] columns, String selection, String[] selectionArgs, int limit, boolean asc);
    Cursor getChatHistoryRow(String[] columns, long id);
    int getUnreadPeerMsgsCount(String selection, String peerId);

    void addMsgToHistory(String peerId, String displayName, String text, Long time, boolean isSelfMessage, boolean isNotify, boolean sent, boolean received, String action);
    void multipleAddMsgTest(int count, String peerId, String peerName, String text, long timeStamp, boolean isSelfMessage);
    void markMessagesAsSend(String peerId);
    void closeChat(String peerId, ChatPage chatPage);
    void closeAllChats(String peerId);
    void deleteChat(String peerId, ChatPage chatPage);
    void deleteAllChats(String peerId);
    /**
     * Two overloads: one also takes a display name and a message, the other only the peer and
     * sender ids.
     */
    void openChat(String peerId, String senderId, String displayName, String message);
    void openChat(String peerId, String senderId);
    int markChatAsRead(String selection, ChatPage chatPage);
    int setChatBuzzed(String peerId, boolean buzzed);
    void saveOpenedChats(String selection, List openedChats);
    /**
     * Takes a selection and a list of chat pages and returns a list; the raw List types leave the
     * element type to the caller.
     */
    List closeEmptyChatPages(String selection, List chatPages);
}
