package app.db;

import android.database.Cursor;

/**
 * One SQLite database: queries return a cursor the caller closes; SQL errors pass out unchecked.
 */
public interface Database {

    /**
     * selectionArgs fill the ? placeholders of sql in order, and may be null when there are none.
     */
    Cursor query(String sql, String[] selectionArgs);

    void execute(String sql);

    /**
     * bindArgs fill the ? placeholders of sql in order.
     */
    void execute(String sql, Object[] bindArgs);
}
