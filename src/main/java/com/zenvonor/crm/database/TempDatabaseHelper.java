/*
 * Opens a SQLite database named "TEMP_MOBICULE_DB" at schema version 2 and exposes it through the
 * Database interface as raw query and execute calls. onCreate and onUpgrade are empty, so tables
 * exist only if SQL sent through execute creates them. Every call fetches the writable database
 * again and stores it in the shared field.
 */
package com.zenvonor.crm.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.Database;
import app.util.Logger;

public class TempDatabaseHelper extends SQLiteOpenHelper implements Database {

    private static final String TAG = TempDatabaseHelper.class.getName();
    private SQLiteDatabase database;

    public TempDatabaseHelper(Context context) {
        super(
                context,
                "TEMP_MOBICULE_DB",
                null,
                2
        );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion,
                          int newVersion) {
    }

    @Override
    public Cursor query(String sqlQuery, String[] strings) {
        Logger.log(TAG, "newRawQuery() sqlQuery:" + sqlQuery);

        database = getWritableDatabase();
        // The returned cursor is still open, so the caller has to close it.
        return database.rawQuery(sqlQuery, strings);
    }

    @Override
    public void execute(String sqlQuery) {
        Logger.log(TAG, "execSQL() sqlQuery:" + sqlQuery);

        database = getWritableDatabase();
        database.execSQL(sqlQuery);
    }

    @Override
    public void execute(String sqlQuery, Object[] bindArgs) {
        // Unlike the other two calls, this overload logs nothing; bindArgs fill the '?'
        // placeholders in order.
        database = getWritableDatabase();
        database.execSQL(sqlQuery, bindArgs);
    }
}
