/*
 * Holds the table and column names of the chat history database as string constants, grouped in
 * nested classes by table.
 */
package com.vc.data.metadata.databases;

/**
 * Names in the chat history database. FullColumnName values are table-qualified, for queries that
 * join chat_history with chat_pages.
 */
public class ChatsHistory {

    public static class Tables {

        public static class ChatHistoryTable {

            public static class FullColumnName {
                public static final String _ID = "chat_history._id";
                public static final String SENDER_ID = "chat_history.userid_from";
                public static final String RECIPIENT_ID = "chat_history.userid_to";
                public static final String IS_READED = "chat_history.already_read";
                public static final String IS_MULTI_RECIPIENT = "chat_history.multi_recipient";
                /**
                 * Both tables have a chat_id column, so a query over both must use these qualified
                 * names; a bare chat_id would be ambiguous there.
                 */
                public static final String CHAT_ID = "chat_history.chat_id";
            }
        }

        public static class ChatPageTable {

            public static class FullColumnName {
                public static final String CHAT_ID = "chat_pages.chat_id";
                public static final String CHAT_TITLE = "chat_pages.chat_title";
            }
        }
    }
}
