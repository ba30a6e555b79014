/*
 * Runs SQL against a local database for SqlExecutor callers, through one shared instance. The
 * constructor picks the database once: the DatabaseProvider one when AppSettings.enabled is set,
 * otherwise a TempDatabaseHelper. The three interface methods log the statement and then delegate:
 * execute goes straight to the store, and the two queries go to private helpers that read the
 * "data" column. Failures are printed and sent to Crashlytics rather than thrown, so callers see
 * null, a partial list or nothing at all.
 */
package com.zenvonor.crm.cache;

import android.content.Context;
import android.database.Cursor;

import app.db.Database;
import app.db.DatabaseProvider;
import app.util.Logger;
import app.history.api.SqlExecutor;
import app.config.AppSettings;
import com.crashlytics.android.Crashlytics;
import com.zenvonor.crm.database.TempDatabaseHelper;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HistoryStore implements SqlExecutor {
    private static final String logTag;
    private Database store;
    private static SqlExecutor instance;

    static {
        logTag = "com.zenvonor.crm.b.a.a";
    }

    /**
     * The flag is read only here, so changing it later does not move an existing instance to the
     * other database.
     */
    private HistoryStore(final Context context) {
        if (AppSettings.enabled)
            store = DatabaseProvider.getInstance(context);
        else
            store = new TempDatabaseHelper(context);
    }

    /**
     * Only the first caller's context is used, and later calls get the same instance whatever
     * context they pass. The synchronized modifier keeps two threads from each building one.
     */
    public static synchronized SqlExecutor getInstance(final Context context) {
        if(instance == null)
            instance = new HistoryStore(context);

        return instance;
    }

    /**
     * Returns null when the query gives no cursor or fails before the list is made, and an empty
     * list when no row has non-empty data. Each data value is parsed and serialized again, so a
     * malformed row throws and the list built up to that point is returned.
     */
    private List<String> queryHistoryItems(final String sqlQuery) {
        List<String> historyItems = null;
        Cursor cursor = null;

        try {
            cursor = store.query(sqlQuery, null);

            if (cursor != null) {
                historyItems = new ArrayList<>();

                while (cursor.moveToNext()) {
                    String historyData = cursor.getString(cursor.getColumnIndex("data"));

                    if ((historyData != null) && !historyData.equals(""))
                        historyItems.add(new JSONObject(historyData).toString());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return historyItems;
    }

    /**
     * Reads only the first row and adds its id column to the JSON as a string: for id 7 and data
     * {"a":1} the result is {"a":1,"id":"7"}. Null or empty data gives null even when a row
     * exists.
     */
    private String queryFirstItem(final String sqlQuery) {
        String historyItemData = null;
        Cursor cursor = null;

        try {
            cursor = store.query(sqlQuery, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                int historyItemId = cursor.getInt(cursor.getColumnIndex("id"));

                String rawData = cursor.getString(cursor.getColumnIndex("data"));

                if ((rawData != null) && !rawData.equals("")) {
                    JSONObject historyItemInfo = new JSONObject(rawData);

                    historyItemInfo.put("id", historyItemId + "");

                    historyItemData = historyItemInfo.toString();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return historyItemData;
    }

    @Override
    public void execute(final String sqlQuery) {
        Logger.log(logTag, "executeQuery() sqlQuery: " + sqlQuery);

        // Errors are swallowed here, so the caller cannot tell a failed statement from a
        // successful one.
        try {
            store.execute(sqlQuery);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @Override
    public String queryValue(final String sqlQuery) {
        Logger.log(logTag, "fetchData() sqlQuery: " + sqlQuery);

        return queryFirstItem(sqlQuery);
    }

    @Override
    public List<String> queryList(final String sqlQuery) {
        Logger.log(logTag, "getAllHistoryItems() sqlQuery: " + sqlQuery);

        return queryHistoryItems(sqlQuery);
    }
}
