package com.vc.data.db;

/**
 * A SQL statement with its bind arguments, in placeholder order.
 */
public class SimpleSqlQuery {
    /**
     * Stands for "no statement": isValid() is false.
     */
    public static final SimpleSqlQuery INVALID = new SimpleSqlQuery(null, null);

    public final String sql;
    public final Object[] bindArgs;

    public SimpleSqlQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public boolean isValid() {
        return sql != null && sql.length() > 0;
    }
}
