/*
 * Stores and queries a local chat history in two SQLite tables: chat_history, with one row per
 * message, and chat_pages, with one row per conversation page of an owner. Every method fetches
 * the shared open helper through getChatDbHelper, runs its own query, update, insert or delete,
 * and closes the cursors it reads itself, while the methods that return a Cursor leave closing to
 * the caller. Conversations are keyed two ways throughout: one-to-one chats by interlocutor id
 * compared without case, group (multi_recipient) chats by chat_id. Pages are opened by openChat,
 * persisted by saveOpenedChats, closed by closeChat, closeAllChats and closeEmptyChatPages, and
 * rebuilt by getOpenedChats from unread messages plus pages marked opened.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.vc.app.App;
import com.vc.data.chat.ChatMessage;
import com.vc.data.chat.ChatPage;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.data.metadata.databases.ChatsHistory;
import com.vc.interfaces.IChatHistoryDatabaseManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps no instance fields besides constants, so every call depends only on its arguments and the
 * database contents.
 */
public class ChatHistoryDatabaseManager implements IChatHistoryDatabaseManager {
    private static final boolean PRINT_LOG = false;
    private static final String TAG = ChatHistoryDatabaseManager.class.getSimpleName();

    /**
     * Row-count aggregate shared by getMsgsCount, openChat and the grouped reads; with GROUP BY it
     * yields the number of rows in each group.
     */
    private static final String COUNT_COLUMN = "count(_id)";
    private static final String SELECTION_ROW_ID = "_id = ?";
    private static final String[] COUNT_COLUMN_ARR = new String[]{COUNT_COLUMN};
    private static final String[] ID_COLUMN_ARR = new String[]{"_id"};
    private static final String ONE = "1";
    private static final String ZERO = "0";
    /**
     * Filled with a row offset to form a SQLite LIMIT of the form offset,count, so the query skips
     * that many rows and returns at most one; for example 4 gives "4,1", the fifth row in the
     * chosen order.
     */
    private static final String LIMIT_FORMAT = "%s,1";
    /**
     * Qualified with the table name so it names the chat_history column even when getOpenedChats
     * joins chat_pages into the same query.
     */
    private static final String CHAT_HISTORY_COUNT = "count(" + ChatsHistory.Tables.ChatHistoryTable.FullColumnName._ID + ")";
    /**
     * In SQLite, when a grouped query selects max() next to plain columns, those plain columns
     * take their values from the row holding the maximum; the message readers rely on this to pair
     * each group's latest date with that same row's message and ids.
     */
    private static final String CHAT_HISTORY_MESSAGE_MAX_DATE = "max(date_message)";

    /**
     * Looks the helper up on every call instead of keeping it in a field; the public methods below
     * test the result for null and then return zero, null, an empty list or nothing.
     */
    private ChatHistoryDatabaseOpenHelper getChatDbHelper() {
        return ChatHistoryDatabaseOpenHelper.getInstance(App.getAppContext());
    }

    /**
     * The lifecycle hooks have nothing to prepare or release, because nothing is held between
     * calls.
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

    @Override
    public int getMsgsCount(String selection, String[] selectionArgs) {
        // Counts chat_history rows matching a caller-supplied WHERE clause and arguments; a null
        // selection counts every row. An aggregate without GROUP BY yields one row, and if
        // moveToFirst still fails the count stays zero.
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return 0;
        }

        int count = 0;
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("chat_history", COUNT_COLUMN_ARR, selection, selectionArgs, null, null, null, null);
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
     * Return simple cursor (without any wrappers)
     */
    @Override
    public Cursor getMsgsIds(String selection, String[] selectionArgs) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return null;
        }

        // Returns an open cursor over the matching _id values, oldest message first; the caller
        // owns it and must close it, since this method keeps no reference.
        return helper.getReadableDatabase().query("chat_history", ID_COLUMN_ARR, selection, selectionArgs,
                null, null, "date_message ASC", null);
    }

    /**
     * Return simple cursor (without any wrappers)
     */
    @Override
    public Cursor getChatHistoryRow(String[] columnsToReturn, String selection, String[] selectionArgs, int currentItem) {
        // Delegates with ascending date order, so currentItem counts from the oldest matching
        // message.
        return getChatHistoryRow(columnsToReturn, selection, selectionArgs, currentItem, false);
    }

    @Override
    public Cursor getChatHistoryRow(String[] columnsToReturn, String selection, String[] selectionArgs, int currentItem, boolean reverseOrder) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return null;
        }

        // currentItem is a zero-based offset into the ordered matches: with reverseOrder false and
        // currentItem 0 the oldest match comes back, with reverseOrder true and currentItem 0 the
        // newest. The returned cursor holds at most one row and the caller must close it.
        String limit = String.format(LIMIT_FORMAT, currentItem);
        String orderBy;
        if (reverseOrder) {
            orderBy = "date_message DESC";
        } else {
            orderBy = "date_message ASC";
        }
        return helper.getReadableDatabase().query("chat_history", columnsToReturn, selection, selectionArgs,
                null, null, orderBy, limit);
    }

    @Override
    public Cursor getChatHistoryRow(String[] columnsToReturn, long id) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return null;
        }

        // The row id is bound as its decimal string to the _id placeholder; the caller must close
        // the returned cursor.
        String selectionArgs[] = new String[]{String.valueOf(id)};
        return helper.getReadableDatabase().query("chat_history", columnsToReturn, SELECTION_ROW_ID, selectionArgs,
                null, null, "date_message ASC", null);
    }

    @Override
    public void addMsgToHistory(String senderJid, String receiverJid, String msg, Long date, boolean incoming, boolean alreadyRead,
                                boolean sent, boolean multiRecipient, String chatId) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return;
        }

        // An absent chat id is stored as an empty string rather than NULL;
        // getMultiRecipientMessages treats a message as a group message only when its chat_id is
        // non-empty.
        if (chatId == null) {
            chatId = "";
        }

        // The literal ":!:" marks a buzz message; msg must not be null, since equals is called on
        // it. markChatAsRead later clears this flag and getBuzzPeers reads it.
        boolean buzzed = false;
        if (msg.equals(":!:")) {
            buzzed = true;
        }

        // Already-read messages get no notification, unread ones are flagged for both the app and
        // the status bar; getNotifyMessages and getGroupNotifyMessages filter on this value.
        int notifyType = alreadyRead ? NotifyVisibilityType.NONE.toInt() : NotifyVisibilityType.APP_AND_STATUS_BAR.toInt();

        ContentValues cv = new ContentValues();
        Long timeStamp = date;
        // A null date falls back to the current time in milliseconds at insert.
        if (date == null) {
            timeStamp = System.currentTimeMillis();
        }

        cv.put("userid_from", senderJid);
        cv.put("userid_to", receiverJid);
        cv.put("message", msg);
        cv.put("date_message", timeStamp);
        // SQLite stores these ContentValues booleans as 1 or 0, which is why the queries in this
        // class compare flags with ONE and ZERO.
        cv.put("already_read", alreadyRead);
        cv.put("notify_type", notifyType);
        cv.put("sent", sent);
        // Direction is stored as outgoing, the inverse of the incoming argument;
        // getNotSendMessages and getMultiRecipientMessages read this column.
        cv.put("outgoing", !incoming);
        cv.put("multi_recipient", multiRecipient);
        cv.put("chat_id", chatId);
        cv.put("buzzed", buzzed);
        helper.getWritableDatabase().insert("chat_history", null, cv);
    }

    @Override
    public int setChatBuzzed(String interlocutorId, boolean buzzed) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return 0;
        }

        if (interlocutorId == null) {
            throw new IllegalArgumentException();
        }

        ContentValues cv = new ContentValues();
        cv.put("buzzed", buzzed);

        String where = "multi_recipient = ? AND (userid_to COLLATE NOCASE = ? OR userid_from COLLATE NOCASE = ?)";
        String[] whereArgs = {ZERO, interlocutorId, interlocutorId};
        return helper.getWritableDatabase().update("chat_history", cv, where, whereArgs);
    }

    @Override
    public int markChatAsRead(String ownerId, ChatPage chatPage) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return 0;
        }

        if (ownerId == null) {
            throw new IllegalArgumentException();
        }

        if (chatPage == null) {
            throw new IllegalArgumentException();
        }

        ContentValues cv = new ContentValues();
        cv.put("already_read", true);
        cv.put("buzzed", false);
        cv.put("notify_type", NotifyVisibilityType.NONE.toInt());

        StringBuilder where = new StringBuilder();
        String[] whereArgs;
        if (chatPage.isMultiRecipient) {
            where.append("multi_recipient").append(" = ? AND ").append("chat_id").append(" = ?");
            // Arguments follow placeholder order: the group flag 1, then the page's chat id.
            whereArgs = new String[]{ONE, chatPage.chatId};
        } else {
            where
                    .append("multi_recipient").append(" = ? ").append("AND (").append("userid_to COLLATE NOCASE").append(" = ? OR ")
                    .append("userid_from COLLATE NOCASE").append(" = ?)");
            whereArgs = new String[]{ZERO, chatPage.interlocutorId, chatPage.interlocutorId};
        }

        return helper.getWritableDatabase().update("chat_history", cv, where.toString(), whereArgs);
    }

    @Override
    public void deleteChat(String ownerId, ChatPage chatPage) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return;
        }

        if (ownerId == null) {
            throw new IllegalArgumentException();
        }
        if (chatPage == null) {
            throw new IllegalArgumentException();
        }

        String where;
        String whereArgs[];
        if (chatPage.isMultiRecipient) {
            where = "chat_id" + " = ? AND (" +
                    "userid_to COLLATE NOCASE" + " = ? OR " +
                    "userid_from COLLATE NOCASE" + " = ?)";
            whereArgs = new String[]{chatPage.chatId,ownerId,ownerId};
        } else {
            where = "(" + "userid_from COLLATE NOCASE" + " = ? AND " +
                    "userid_to COLLATE NOCASE" + " = ?) OR (" +
                    "userid_from COLLATE NOCASE" + " = ? AND " +
                    "userid_to COLLATE NOCASE" + " = ?)";
            // Arguments follow placeholder order: owner to interlocutor first, then interlocutor
            // to owner.
            whereArgs = new String[]{ownerId, chatPage.interlocutorId, chatPage.interlocutorId, ownerId};
        }

        helper.getWritableDatabase().delete("chat_history", where, whereArgs);
    }

    @Override
    public void deleteAllChats(String ownerId) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return;
        }

        if (ownerId == null) {
            throw new IllegalArgumentException();
        }

        String where = "(userid_from COLLATE NOCASE = ? OR userid_to COLLATE NOCASE = ?)";
        String[] whereArgs = new String[]{ownerId, ownerId};
        helper.getWritableDatabase().delete("chat_history", where, whereArgs);
    }

    @Override
    public ArrayList getOpenedChats(String ownerId, int amount, boolean isMultiRecipient) {
        long openDate = System.currentTimeMillis();
        Set<String> completed = new HashSet<String>();
        ArrayList<ChatPage> openedChats = new ArrayList<ChatPage>();

        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return openedChats;
        }

        // Selects unread messages of the requested kind addressed to the owner; group messages are
        // grouped per chat_id and one-to-one messages per sender ignoring case, so each result row
        // is one conversation with its unread count.
        String where = ChatsHistory.Tables.ChatHistoryTable.FullColumnName.IS_READED + " = ? and "
                + ChatsHistory.Tables.ChatHistoryTable.FullColumnName.IS_MULTI_RECIPIENT + " = ? and "
                + ChatsHistory.Tables.ChatHistoryTable.FullColumnName.RECIPIENT_ID + " COLLATE NOCASE = ?";
        // Arguments follow placeholder order: unread flag 0, the group flag matching
        // isMultiRecipient, then the owner as recipient.
        String whereArgs[] = new String[]{ZERO, isMultiRecipient ? ONE : ZERO, ownerId};

        String groupByChat = isMultiRecipient ? ChatsHistory.Tables.ChatHistoryTable.FullColumnName.CHAT_ID
                : ChatsHistory.Tables.ChatHistoryTable.FullColumnName.SENDER_ID + " COLLATE NOCASE";
        String[] columns;
        String table;
        // Only group pages need a title, so only they join chat_pages; the LEFT OUTER JOIN keeps
        // chats that have no page row, whose title reads as NULL and becomes an empty string
        // below.
        if (isMultiRecipient) {
            columns = new String[]{ChatsHistory.Tables.ChatHistoryTable.FullColumnName.SENDER_ID,
                    ChatsHistory.Tables.ChatHistoryTable.FullColumnName.CHAT_ID, CHAT_HISTORY_COUNT,
                    ChatsHistory.Tables.ChatPageTable.FullColumnName.CHAT_TITLE};
            table = "chat_history LEFT OUTER JOIN chat_pages ON " +
                    ChatsHistory.Tables.ChatHistoryTable.FullColumnName.CHAT_ID + " = " + ChatsHistory.Tables.ChatPageTable.FullColumnName.CHAT_ID;
        } else {
            columns = new String[]{ChatsHistory.Tables.ChatHistoryTable.FullColumnName.SENDER_ID,
                    ChatsHistory.Tables.ChatHistoryTable.FullColumnName.CHAT_ID, CHAT_HISTORY_COUNT};
            table = "chat_history";
        }


        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(table, columns, where, whereArgs, groupByChat, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String senderJid = cursor.getString(0);
                    String chatId = cursor.getString(1);
                    int amountOfUnreaded = cursor.getInt(2);

                    String chatTitle = null;
                    if (isMultiRecipient) {
                       chatTitle = cursor.getString(3);
                    }
                    // The key matches the grouping, chat id for groups and sender id for
                    // one-to-one chats, so the second pass can tell when a stored page is already
                    // in the list.
                    String key = isMultiRecipient ? chatId : senderJid;
                    if (chatTitle == null) {
                        chatTitle = "";
                    }
                    ChatPage chatPage = new ChatPage(senderJid, chatId, openDate,
                            isMultiRecipient, amountOfUnreaded, chatTitle);
                    openedChats.add(chatPage);
                    completed.add(key);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        where = "page_opened = ? AND multi_recipient = ? AND page_owner_id COLLATE NOCASE = ?";
        whereArgs = new String[]{ONE, isMultiRecipient ? ONE : ZERO, ownerId};
        columns = new String[]{"page_interlocutor_id", "chat_id", "page_date_last_showing", "chat_title"};

        ArrayList<Pair<String, Long>> hasMessages = new ArrayList<Pair<String, Long>>();
        // The second pass asks only for the remaining slots: with amount 10 and 3 pages from
        // unread messages the limit is "7". Stored pages skipped as duplicates still count against
        // this limit.
        int top = amount - openedChats.size();
        String limit = String.valueOf(top);
        try {
            cursor = helper.getReadableDatabase().query("chat_pages", columns, where, whereArgs, null, null, "page_date_last_showing DESC", limit);
            if (cursor.moveToFirst()) {
                do {
                    String interlocutorJid = cursor.getString(0);
                    String chatId = cursor.getString(1);
                    long dateLastShowing = cursor.getLong(2);
                    String key = isMultiRecipient ? chatId : interlocutorJid;

                    String chatTitle = cursor.getString(3);

                    // A page already built from unread messages is not added twice; its stored
                    // last-showing time is set aside for the date merge below.
                    if(!completed.contains(key)) {
                        ChatPage chatPage = new ChatPage(interlocutorJid, chatId, dateLastShowing, isMultiRecipient, chatTitle);
                        openedChats.add(chatPage);
                        completed.add(key);
                    } else {
                        hasMessages.add(new Pair<String, Long>(key, dateLastShowing));
                    }

                } while(cursor.moveToNext());
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        // Pages from the first pass carry the time this method was called. A stored last-showing
        // time replaces it only when it is later, which is possible because openChat stores a time
        // ten seconds ahead. Matching is by the page key (chat id for group pages, interlocutor
        // id ignoring case otherwise), and only the first match is changed.
        for(Pair<String, Long> pair : hasMessages) {
            for(ChatPage chatPage : openedChats) {
                if((isMultiRecipient ? chatPage.chatId : chatPage.interlocutorId).equalsIgnoreCase(pair.first)) {
                    if(chatPage.getDate() < pair.second) {
                        chatPage.setDate(pair.second);
                    }
                    break;
                }
            }
        }
        return openedChats;
    }

    @Override
    public void saveOpenedChats(String ownerId, List openedChats) {
        // Persists pages for the owner: rows that exist get their last-showing time and are marked
        // opened, missing rows are inserted. The list must not be null and each element must be a
        // ChatPage with a chat id if it is a group page or an interlocutor id otherwise, or
        // IllegalArgumentException is thrown before any write. An empty list or an empty owner id
        // writes nothing.
        if(openedChats.size() == 0) {
            return;
        }

        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return;
        }

        if(TextUtils.isEmpty(ownerId)) {
            return;
        }

        List<ChatPage> openedChatsWithoutChatId = new ArrayList<ChatPage>();
        List<ChatPage> openedChatsWithChatId = new ArrayList<ChatPage>();
        for(Object object : openedChats) {
            ChatPage chatPage = (ChatPage)object;
            if(chatPage.isMultiRecipient) {
                if(TextUtils.isEmpty(chatPage.chatId)) {
                    throw new IllegalArgumentException("chat page = " + chatPage);
                }
                openedChatsWithChatId.add(chatPage);

            } else {
                if(TextUtils.isEmpty(chatPage.interlocutorId)) {
                    throw new IllegalArgumentException("chat page = " + chatPage);
                }
                openedChatsWithoutChatId.add(chatPage);
            }
        }

        // Both UPDATE statements are built before the transaction; an empty half of the split
        // yields INVALID and is skipped inside it.
        SimpleSqlQuery updateByInterlocutorIdQuery = getUpdateSingleRecipientSql(ownerId, openedChatsWithoutChatId);
        SimpleSqlQuery updateByChatIdQuery = getUpdateMultiRecipientSql(ownerId, openedChatsWithChatId);

        Set<String> existingPagesForInsert = new HashSet<String>();
        Set<String> existingMultiRecipientPagesForInsert = new HashSet<String>();
        // Collects the keys of every page the owner already has, opened or closed, so that only
        // pages with no row at all are inserted.
        getExistPageInfo(ownerId, helper, existingPagesForInsert, existingMultiRecipientPagesForInsert);

        List<ContentValues> pagesForInsert = new ArrayList<ContentValues>();
        for(int i = 0; i<openedChats.size();++i) {
            // A page is inserted when its key is absent from the matching set: interlocutor id for
            // one-to-one pages, chat id for group pages. Example: an existing one-to-one page b
            // and a list holding b and c insert only c, while b is covered by the UPDATE.
            if((!((ChatPage)openedChats.get(i)).isMultiRecipient && !existingPagesForInsert.contains(((ChatPage)openedChats.get(i)).interlocutorId)) || (((ChatPage)openedChats.get(i)).isMultiRecipient && !existingMultiRecipientPagesForInsert.contains(((ChatPage)openedChats.get(i)).chatId))){
                ContentValues cv = new ContentValues();
                cv.put("page_owner_id", ownerId);
                cv.put("page_interlocutor_id", ((ChatPage)openedChats.get(i)).interlocutorId);
                cv.put("chat_id", ((ChatPage)openedChats.get(i)).chatId);
                cv.put("multi_recipient", ((ChatPage)openedChats.get(i)).isMultiRecipient);
                cv.put("page_date_last_showing", ((ChatPage)openedChats.get(i)).getDate());
                cv.put("page_opened", true);
                pagesForInsert.add(cv);
            }
        }

        // The class-wide lock serialises this write block across instances, and the transaction
        // makes the updates and inserts land together: if any statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back.
        synchronized (ChatHistoryDatabaseManager.class) {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.beginTransaction();

            try {
                // update opened pages
                if (updateByInterlocutorIdQuery.isValid()) {
                    database.execSQL(updateByInterlocutorIdQuery.sql, updateByInterlocutorIdQuery.bindArgs);
                }

                if (updateByChatIdQuery.isValid()) {
                    database.execSQL(updateByChatIdQuery.sql, updateByChatIdQuery.bindArgs);
                }

                // CONFLICT_IGNORE skips a row that violates a table constraint instead of aborting
                // the whole transaction.
                for(ContentValues cv : pagesForInsert) {
                    // insert new chat pages
                    database.insertWithOnConflict("chat_pages", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public List closeEmptyChatPages(String ownerId, List chatPages) {
        // Closes the owner's opened pages among chatPages that have no stored messages and returns
        // the pages that do, in input order. An empty owner id returns an empty list and changes
        // nothing; a page missing its key makes getNotEmptyChatSets throw
        // IllegalArgumentException.
        List notEmptyPages = new ArrayList();

        if (TextUtils.isEmpty(ownerId)) {
            return notEmptyPages;
        }

        HashSet<String> notEmptyMultiRecipientChatIds = new HashSet<String>();
        HashSet<String> notEmptyChatList = new HashSet<String>();

        // Fills the two sets with the chat ids and interlocutor ids that occur in stored messages;
        // the owner's own id is removed from the interlocutor set there.
        getNotEmptyChatSets(ownerId, chatPages, notEmptyMultiRecipientChatIds, notEmptyChatList);

        ArrayList<String> emptyMultiRecipientChatIds = new ArrayList<String>();
        ArrayList<String> emptyChatInterlocutorIds = new ArrayList<String>();
        // chat history database
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return notEmptyPages;
        }

        // Each page lands on exactly one side: empty pages supply ids for the WHERE clause,
        // non-empty ones go into the returned list.
        for(Object o : chatPages) {
            ChatPage page = (ChatPage)o;
            if(page.isMultiRecipient) {
                if (!notEmptyMultiRecipientChatIds.contains(page.chatId))
                    emptyMultiRecipientChatIds.add(page.chatId);
                else
                    notEmptyPages.add(page);
            } else {
                if(!notEmptyChatList.contains(page.interlocutorId))
                    emptyChatInterlocutorIds.add(page.interlocutorId);
                else {
                    notEmptyPages.add(page);
                }
            }
        }

        List<String> argsList = new ArrayList<String>();
        StringBuilder where = new StringBuilder();
        boolean hasCondition = false;
        where.append("page_opened").append(" = ? AND ").append("page_owner_id").append(" COLLATE NOCASE").append(" = ?");
        argsList.add(ONE);
        argsList.add(ownerId);

        if(emptyMultiRecipientChatIds.size() > 0) {
            hasCondition = true;
            String[] emptyMultiRecipientChatIdsArr = emptyMultiRecipientChatIds.toArray(new String[emptyMultiRecipientChatIds.size()]);

            where.append(" AND (").append("chat_id").append(" IN(");
            where.append("?");
            argsList.add(emptyMultiRecipientChatIdsArr[0]);
            for(int i = 1; i < emptyMultiRecipientChatIdsArr.length; i++) {
                where.append(", ?");
                argsList.add(emptyMultiRecipientChatIdsArr[i]);
            }
            where.append(")");
            // Closes the parenthesis opened before chat_id when no one-to-one condition follows;
            // otherwise the one-to-one branch closes it after its own IN list.
            if(emptyChatInterlocutorIds.size() == 0) {
                where.append(")");
            }
        }

        if(emptyChatInterlocutorIds.size() > 0) {
            hasCondition = true;
            String[] emptyChatInterlocutorIdsArr = emptyChatInterlocutorIds.toArray(new String[emptyChatInterlocutorIds.size()]);

            // Joins with OR inside the open parenthesis when group ids came first, or with AND
            // straight after the owner test when there were none.
            if(emptyMultiRecipientChatIds.size() > 0) {
                where.append(" OR ");
            } else {
                where.append(" AND ");
            }
            where.append("page_interlocutor_id").append(" COLLATE NOCASE").append(" IN(");
            where.append("?");
            argsList.add(emptyChatInterlocutorIdsArr[0]);
            for(int i = 1; i < emptyChatInterlocutorIdsArr.length; i++) {
                where.append(", ?");
                argsList.add(emptyChatInterlocutorIdsArr[i]);
            }
            where.append(")");
            if(emptyMultiRecipientChatIds.size() > 0)
                where.append(")");
        }

        // No empty pages means nothing to close, so the update is skipped.
        if (!hasCondition) {
            return notEmptyPages;
        }

        String whereStatement = where.toString();
        String[] args = argsList.toArray(new String[argsList.size()]);

        // update database
        ContentValues cv = new ContentValues();
        cv.put("page_opened", false);

        // Only page_opened changes to 0; the rows stay, so a later openChat finds them and updates
        // instead of inserting.
        helper.getWritableDatabase().update("chat_pages", cv, whereStatement, args);
        return notEmptyPages;
    }

    /**
     * Finds which of the given pages have at least one stored message and adds their ids to the
     * two caller-owned sets. One grouped query covers all pages at once; each result row names one
     * conversation that has messages.
     */
    private void getNotEmptyChatSets(String ownerId, List chatPages, HashSet<String> notEmptyMultiRecipientChatIds, HashSet<String> notEmptyChatList) {
        if(chatPages.size() == 0) {
            return;
        }

        // chat history database
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return;
        }
        List<ChatPage> singleChatPage = new ArrayList<ChatPage>();
        List<ChatPage> multiChatPage = new ArrayList<ChatPage>();
        for(Object object : chatPages) {
            ChatPage page = (ChatPage)object;
            if(page.isMultiRecipient) {
                if(TextUtils.isEmpty(page.chatId)) {
                    throw new IllegalArgumentException("chat page = " + page);
                }
                multiChatPage.add(page);
            } else {
                if(TextUtils.isEmpty(page.interlocutorId)) {
                    throw new IllegalArgumentException("chat page = " + page);
                }
                singleChatPage.add(page);
            }
        }

        String[] columns = new String[] {
                "chat_id",
                "userid_to",
                "userid_from",
                "multi_recipient",
                COUNT_COLUMN
        };

        String where;
        String[] whereArgs;
        StringBuilder where2 = new StringBuilder();
        List<String> where2Args = new ArrayList<String>();
        // For one-to-one pages a, b and owner o the clause is (multi_recipient = ? AND
        // ((userid_from COLLATE NOCASE IN (?, ?) AND userid_to COLLATE NOCASE = ?) OR (userid_from
        // COLLATE NOCASE = ? AND userid_to COLLATE NOCASE IN (?, ?)))) with args [0, a, b, o, o,
        // a, b], matching messages in either direction.
        if(singleChatPage.size() > 0) {
            where2.append("(").append("multi_recipient").append(" = ? AND ((");
            where2Args.add(ZERO);

            where2.append("userid_from").append(" COLLATE NOCASE").append(" IN (?");
            where2Args.add(singleChatPage.get(0).interlocutorId);
            for(int i = 1; i<singleChatPage.size();++i) {
                where2.append(", ?");
                where2Args.add(singleChatPage.get(i).interlocutorId);
            }
            where2.append(")").append(" AND ").append("userid_to").append(" COLLATE NOCASE").append(" = ?");
            where2Args.add(ownerId);

            where2.append(") OR (").append("userid_from").append(" COLLATE NOCASE").append(" = ?").append(" AND ").append("userid_to").append(" COLLATE NOCASE").append(" IN (?");
            where2Args.add(ownerId);
            where2Args.add(singleChatPage.get(0).interlocutorId);
            for(int i = 1; i<singleChatPage.size();++i) {
                where2.append(", ?");
                where2Args.add(singleChatPage.get(i).interlocutorId);
            }
            where2.append("))))");
        }

        // Group pages add (multi_recipient = ? AND chat_id IN (...)) with args [1, chat ids in
        // list order], joined by OR when one-to-one conditions came first.
        if(multiChatPage.size() > 0) {
            if(where2.length() > 0) {
                where2.append(" OR ");
            }
            where2.append("(").append("multi_recipient").append(" = ? AND ");
            where2Args.add(ONE);

            where2.append("chat_id").append(" IN (?");
            where2Args.add(multiChatPage.get(0).chatId);
            for(int i = 1; i<multiChatPage.size();++i) {
                where2.append(", ?");
                where2Args.add(multiChatPage.get(i).chatId);
            }
            where2.append("))");
        }

        if (where2Args.size() == 0) {
            where = null;
            whereArgs = null;
        } else {
            where = where2.toString();
            whereArgs = where2Args.toArray(new String[where2Args.size()]);
        }
        // Grouping yields one row per distinct conversation and direction; the count column is not
        // read, only which ids appear.
        String groupBy = "multi_recipient,chat_id,userid_to COLLATE NOCASE,userid_from COLLATE NOCASE";
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("chat_history", columns, where, whereArgs, groupBy, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    boolean isMultiRecipient = cursor.getInt(3) == 1;
                    if(isMultiRecipient) {
                        String chatId = cursor.getString(0);
                        notEmptyMultiRecipientChatIds.add(chatId);
                    } else {
                        // Both sender and recipient are added because either one may be the
                        // interlocutor; the owner's id, added from every one-to-one row, is
                        // removed after the loop.
                        String interlocutorJid1 = cursor.getString(2);
                        String interlocutorJid2 = cursor.getString(1);
                        notEmptyChatList.add(interlocutorJid1);
                        notEmptyChatList.add(interlocutorJid2);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        notEmptyChatList.remove(ownerId);
    }

    /**
     * Adds to the two sets the interlocutor id of each one-to-one page and the chat id of each
     * group page owned by ownerId, whatever its page_opened value. The sets are only added to,
     * never cleared.
     */
    private void getExistPageInfo(String ownerId, ChatHistoryDatabaseOpenHelper helper, Set<String> pagesForInsert, Set<String> multiRecipientPagesForInsert) {
        String[] whereArgs = new String[] {
                ownerId
        };
        String[] columns = new String[] {
                "page_interlocutor_id",
                "chat_id",
                "multi_recipient"
        };
        // get all existing pages
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("chat_pages", columns,
                    "page_owner_id COLLATE NOCASE = ?",
                    whereArgs, null, null, "page_date_last_showing desc", null);
            if (cursor.moveToFirst()) {
                do {
                    String interlocutorJid = cursor.getString(0);
                    String chatId = cursor.getString(1);
                    boolean isMultiRecipient = cursor.getInt(2) == 1;
                    if(isMultiRecipient) {
                        multiRecipientPagesForInsert.add(chatId);
                    } else {
                        pagesForInsert.add(interlocutorJid);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds one UPDATE for the owner's group pages that sets each listed page's last-showing time
     * through a CASE on chat_id and marks it opened. Returns INVALID for an empty owner id or a
     * null or empty list.
     */
    private SimpleSqlQuery getUpdateMultiRecipientSql(String ownerId, List openedChats) {
        if(TextUtils.isEmpty(ownerId) || openedChats == null || openedChats.size() == 0) {
            return SimpleSqlQuery.INVALID;
        }
        List<String> args = new ArrayList<String>();

        StringBuilder sql = new StringBuilder();
        // For chats g1 at 100 and g2 at 200 and owner o the args are [g1, 100, g2, 200, g1, g2, 1,
        // 0, o, 1, g1, g2], in placeholder order: CASE pairs, the page_opened IN list, THEN and
        // ELSE values, owner, group flag, then the WHERE IN list.
        sql.append("UPDATE ").append("chat_pages").append(" SET ").append("page_date_last_showing").append(" = CASE ").append("chat_id").append(" ");
        for(Object chatPage : openedChats) {
            sql.append("WHEN ? THEN ? ");
            args.add(((ChatPage)chatPage).chatId);
            args.add(String.valueOf(((ChatPage)chatPage).getDate()));
        }
        sql.append("END, ").append("page_opened").append(" = CASE WHEN ").append("chat_id").append(" IN (?");
        args.add(((ChatPage)openedChats.get(0)).chatId);
        for(int i=1;i<openedChats.size();++i) {
            sql.append(", ?");
            args.add(((ChatPage)openedChats.get(i)).chatId);
        }
        // The WHERE keeps only rows whose chat id is in the same list the page_opened CASE tests,
        // so each updated row is set to opened.
        sql.append(") THEN ? ELSE ? END WHERE ").append("page_owner_id").append(" COLLATE NOCASE").append(" = ? AND ").append("multi_recipient").append(" = ? AND ");
        args.add(ONE);
        args.add(ZERO);

        args.add(ownerId);
        args.add(ONE);
        sql.append("chat_id").append(" IN (?");
        args.add(((ChatPage)openedChats.get(0)).chatId);
        for(int i=1;i<openedChats.size();++i) {
            sql.append(", ?");
            args.add(((ChatPage)openedChats.get(i)).chatId);
        }
        sql.append(")");
        return new SimpleSqlQuery(sql.toString(), args.toArray());
    }

    /**
     * Same statement shape as getUpdateMultiRecipientSql, but keyed by interlocutor id compared
     * without case and limited to one-to-one rows, multi_recipient 0.
     */
    private SimpleSqlQuery getUpdateSingleRecipientSql(String ownerId, List openedChats) {
        if(TextUtils.isEmpty(ownerId) || openedChats == null || openedChats.size() == 0) {
            return SimpleSqlQuery.INVALID;
        }
        List<String> args = new ArrayList<String>();

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append("chat_pages").append(" SET ").append("page_date_last_showing").append(" = CASE ").append("page_interlocutor_id").append(" COLLATE NOCASE").append(" ");
        for(Object chatPage : openedChats) {
            sql.append("WHEN ? THEN ? ");
            args.add(((ChatPage)chatPage).interlocutorId);
            // Dates go in as decimal strings because the argument list holds only strings before
            // it becomes the Object array for execSQL.
            args.add(String.valueOf(((ChatPage)chatPage).getDate()));
        }
        sql.append("END, ").append("page_opened").append(" = CASE WHEN ").append("page_interlocutor_id").append(" COLLATE NOCASE").append(" IN (?");
        args.add(((ChatPage)openedChats.get(0)).interlocutorId);
        for(int i=1;i<openedChats.size();++i) {
            sql.append(", ?");
            args.add(((ChatPage)openedChats.get(i)).interlocutorId);
        }
        sql.append(") THEN ? ELSE ? END WHERE ").append("page_owner_id").append(" COLLATE NOCASE").append(" = ? AND ").append("multi_recipient").append(" = ? AND ");
        args.add(ONE);
        args.add(ZERO);

        args.add(ownerId);
        args.add(ZERO);
        sql.append("page_interlocutor_id").append(" COLLATE NOCASE").append(" IN (?");
        args.add(((ChatPage)openedChats.get(0)).interlocutorId);
        for(int i=1;i<openedChats.size();++i) {
            sql.append(", ?");
            args.add(((ChatPage)openedChats.get(i)).interlocutorId);
        }
        sql.append(")");
        return new SimpleSqlQuery(sql.toString(), args.toArray());
    }

    @Override
    public void closeChat(String ownerId, ChatPage chatPage) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return;
        }

        if (ownerId == null) {
            throw new IllegalArgumentException();
        }
        if (chatPage == null) {
            throw new IllegalArgumentException();
        }

        String recipientIdOrChatId = chatPage.isMultiRecipient ? chatPage.chatId : chatPage.interlocutorId;
        String where = "page_owner_id COLLATE NOCASE = ?" + " AND " + (chatPage.isMultiRecipient ? "chat_id" : "page_interlocutor_id COLLATE NOCASE") + " = ?";
        String[] whereArgs = new String[]{ownerId, recipientIdOrChatId};

        ContentValues cv = new ContentValues();
        cv.put("page_opened", false);

        helper.getWritableDatabase().update("chat_pages", cv, where, whereArgs);
    }

    @Override
    public void closeAllChats(String ownerId) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return;
        }

        String where = "page_opened = ? AND page_owner_id COLLATE NOCASE = ?";
        String[] whereArgs = new String[]{ONE, ownerId};

        SQLiteDatabase database = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("page_opened", false);

        database.update("chat_pages", cv, where, whereArgs);
    }

    @Override
    public void openChat(String ownerId, String interlocutorId) {
        // Passes an empty chat id, which makes the four-argument form treat the page as
        // one-to-one.
        openChat(ownerId, interlocutorId, "", "");
    }

    @Override
    public void openChat(String ownerId, String interlocutorId, String chatId, String chatTitle) {
        // Opens the owner's page for a conversation, creating it when absent. A non-empty chatId
        // selects a group page keyed by chat id; otherwise the interlocutor id is the key. An
        // empty owner returns silently, a null id throws IllegalArgumentException, and both ids
        // empty throws IllegalStateException.
        if (TextUtils.isEmpty(ownerId)) {
            return;
        }

        if (interlocutorId == null || chatId == null) {
            throw new IllegalArgumentException();
        }
        if (TextUtils.isEmpty(interlocutorId) && TextUtils.isEmpty(chatId)) {
            throw new IllegalStateException();
        }

        boolean isMultiRecipient = !TextUtils.isEmpty(chatId);
        // Picks the page key: the chat id for group pages, else the interlocutor id.
        String recipientIdOrChatId = isMultiRecipient ? "" : interlocutorId;
        recipientIdOrChatId = isMultiRecipient ? chatId : recipientIdOrChatId;
        // get chat history database
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return;
        }
        // get chat page
        String where = "page_owner_id COLLATE NOCASE = ?" + " AND " + (isMultiRecipient ? "chat_id" : "page_interlocutor_id COLLATE NOCASE") + " = ?";
        String[] whereArgs = new String[]{ownerId, recipientIdOrChatId};

        // The count decides between update and insert; the read and the write are separate
        // statements, not one transaction.
        int pageCount = 0;
        // check chat_pages
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("chat_pages", COUNT_COLUMN_ARR, where, whereArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                pageCount = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Example: opened at time T, the page stores T+10000; a getOpenedChats call at T+3000
        // dates its unread pages T+3000, so the stored T+10000 replaces that date there.
        final long updateTime = System.currentTimeMillis() + 10000;

        boolean pageExists = pageCount > 0;
        if (pageExists) {
            // update chat_pages
            ContentValues cv = new ContentValues();
            cv.put("page_opened", true);
            cv.put("page_date_last_showing", updateTime);

            String where2 = "page_owner_id COLLATE NOCASE = ?" + " AND " + (isMultiRecipient ? "chat_id" : "page_interlocutor_id COLLATE NOCASE") + " = ?";
            String[] whereArgs2 = new String[]{ownerId, recipientIdOrChatId};
            helper.getWritableDatabase().update("chat_pages", cv, where2, whereArgs2);
        } else {
            // insert chat_pages
            ContentValues cv = new ContentValues();
            cv.put("page_owner_id", ownerId);
            // For group pages this line and the next both write chat_id with the same value and no
            // interlocutor id is stored; for one-to-one pages chat_id is stored as the empty
            // string.
            cv.put(isMultiRecipient ? "chat_id" : "page_interlocutor_id", recipientIdOrChatId);
            cv.put("chat_id", chatId);
            // A title is written only for group pages and only when non-empty, so the column
            // otherwise keeps its table default.
            if (isMultiRecipient && !TextUtils.isEmpty(chatTitle)) {
                cv.put("chat_title", chatTitle);
            }
            cv.put("multi_recipient", isMultiRecipient);
            cv.put("page_date_last_showing", updateTime);
            cv.put("page_opened", true);

            helper.getWritableDatabase().insertWithOnConflict("chat_pages", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    @Override
    public ArrayList getNotifyMessages(String ownerId, NotifyVisibilityType notifyVisibilityType) {
        ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();

        if (TextUtils.isEmpty(ownerId)) {
            return messageList;
        }

        // chat history database
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return messageList;
        }

        String where1 = "multi_recipient = ? AND notify_type = ? AND userid_to COLLATE NOCASE = ?";
        String[] whereArgs1 = new String[]{ZERO, String.valueOf(notifyVisibilityType.toInt()), ownerId};

        Cursor cursor = null;
        String[] columns = new String[]{"userid_from", "chat_id", "message", "date_message"};
        try {
            cursor = helper.getReadableDatabase().query("chat_history", columns, where1, whereArgs1, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String interlocutorId = cursor.getString(0);
                    String chatId = cursor.getString(1);
                    String message = cursor.getString(2);
                    long date = cursor.getLong(3);

                    ChatMessage chatMessage = new ChatMessage(interlocutorId, chatId, message, date, 1, false);
                    messageList.add(chatMessage);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    @Override
    public ArrayList getGroupNotifyMessages(String ownerId, NotifyVisibilityType notifyVisibilityType) {
        ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();

        if (TextUtils.isEmpty(ownerId)) {
            return messageList;
        }

        // chat history database
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return messageList;
        }

        String where1 = "multi_recipient = ? AND notify_type = ? AND chat_id = ?";
        String[] whereArgs1 = new String[]{ONE, String.valueOf(notifyVisibilityType.toInt()), ownerId};

        Cursor cursor = null;
        String[] columns = new String[]{"userid_from", "chat_id", "message", "date_message"};
        try {
            cursor = helper.getReadableDatabase().query("chat_history", columns, where1, whereArgs1, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String interlocutorId = cursor.getString(0);
                    String chatId = cursor.getString(1);
                    String message = cursor.getString(2);
                    long date = cursor.getLong(3);

                    ChatMessage chatMessage = new ChatMessage(interlocutorId, chatId, message, date, 1, true);
                    messageList.add(chatMessage);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    @Override
    public int getUnreadPeerMsgsCount(String ownerId, String senderId) {
        if (ownerId == null || ownerId.length() == 0) {
            return 0;
        }
        if (senderId == null || senderId.length() == 0) {
            return 0;
        }

        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return 0;
        }

        int cnt = 0;
        String[] whereArgs = new String[]{ZERO, ZERO, ownerId, senderId};
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("chat_history", COUNT_COLUMN_ARR, "already_read = ? and multi_recipient = ?" + " and " + "userid_to COLLATE NOCASE = ?" + " and " + "userid_from COLLATE NOCASE = ?", whereArgs, "userid_from COLLATE NOCASE", null, null);
            if (cursor.moveToFirst()) {
                cnt = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cnt;
    }

    @Override
    public ArrayList getUnreadPeers(String ownerId, boolean uniquePeers) {
        ArrayList peers = new ArrayList();

        if (ownerId == null || ownerId.length() == 0) {
            return peers;
        }

        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return peers;
        }
        String[] columns = new String[]{"userid_from", "message", CHAT_HISTORY_MESSAGE_MAX_DATE, COUNT_COLUMN};
        String[] whereArgs = new String[]{ZERO, ZERO, ownerId};
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("chat_history", columns, "already_read = ? and multi_recipient = ?" + " and " + "userid_to COLLATE NOCASE = ?", whereArgs, "userid_from COLLATE NOCASE", null, null);
            if (cursor.moveToFirst()) {
                do {
                    String senderJid = cursor.getString(0);
                    if(uniquePeers) {
                        peers.add(senderJid);
                    } else {
                        // one entry per unread message
                        int count = cursor.getInt(3);
                        for(int i = 0; i<count;++i) {
                            peers.add(senderJid);
                        }
                    }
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
    public ArrayList getBuzzPeers(String ownerId) {
        ArrayList peers = new ArrayList();

        if (ownerId == null || ownerId.length() == 0) {
            return peers;
        }

        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return peers;
        }

        String[] columns = new String[]{"userid_from"};
        String[] whereArgs = new String[]{ZERO, ZERO, ownerId, ONE};
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("chat_history", columns, "already_read = ? and multi_recipient = ?" + " and " + "userid_to COLLATE NOCASE = ?" + " and " + "buzzed = ?", whereArgs, "userid_from COLLATE NOCASE", null, "date_message ASC");
            if (cursor.moveToFirst()) {
                do {
                    String senderJid = cursor.getString(0);
                    peers.add(senderJid);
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
    public ArrayList getNotSendMessages(String ownerId) {
        ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();

        if (ownerId == null || ownerId.length() == 0) {
            return messageList;
        }

        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return messageList;
        }
        String[] columns = new String[]{"userid_to", "chat_id", "date_message", "message", "already_read"};
        String[] whereArgs = new String[]{ZERO, ONE, ZERO, ownerId};
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("chat_history", columns, "sent = ? and outgoing = ?" + " and " + "multi_recipient = ?" + " and " + "userid_from COLLATE NOCASE = ?", whereArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String recipientJid = cursor.getString(0);
                    String chatId = cursor.getString(1);
                    long millis = cursor.getLong(2);
                    String message = cursor.getString(3);
                    ChatMessage chatMessage = new ChatMessage(recipientJid, chatId, message, millis, 1, false);
                    messageList.add(chatMessage);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    @Override
    public void markMessagesAsSend(String ownerId) {
        // chat history database
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return;
        }

        String where = "userid_from COLLATE NOCASE = ?";
        String[] whereArgs = new String[]{ownerId};

        ContentValues cv = new ContentValues();
        cv.put("sent", true);

        helper.getWritableDatabase().update("chat_history", cv, where, whereArgs);
    }

    /**
     * Treats a null list and a zero-size list alike as empty.
     */
    private boolean isListEmpty(List list) {
        if (list == null) {
            return true;
        }
        if (list.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the latest one-to-one message for each listed interlocutor, whichever direction it
     * went. Two grouped queries find the newest incoming message per sender and the newest
     * outgoing message per recipient, and the merge below keeps the later of the two. Elements of
     * the list must be Strings.
     */
    private ArrayList<ChatMessage> getSingleRecipientMessages(String ownerId, List singleChatsInterlocutors) {
        ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
        if (isListEmpty(singleChatsInterlocutors)) {
            return messageList;
        }

        // chat history database
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return messageList;
        }

        String interlocutor = "userid_to COLLATE NOCASE";
        String sender = "userid_from COLLATE NOCASE";
        StringBuilder builder = new StringBuilder();
        // Example for ids a, b, c: inClause is " IN (?, ?, ?)" and args are [0, owner, a, b, c]. Both
        // WHERE strings place their placeholders in this same order, so one array serves both
        // queries.
        String[] whereArgs = new String[2 + singleChatsInterlocutors.size()];
        int index = 0;
        whereArgs[index++] = ZERO;
        whereArgs[index++] = ownerId;
        builder.append(" IN (");

        // The last id is appended after the loop along with the closing parenthesis, so a
        // one-element list gives " IN (?)"; isListEmpty has already ruled out zero elements.
        int length = singleChatsInterlocutors.size() - 1;
        for (int i = 0; i < length; i++) {
            builder.append("?, ");
            whereArgs[index++] = (String) singleChatsInterlocutors.get(i);
        }
        builder.append("?)");
        whereArgs[index++] = (String) singleChatsInterlocutors.get(length);
        String inClause = builder.toString();
        String where = "multi_recipient = ? AND " + interlocutor + " = ? AND " + sender + inClause;
        StringBuilder sb = new StringBuilder();
        sb.append("multi_recipient").append(" = ? AND ");
        sb.append(sender).append(" = ? AND ");
        sb.append(interlocutor).append(inClause);
        String where2 = sb.toString();

        // Through max(date_message), message and chat_id in each group come from its newest row;
        // the first query names the sender and the second the recipient, so both lists put the
        // interlocutor first.
        String[] columns = new String[]{"userid_from COLLATE NOCASE", "chat_id", "message", CHAT_HISTORY_MESSAGE_MAX_DATE};
        String[] columns2 = new String[]{"userid_to", "chat_id", "message", CHAT_HISTORY_MESSAGE_MAX_DATE};
        Cursor cursor = null;
        ArrayList<ChatMessage> incomingMessages = new ArrayList<ChatMessage>();
        try {
            cursor = helper.getReadableDatabase().query("chat_history", columns, where, whereArgs, "userid_from COLLATE NOCASE", null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String interlocutorId = cursor.getString(0);
                    String chatId = cursor.getString(1);
                    String message = cursor.getString(2);
                    long date = cursor.getLong(3);

                    ChatMessage chatMessage = new ChatMessage(interlocutorId, chatId, message, date, 0, false);
                    incomingMessages.add(chatMessage);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
               cursor.close();
            }
        }


        ArrayList<ChatMessage> outgoingMessages = new ArrayList<ChatMessage>();
        try {
            // The cursor variable is reused here; the first cursor was already closed in its
            // finally block.
            cursor = helper.getReadableDatabase().query("chat_history", columns2, where2, whereArgs, "userid_to COLLATE NOCASE", null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String interlocutorId = cursor.getString(0);
                    String chatId = cursor.getString(1);
                    String message = cursor.getString(2);
                    long date = cursor.getLong(3);

                    ChatMessage chatMessage = new ChatMessage(interlocutorId, chatId, message, date, 0, false);
                    outgoingMessages.add(chatMessage);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ArrayList<ChatMessage> allMessages = new ArrayList<ChatMessage>();
        allMessages.addAll(incomingMessages);

        // keep the latest message per interlocutor
        for(ChatMessage chatMessage : outgoingMessages) {
            // Example: incoming from a at 100 and outgoing to A at 150 match ignoring case, so the
            // outgoing message replaces the incoming one; an outgoing message to d with no
            // incoming entry is appended. On equal dates the incoming message stays.
            boolean add = true;
            for(int i = 0; i<allMessages.size();++i) {
               if(allMessages.get(i).interlocutor.equalsIgnoreCase(chatMessage.interlocutor)) {
                   if(allMessages.get(i).date<chatMessage.date) {
                       allMessages.set(i, chatMessage);
                   }
                   add = false;
                   break;
               }
            }
            if(add) {
                allMessages.add(chatMessage);
            }
        }

        return allMessages;
    }

    /**
     * Returns the latest message of each listed group chat that the owner sent or received.
     * Grouping by chat_id with max(date_message) takes the other columns from that newest row, so
     * its outgoing flag decides whether the recipient or the sender is named as interlocutor.
     */
    private ArrayList<ChatMessage> getMultiRecipientMessages(String ownerId, List<String> multiRecipientChatIds) {
        ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
        if (isListEmpty(multiRecipientChatIds)) {
            return messageList;
        }

        // chat history database
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return messageList;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append("userid_to").append(" COLLATE NOCASE").append(" = ? OR ");
        builder.append("userid_from").append(" COLLATE NOCASE").append(" = ?) AND ");
        builder.append("chat_id").append( " IN (");
        int index = 0;
        // Arguments: the owner twice for the OR, then the chat ids in list order; chats x and y
        // give [o, o, x, y] for (userid_to COLLATE NOCASE = ? OR userid_from COLLATE NOCASE = ?)
        // AND chat_id IN (?, ?).
        String[] whereArgs = new String[2 + multiRecipientChatIds.size()];
        whereArgs[index++] = ownerId;
        whereArgs[index++] = ownerId;

        int length = multiRecipientChatIds.size() - 1;
        for(int i=0; i<length;++i) {
            builder.append("?, ");
            whereArgs[index++] = multiRecipientChatIds.get(i);
        }
        builder.append("?)");
        whereArgs[index++] = multiRecipientChatIds.get(length);
        String where = builder.toString();

        String[] columns = new String[]{"userid_to", "userid_from", "chat_id", "outgoing", "message", CHAT_HISTORY_MESSAGE_MAX_DATE};

        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("chat_history", columns, where, whereArgs, "chat_id", null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String recipientJid = cursor.getString(0);
                    String senderJid = cursor.getString(1);
                    String chatId = cursor.getString(2);
                    boolean outgoing = cursor.getInt(3) != 0;
                    String message = cursor.getString(4);
                    long date = cursor.getLong(5);
                    String interlocutorId = outgoing ? recipientJid : senderJid;

                    // The group flag is true only when the row has a non-empty chat id.
                    ChatMessage chatMessage = new ChatMessage(interlocutorId, chatId, message, date, 0, TextUtils.isEmpty(chatId) ? false : true);
                    messageList.add(chatMessage);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    @Override
    public ArrayList getMessages(String ownerId, List singleChatInterlocutorIds, List multiRecipientChatIds) {
        ArrayList<ChatMessage> singleRecipientMessages = getSingleRecipientMessages(ownerId, singleChatInterlocutorIds);
        ArrayList<ChatMessage> multiRecipientMessages = getMultiRecipientMessages(ownerId, multiRecipientChatIds);

        singleRecipientMessages.addAll(multiRecipientMessages);
        return singleRecipientMessages;
    }

    @Override
    public void multipleAddMsgTest(int count, String senderJid, String receiverJid, String msg, long date, boolean notify) {
        ChatHistoryDatabaseOpenHelper helper = getChatDbHelper();
        if (helper == null) {
            return;
        }

        if (senderJid == null || senderJid.length() <= 0) {
            return;
        }
        if (receiverJid == null || receiverJid.length() <= 0) {
            return;
        }

        long timeStamp = System.currentTimeMillis();
        int notifyVisibility = !notify ? NotifyVisibilityType.NONE.toInt() : NotifyVisibilityType.APP_AND_STATUS_BAR.toInt();

        ContentValues cv = new ContentValues();
        cv.put("userid_from", senderJid);
        cv.put("userid_to", receiverJid);
        cv.put("message", msg);
        cv.put("date_message", timeStamp);
        cv.put("already_read", !notify);
        cv.put("notify_type", notifyVisibility);
        cv.put("sent", true);
        cv.put("outgoing", true);

        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        try {
            int i = 0;
            while (i < count) {
                database.insert("chat_history", null, cv);
                if (i % 1000 == 0) {

                }
                i++;
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
