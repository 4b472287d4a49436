package com.vc.utils.db;

public class QueryBuilder {

    /**
     * "column IN (?,?,...)" with count placeholders; the values are bound as selection arguments.
     */
    public static String createInStatement(String column, int count) {
        StringBuilder statement = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                statement.append(',');
            }
            statement.append('?');
        }
        return statement.append(')').toString();
    }
}
