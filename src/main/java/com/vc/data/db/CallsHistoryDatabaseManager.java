/*
 * Each public method gets the open helper through getCallsDbHelper, which passes the application
 * context to the nested helper's getInstance, and then runs one query, insert, update or delete on
 * calls_history. The two counts and the missed-peer list close their cursors in finally blocks,
 * while the row and id lookups return the cursor still open. Every peer filter built here compares
 * peer_id with COLLATE NOCASE, so "Alice" and "alice" match the same rows. The three lifecycle
 * methods are empty, so no call order is needed, and SQLiteOpenHelper creates the file on first
 * access through onCreate.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.vc.app.App;
import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;
import com.vc.interfaces.ICallHistoryDatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the calls_history table, newest call first. Like the chat manager, every
 * method treats a null helper as no database, and cursors returned to callers are theirs to close.
 * A missed call stays unread (already_read = 0) until it is cleared or all calls are marked read.
 */
public class CallsHistoryDatabaseManager implements ICallHistoryDatabaseManager {
    private static final String TABLE = "calls_history";
    /**
     * Counts every row the selection takes, because _id is the integer primary key and is never
     * null.
     */
    private static final String COUNT_COLUMN = "count(_id)";
    private static final String SELECTION_ROW_ID = "_id = ?";
    private static final String[] COUNT_COLUMN_ARR = new String[]{COUNT_COLUMN};
    private static final String[] ID_COLUMN_ARR = new String[]{"_id"};
    /**
     * Orders by call time, the largest value first.
     */
    private static final String ORDER_BY_DATE = "call_time DESC";
    /**
     * SQLite LIMIT "offset,count": one row at the given zero-based position.
     */
    private static final String LIMIT_FORMAT = "%s,1";
    /**
     * The flags are bound as strings, and the INTEGER affinity of missed and already_read turns
     * "1" and "0" into numbers before they are compared.
     */
    private static final String ONE = "1";
    private static final String ZERO = "0";

    /**
     * The result is null when App.getAppContext() returns null, because getInstance returns null
     * without a context.
     */
    private CallsHistoryDatabaseOpenHelper getCallsDbHelper() {
        return CallsHistoryDatabaseOpenHelper.getInstance(App.getAppContext());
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

    @Override
    public Cursor getCallsHistoryRow(String[] columns, long id) {
        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return null;
        }

        // The id is bound as text, and the INTEGER affinity of _id makes "42" match row 42.
        String[] selectionArgs = new String[]{String.valueOf(id)};
        return helper.getReadableDatabase().query(TABLE, columns, SELECTION_ROW_ID, selectionArgs, null, null, null, null);
    }

    /**
     * Returns the row at position currentItem, newest first, among the rows the selection takes.
     */
    @Override
    public Cursor getCallsHistoryRow(String[] columns, String selection, String[] selectionArgs, int currentItem) {
        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return null;
        }

        // For example, currentItem 3 gives "3,1", which skips three rows and returns the fourth
        // newest; a position past the end gives an empty cursor.
        String limit = String.format(LIMIT_FORMAT, currentItem);
        return helper.getReadableDatabase().query(TABLE, columns, selection, selectionArgs, null, null, ORDER_BY_DATE, limit);
    }

    @Override
    public Cursor getCallsHistoryIds(String selection, String[] selectionArgs) {
        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return null;
        }

        return helper.getReadableDatabase().query(TABLE, ID_COLUMN_ARR, selection, selectionArgs, null, null, ORDER_BY_DATE, null);
    }

    @Override
    public int getCallsHistoryCount(String selection, String[] selectionArgs) {
        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return 0;
        }

        int count = 0;
        Cursor cursor = null;
        try {
            // An aggregate query without GROUP BY returns one row, so the count is read from
            // column 0; if no row comes back, count stays 0.
            cursor = helper.getReadableDatabase().query(TABLE, COUNT_COLUMN_ARR, selection, selectionArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Counts the calls with one peer, or with everyone when peerId is empty; MISSED counts only
     * missed calls. A non-empty selection (without arguments) narrows the count further.
     */
    @Override
    public int getCallsHistoryCount(String peerId, String selection, CallHistoryRow select) {
        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();
        // A null or empty peerId adds no peer term. For example, peerId "bob" with MISSED and
        // selection "call_type = 'INCOMING'" builds "peer_id COLLATE NOCASE = ? AND missed = ? AND
        // (call_type = 'INCOMING')" with the arguments ["bob", "1"].
        if (!TextUtils.isEmpty(peerId)) {
            where.append("peer_id COLLATE NOCASE = ?");
            whereArgs.add(peerId);
        }
        if (select == CallHistoryRow.MISSED) {
            appendAnd(where).append("missed = ?");
            whereArgs.add(ONE);
        }
        if (!TextUtils.isEmpty(selection)) {
            // The parentheses keep an OR inside the caller's selection from escaping the AND terms
            // before it.
            appendAnd(where).append("(").append(selection).append(")");
        }

        // With no terms, a null selection counts the whole table.
        if (where.length() == 0) {
            return getCallsHistoryCount(null, null);
        }
        return getCallsHistoryCount(where.toString(), whereArgs.toArray(new String[whereArgs.size()]));
    }

    /**
     * Adds " AND " only after an earlier term, so the first term has no leading AND.
     */
    private StringBuilder appendAnd(StringBuilder where) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        return where;
    }

    /**
     * Returns the ids of the peers with unread missed calls, one each, the latest call first. A
     * non-empty selection (without arguments) narrows the calls taken.
     */
    @Override
    public ArrayList getMissedPeers(String selection) {
        ArrayList<String> peers = new ArrayList<String>();

        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return peers;
        }

        String where = "missed = ? AND already_read = ?";
        if (!TextUtils.isEmpty(selection)) {
            where += " AND (" + selection + ")";
        }
        String[] whereArgs = new String[]{ONE, ZERO};
        String[] columns = new String[]{"peer_id", "max(call_time)"};
        Cursor cursor = null;
        try {
            // Grouping by peer_id without case gives one row per peer, and sorting by the grouped
            // max(call_time) puts the peer with the most recent unread missed call first.
            cursor = helper.getReadableDatabase().query(TABLE, columns, where, whereArgs, "peer_id COLLATE NOCASE", null, "max(call_time) DESC");
            if (cursor.moveToFirst()) {
                do {
                    peers.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return peers;
    }

    @Override
    public void addCall(CallTypes callType, String peerId, String peerName, String peerNickName, long callTime, boolean missed) {
        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return;
        }

        // getCallValues sets already_read to the opposite of missed, so only a missed call is
        // counted as unread afterwards.
        helper.getWritableDatabase().insert(TABLE, null, getCallValues(callType, peerId, peerName, peerNickName, callTime, missed));
    }

    private ContentValues getCallValues(CallTypes callType, String peerId, String peerName, String peerNickName, long callTime, boolean missed) {
        ContentValues cv = new ContentValues();
        // The call type is stored as its enum name, for example "INCOMING", so a selection on
        // call_type must match that text.
        cv.put("call_type", callType.name());
        cv.put("peer_id", peerId);
        cv.put("peer_name", peerName);
        cv.put("peer_nick_name", peerNickName);
        cv.put("call_time", callTime);
        // SQLite stores the booleans as 1 and 0 in the INTEGER columns, which matches the "1" and
        // "0" arguments of the queries.
        cv.put("missed", missed);
        // Only a missed call waits to be seen.
        cv.put("already_read", !missed);
        return cv;
    }

    /**
     * Marks the peer's missed calls as seen. The calls stay in the history.
     */
    @Override
    public void clearMissedFromUser(String peerId) {
        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return;
        }

        // The null check comes after the helper check, so a null peerId throws only when a
        // database is available.
        if (peerId == null) {
            throw new IllegalArgumentException();
        }

        ContentValues cv = new ContentValues();
        cv.put("already_read", true);
        String where = "missed = ? AND peer_id COLLATE NOCASE = ?";
        // Only rows with missed = 1 change; other calls were already stored as read when they were
        // inserted.
        helper.getWritableDatabase().update(TABLE, cv, where, new String[]{ONE, peerId});
    }

    @Override
    public void clearUserCallHistory(String peerId) {
        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return;
        }

        if (peerId == null) {
            throw new IllegalArgumentException();
        }

        // Deletes every call with that peer, in any letter case, including calls that are missed
        // and unread.
        helper.getWritableDatabase().delete(TABLE, "peer_id COLLATE NOCASE = ?", new String[]{peerId});
    }

    @Override
    public void clearAllUsersCallHistory() {
        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return;
        }

        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    @Override
    public void markAllCallsAsReaded() {
        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("already_read", true);
        // Rewrites only the rows that are still unread, which in practice are missed calls.
        helper.getWritableDatabase().update(TABLE, cv, "already_read = ?", new String[]{ZERO});
    }

    @Override
    public void multipleAddCallTest(int count, CallTypes callType, String peerId, String peerName, String peerNickName, long time, boolean missed) {
        CallsHistoryDatabaseOpenHelper helper = getCallsDbHelper();
        if (helper == null) {
            return;
        }

        // A null or empty peerId inserts nothing, and so does a count of zero or less.
        if (peerId == null || peerId.length() <= 0) {
            return;
        }

        // The same ContentValues object is reused for each insert, so all the rows are identical
        // apart from _id.
        ContentValues cv = getCallValues(callType, peerId, peerName, peerNickName, time, missed);
        SQLiteDatabase database = helper.getWritableDatabase();
        // The inserts share one transaction. If the loop throws, endTransaction runs without
        // setTransactionSuccessful and rolls back every row.
        database.beginTransaction();
        try {
            for (int i = 0; i < count; i++) {
                database.insert(TABLE, null, cv);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Owns the calls database. Flags are INTEGER 0/1 and times INTEGER ms.
     */
    private static class CallsHistoryDatabaseOpenHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "calls_history.db";
        private static final int DATABASE_VERSION = 1;

        /**
         * already_read defaults to 1, so only a row that sets it to 0 waits as unread; missed
         * defaults to 0.
         */
        private static final String CREATE_CALLS_HISTORY = "CREATE TABLE calls_history ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "call_type TEXT, "
                + "peer_id TEXT, "
                + "peer_name TEXT, "
                + "peer_nick_name TEXT, "
                + "call_time INTEGER, "
                + "missed INTEGER NOT NULL DEFAULT 0, "
                + "already_read INTEGER NOT NULL DEFAULT 1)";

        /**
         * One instance is shared by every caller, and the synchronized getInstance guards it.
         */
        private static CallsHistoryDatabaseOpenHelper sInstance;
        private final Context mContext;

        private CallsHistoryDatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        /**
         * Returns null without a context. A new application context gets a new helper.
         */
        static synchronized CallsHistoryDatabaseOpenHelper getInstance(Context context) {
            if (context == null) {
                return null;
            }
            // Falls back to the given context when getApplicationContext returns null.
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // The contexts are compared by identity, so any other context object leads to a new
            // helper.
            if (sInstance == null || sInstance.mContext != appContext) {
                sInstance = new CallsHistoryDatabaseOpenHelper(appContext);
            }
            return sInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet.
            db.execSQL(CREATE_CALLS_HISTORY);
        }

        /**
         * SQLiteOpenHelper calls this only when DATABASE_VERSION is higher than the stored
         * version, which cannot happen while the version stays at 1.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
