/*
 * Holds no fields, so nothing written is read back: a message given to addMsgToHistory appears in
 * no later count, list or cursor.
 */
package com.vc.security;

import android.database.Cursor;

import com.vc.data.chat.ChatPage;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.interfaces.IChatHistoryDatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This placeholder is installed while the chat history slot is not running. It opens no
 * database: writes are dropped, lists are empty and counts are 0.
 */
public class ChatHistoryDatabaseManagerFake implements IChatHistoryDatabaseManager {
    @Override
    public int getMsgsCount(String peerId, String[] selectionArgs) {
        // Zero for any peer and arguments, which are not read.
        return 0;
    }

    /**
     * The cursor queries return null, so callers must check the result before use.
     */
    @Override
    public Cursor getMsgsIds(String peerId, String[] selectionArgs) {
        return null;
    }

    @Override
    public ArrayList getMessages(String peerId, List includeActions, List excludedActions) {
        // A new ArrayList on each call, so a caller that adds to its result changes no other
        // caller's list.
        return new ArrayList();
    }

    @Override
    public ArrayList getNotSendMessages(String peerId) {
        return new ArrayList();
    }

    @Override
    public ArrayList getNotifyMessages(String peerId, NotifyVisibilityType visibilityType) {
        return new ArrayList();
    }

    @Override
    public ArrayList getGroupNotifyMessages(String peerId, NotifyVisibilityType visibilityType) {
        return new ArrayList();
    }

    @Override
    public ArrayList getOpenedChats(String peerId, int infoMask, boolean unreadOnly) {
        return new ArrayList();
    }

    @Override
    public ArrayList getBuzzPeers(String peerId) {
        return new ArrayList();
    }

    @Override
    public ArrayList getUnreadPeers(String selection, boolean excludeGcm) {
        return new ArrayList();
    }

    /**
     * All three getChatHistoryRow overloads return null whatever columns, selection, limit or sort
     * order are asked for.
     */
    @Override
    public Cursor getChatHistoryRow(String[] columns, String selection, String[] selectionArgs, int limit) {
        return null;
    }

    @Override
    public Cursor getChatHistoryRow(String[] columns, String selection, String[] selectionArgs, int limit, boolean asc) {
        return null;
    }

    @Override
    public Cursor getChatHistoryRow(String[] columns, long id) {
        return null;
    }

    @Override
    public int getUnreadPeerMsgsCount(String selection, String peerId) {
        return 0;
    }

    /**
     * Dropped without reading the arguments, so null text or a null time raises no error here.
     */
    @Override
    public void addMsgToHistory(String peerId, String displayName, String text, Long time, boolean isSelfMessage, boolean isNotify, boolean sent, boolean received, String action) {

    }

    /**
     * Adds nothing for any count, so a test that adds messages and then counts them reads 0.
     */
    @Override
    public void multipleAddMsgTest(int count, String peerId, String peerName, String text, long timeStamp, boolean isSelfMessage) {

    }

    @Override
    public void markMessagesAsSend(String peerId) {

    }

    @Override
    public void closeChat(String peerId, ChatPage chatPage) {

    }

    @Override
    public void closeAllChats(String peerId) {

    }

    @Override
    public void deleteChat(String peerId, ChatPage chatPage) {

    }

    @Override
    public void deleteAllChats(String peerId) {

    }

    /**
     * Neither openChat overload records the chat, so getOpenedChats returns an empty list
     * afterwards.
     */
    @Override
    public void openChat(String peerId, String senderId, String displayName, String message) {

    }

    @Override
    public void openChat(String peerId, String senderId) {

    }

    /**
     * Returns 0 without reading the selection or page; setChatBuzzed does the same.
     */
    @Override
    public int markChatAsRead(String selection, ChatPage chatPage) {
        return 0;
    }

    @Override
    public int setChatBuzzed(String peerId, boolean buzzed) {
        return 0;
    }

    @Override
    public void saveOpenedChats(String selection, List openedChats) {

    }

    @Override
    public List closeEmptyChatPages(String selection, List chatPages) {
        // A new empty list, not the chatPages passed in, so a caller that takes the result as its
        // remaining pages is left with none.
        return new ArrayList();
    }

    /**
     * The lifecycle methods do nothing, so they may be called in any order and more than once.
     */
    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }
}
