package com.vc.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the chat database: chat_history holds the messages, chat_pages the chat list. Flags are
 * INTEGER 0/1 and dates INTEGER ms, so the string arguments of the queries compare as numbers.
 */
public class ChatHistoryDatabaseOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "chat_history.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_CHAT_HISTORY = "CREATE TABLE chat_history ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "userid_from TEXT, "
            + "userid_to TEXT, "
            + "message TEXT, "
            + "date_message INTEGER, "
            + "already_read INTEGER NOT NULL DEFAULT 0, "
            + "notify_type INTEGER NOT NULL DEFAULT 0, "
            + "sent INTEGER NOT NULL DEFAULT 0, "
            + "outgoing INTEGER NOT NULL DEFAULT 0, "
            + "multi_recipient INTEGER NOT NULL DEFAULT 0, "
            + "buzzed INTEGER NOT NULL DEFAULT 0, "
            + "chat_id TEXT NOT NULL DEFAULT '')";

    /**
     * One page per owner and interlocutor or chat; a second insert of the same page is ignored.
     */
    private static final String CREATE_CHAT_PAGES = "CREATE TABLE chat_pages ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "page_owner_id TEXT, "
            + "page_interlocutor_id TEXT, "
            + "chat_id TEXT NOT NULL DEFAULT '', "
            + "chat_title TEXT, "
            + "multi_recipient INTEGER NOT NULL DEFAULT 0, "
            + "page_date_last_showing INTEGER, "
            + "page_opened INTEGER NOT NULL DEFAULT 0, "
            + "UNIQUE (page_owner_id, page_interlocutor_id, chat_id))";

    private static ChatHistoryDatabaseOpenHelper sInstance;
    private final Context mContext;

    private ChatHistoryDatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Returns null without a context. A new application context gets a new helper.
     */
    public static synchronized ChatHistoryDatabaseOpenHelper getInstance(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new ChatHistoryDatabaseOpenHelper(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CHAT_HISTORY);
        db.execSQL(CREATE_CHAT_PAGES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
