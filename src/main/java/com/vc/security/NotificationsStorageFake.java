/*
 * Stands in for the notifications storage whenever ManagersStorage has not started the real one,
 * so callers can use it in any application state. Every method does nothing: the void ones have
 * empty bodies and the two queries return fixed values. configureManager, startManager and
 * stopManager are empty too, so swapping it in or out needs no setup or teardown.
 */
package com.vc.security;

import com.vc.data.NotificationsStorage;
import com.vc.interfaces.INotificationsStorage;

import java.util.HashSet;
import java.util.List;

public class NotificationsStorageFake implements INotificationsStorage {
    @Override
    public void updateAppStateNotify() {

    }

    @Override
    public void updateChatNotify(boolean blockable) {
    }

    @Override
    public void updateChatNotify() {

    }

    @Override
    public void updateCallHistoryNotify() {

    }

    @Override
    public void updateAutologinFailedNotify() {

    }

    @Override
    public void updatePeerAddedNotify(HashSet peers) {

    }

    @Override
    public void updateSentMessagesNotify(List messageItems) {

    }

    @Override
    public void clearChatNotify() {

    }

    @Override
    public void clearAllCallHistoryNotify() {

    }

    @Override
    public void clearAllCameBackNotify() {

    }

    @Override
    public void clearPeerAddedNotify() {

    }

    @Override
    public void clearSentMessagesNotify() {

    }

    @Override
    public void createNotify(NotificationsStorage.NotifyType type, String activityTitleString, String notifyMessage, String chatId, String tag) {

    }

    @Override
    public String getBigContentTitleForMultipleMessages(int messagesCount) {
        // Returns null rather than a title, whatever the message count.
        return null;
    }

    @Override
    public void blockChatNotify(String chatId) {

    }

    @Override
    public void unBlockAllChatNotify() {

    }

    @Override
    public boolean isChatNotifyBlocked(String chatId) {
        // Reports every chat id, including null, as not blocked.
        return false;
    }

    @Override
    public void clearNotify(NotificationsStorage.NotifyType type) {

    }

    @Override
    public void clearAll() {

    }

    @Override
    public void unBlockChatNotify(String chatId) {

    }

    @Override
    public void stopAppStateNotify() {

    }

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
