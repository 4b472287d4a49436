package com.vc.security;

import android.database.Cursor;

import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;
import com.vc.interfaces.ICallHistoryDatabaseManager;

import java.util.ArrayList;

/**
 * This placeholder is installed while the call history slot is not running. It opens no
 * database: writes are dropped and the history reads as empty.
 */
public class CallsHistoryDatabaseManagerFake implements ICallHistoryDatabaseManager {
    /**
     * The cursor queries return null, so callers must check the result before use.
     */
    @Override
    public Cursor getCallsHistoryRow(String[] columns, long id) {
        return null;
    }

    @Override
    public Cursor getCallsHistoryRow(String[] columns, String selection, String[] selectionArgs, int limit) {
        return null;
    }

    @Override
    public Cursor getCallsHistoryIds(String peerId, String[] selectionArgs) {
        return null;
    }

    @Override
    public int getCallsHistoryCount(String peerId, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int getCallsHistoryCount(String peerId, String selection, CallHistoryRow select) {
        return 0;
    }

    @Override
    public ArrayList getMissedPeers(String selection) {
        return new ArrayList();
    }

    @Override
    public void addCall(CallTypes callType, String peerId, String peerName, String peerNickName, long callTime, boolean missed) {

    }

    @Override
    public void clearMissedFromUser(String peerId) {

    }

    @Override
    public void clearUserCallHistory(String peerId) {

    }

    @Override
    public void clearAllUsersCallHistory() {

    }

    @Override
    public void markAllCallsAsReaded() {

    }

    @Override
    public void multipleAddCallTest(int count, CallTypes callType, String peerId, String peerName, String peerNickName, long time, boolean missed) {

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
