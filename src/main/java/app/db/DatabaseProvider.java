/*
 * Keeps a single SQLiteOpenHelper for the process, named CRM_DB at version 1, and runs every query
 * and statement on its writable database.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hands out the one application database of the process; its tables are created by
 * DefaultApplicationFacade at every start.
 */
public class DatabaseProvider extends SQLiteOpenHelper implements Database {

    private static DatabaseProvider instance;

    private DatabaseProvider(Context context) {
        super(context, "CRM_DB", null, 1);
    }

    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so this long-lived instance does not hold on to the
            // screen that asked for it first.
            instance = new DatabaseProvider(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Cursor query(String sql, String[] selectionArgs) {
        // getWritableDatabase opens the file on first use and returns the same open database
        // afterwards, so later calls only reuse it.
        return getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    @Override
    public void execute(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    @Override
    public void execute(String sql, Object[] bindArgs) {
        getWritableDatabase().execSQL(sql, bindArgs);
    }
}
