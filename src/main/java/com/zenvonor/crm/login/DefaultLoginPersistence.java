package com.zenvonor.crm.login;

import android.content.Context;
import android.database.Cursor;

import app.common.Response;
import app.db.Database;
import app.db.DatabaseProvider;
import app.login.facade.LocalStore;
import app.util.Logger;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the logged-in user (USER_DETAILS) and the custom-field definitions (CUSTOM_FIELDS) in the
 * application database, one data row per userID.
 */
public class DefaultLoginPersistence implements LocalStore {

    private static final String TAG = DefaultLoginPersistence.class.getName();

    private static LocalStore instance;
    private Database database;

    /**
     * Synchronized so that concurrent first calls share one instance; the first caller's context
     * builds it.
     */
    public synchronized static LocalStore getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultLoginPersistence(context);
        }
        return instance;
    }

    private DefaultLoginPersistence(Context context) {
        database = DatabaseProvider.getInstance(context);
    }

    @Override
    public Response execute(String sql) {
        // A failure never throws: it comes back as a failed Response carrying the exception's
        // message.
        try {
            database.execute(sql);
            return new Response(true, "", null);
        } catch (Exception e) {
            Logger.error(TAG, "execute() " + e.getMessage());
            return new Response(false, e.getMessage(), null);
        }
    }

    @Override
    public Response storeValue(String tableName, String recordId, String value) {
        try {
            // Each call adds a row and replaces none, so a second store for the same userID leaves
            // two rows.
            database.execute("INSERT INTO " + tableName + " ( userID , data ) VALUES ( ? , ? )", new Object[] { recordId, value });
            return new Response(true, "", null);
        } catch (Exception e) {
            Logger.error(TAG, "storeValue() " + e.getMessage());
            return new Response(false, e.getMessage(), null);
        }
    }

    /**
     * The data of the table's first row; a failure when the table has no row.
     */
    @Override
    public Response readValue(String tableName) {
        // The query has no order or filter, so with several rows, which one comes first is up to
        // SQLite.
        return read("SELECT data FROM " + tableName, null);
    }

    /**
     * The custom-field definitions stored under the key, column to caption in the server's order;
     * empty when none are stored.
     */
    @Override
    public Map<String, String> readMap(String key) {
        // Insertion order is kept, so entries come out in the order the JSON keys are iterated.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Response response = read("SELECT data FROM CUSTOM_FIELDS WHERE userID = ?", new String[] { key });
        try {
            if (response.isSuccess()) {
                // A missing row leaves the map empty. A bad entry ends the loop, and the entries
                // read before it stay.
                JSONObject definitions = new JSONObject((String) response.getData());
                for (Iterator<String> keys = definitions.keys(); keys.hasNext(); ) {
                    String column = keys.next();
                    fields.put(column, definitions.getString(column));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "readMap() " + e.getMessage());
        }
        return fields;
    }

    /**
     * Nothing reads the server URL back: the stored user details carry the URLs in use.
     */
    @Override
    public void setServerUrl(String url) {
    }

    private Response read(String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = database.query(sql, args);
            // Only the first row's first column is read; any further rows are ignored.
            if (cursor.moveToFirst()) {
                return new Response(true, "", cursor.getString(0));
            }
            // The caller sees "No Data Found!" as the message of an empty result.
            return new Response(false, "No Data Found!", null);
        } catch (Exception e) {
            Logger.error(TAG, "read() " + e.getMessage());
            return new Response(false, e.getMessage(), null);
        } finally {
            // The cursor is closed on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
