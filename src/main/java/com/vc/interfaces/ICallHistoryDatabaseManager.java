/*
 * Declares the call history store. Rows come back as Android Cursors, read by row id or by
 * selection with a row limit, and counts are taken per peer. Calls are added, missed peers are
 * listed and cleared per peer, and history is cleared for one peer or for all, or marked as read.
 */
package com.vc.interfaces;

import android.database.Cursor;

import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;

import java.util.ArrayList;

public interface ICallHistoryDatabaseManager extends IManagers {

	Cursor getCallsHistoryRow(String[] columns, long id);
	Cursor getCallsHistoryRow(String[] columns, String selection, String[] selectionArgs, int limit);
	Cursor getCallsHistoryIds(String peerId, String[] selectionArgs);
    int getCallsHistoryCount(String peerId, String[] selectionArgs);
	int getCallsHistoryCount(String peerId, String selection, CallHistoryRow select);
	ArrayList getMissedPeers(String selection);

    void addCall(CallTypes callType, String peerId, String peerName, String peerNickName, long callTime, boolean missed);
	void clearMissedFromUser(String peerId);
	void clearUserCallHistory(String peerId);
	void clearAllUsersCallHistory();
	void markAllCallsAsReaded();
	void multipleAddCallTest(int count, CallTypes callType, String peerId, String peerName, String peerNickName, long time, boolean missed);
}
