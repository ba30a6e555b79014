/*
 * Keeps sync state for a process-wide singleton in two stores: a Database chosen once at
 * construction, and shared preferences. Sync settings are read from the default preferences;
 * saveSyncSettings stores them as one formatted string and matchesLastSyncSettings compares a
 * settings object's string against it. getCachedValue and getUserDetail read the "data" column of
 * the first row of a query, and the last sync date is kept both in the "LastSyncDate" preferences
 * file, where setLatestUpdateDate holds the later of two dates, and in TBL_SYNC_DETAILS.
 * Per-entity boolean flags live in the "EntityRecords" preferences file.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.calendar.impl.CalendarEventRecord;
import app.calendar.sync.ContactSettings;
import app.config.AppSettings;
import app.contact.facade.ActivityEntity;
import app.contact.facade.ContactImpl;
import app.contact.facade.NoteEntity;
import app.contact.facade.OpportunityEntity;
import app.crm.opportunity.OpportunityImpl;
import app.crm.opportunity.OpportunityNoteRecord;
import app.db.Database;
import app.db.DatabaseProvider;
import app.sync.contract.SyncSettings;
import app.sync.contract.PreferenceStore;
import app.util.Logger;

import com.crashlytics.android.Crashlytics;
import com.zenvonor.crm.R;
import com.zenvonor.crm.database.TempDatabaseHelper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncStorage implements PreferenceStore {

    private static final String TAG = "b.c.a.d.b";
    private Context context;
    private static PreferenceStore instance;
    private Database database;

    /**
     * The database is picked once from AppSettings.enabled; changing that flag later does not
     * affect the existing instance.
     */
    private SyncStorage(Context context) {
        this.context = context;
        if (AppSettings.enabled)
            database = DatabaseProvider.getInstance(context);
        else
            database = new TempDatabaseHelper(context);
    }

    /**
     * Synchronized so only one instance is made; contexts passed on later calls are ignored.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null)
            instance = new SyncStorage(context);
        return instance;
    }

    @Override
    public String getLastSyncSettings() {
        // Null until saveSyncSettings has run once.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lastSyncSettings", null);
    }

    @Override
    public void executeQuery(String query) {
        Logger.log(TAG, "executeQuery()" + " query:" + query);
        // The string goes to database.execute as given, so it must be complete SQL.
        database.execute(query);
    }

    @Override
    public boolean matchesLastSyncSettings(SyncSettings cs) {
        // Must use the same format string as saveSyncSettings, or the stored settings never
        // compare equal. The argument order here is opportunity, contacts, calendar range, sync
        // type, as in that format, so check both sides before changing either.
        String s = String.format("Oppo[%s] Contacts[%s] CalRange[%s] SyncType [%s]", cs.getOpportunitySetting(), cs.getContactSetting(), cs.getCalendarRange(), cs.getSyncType());
        String lastSyncSettings = getLastSyncSettings();
        // With nothing saved yet the result is false, so a first sync never counts as matching.
        return lastSyncSettings != null && lastSyncSettings.equals(s);
    }


    /**
     * The argument is run as the query itself, so it must be complete SQL; the branch, and so the
     * model type, is chosen from the table name inside it, tested in the order below. Only the
     * first row's "data" column is read, and a missing "data" column or invalid JSON ends in the
     * catch, so the method returns null.
     */
    @Override
    public Object getCachedValue(String entity) {
        Object item = null;
        try {
            // TBL_CONTACT and TBL_OPPORTUNITY are matched as whole names, so the tables whose
            // names start with them (such as "TBL_CONTACT_NOTES") reach their own branches.
            if (entity.matches("(?s).*\\bTBL_CONTACT\\b.*")) {
                // The contains tests match any query that holds the text, so a query naming
                // several tables takes the first branch that fits; for example a join of
                // TBL_CONTACT_NOTES and TBL_CALENDAR yields a NoteEntity.
                Cursor cursor = database.query(entity, null);
                // On an empty result moveToFirst returns false and the count check returns null
                // before any column is read.
                cursor.moveToFirst();
                if (cursor.getCount() <= 0)
                    return item;

                ContactImpl contactModel = new ContactImpl();
                contactModel.setRecord(new JSONObject(
                        cursor.getString(cursor.getColumnIndex("data"))));
                item = contactModel;
            } else if (entity.contains("TBL_CONTACT_NOTES")) {
                Cursor cursor = database.query(entity, null);
                cursor.moveToFirst();
                if (cursor.getCount() <= 0)
                    return item;

                final NoteEntity note = new NoteEntity();
                note.setRecord(new JSONObject(
                        cursor.getString(cursor.getColumnIndex("data"))));
                item =note;
            } else if (entity.contains("TBL_CONTACT_OPPORTUNITIES")) {
                Cursor cursor = database.query(entity, null);
                cursor.moveToFirst();
                if (cursor.getCount() <= 0)
                    return item;

                OpportunityEntity opportunityEntity = new OpportunityEntity();
                opportunityEntity.setRecord(new JSONObject(
                          cursor.getString(cursor.getColumnIndex("data"))));
                item = opportunityEntity;
            } else if (entity.contains("TBL_CONTACT_TIME_LINE_COMMUNICATION")) {
                Cursor cursor = database.query(entity, null);
                cursor.moveToFirst();
                if (cursor.getCount() <= 0)
                    return item;

                final ActivityEntity activityModel = new ActivityEntity();
                activityModel.setRecord(new JSONObject(
                        cursor.getString(cursor.getColumnIndex("data"))));
                item=activityModel;
            } else if (entity.matches("(?s).*\\bTBL_OPPORTUNITY\\b.*")) {
                Cursor cursor = database.query(entity, null);
                cursor.moveToFirst();
                if (cursor.getCount() <= 0)
                    return item;
                // Opportunity, opportunity note and calendar models take the JSON through setData,
                // the contact models through setRecord.
                final OpportunityImpl crmOpportunity = new OpportunityImpl();
                crmOpportunity.setData(new JSONObject(cursor.getString(cursor.getColumnIndex("data"))));
                item = crmOpportunity;

            } else if (entity.contains("TBL_OPPORTUNITY_NOTES")) {
                Cursor cursor = database.query(entity, null);
                cursor.moveToFirst();
                if (cursor.getCount() <= 0)
                    return item;
                final OpportunityNoteRecord opportunityNoteRecord = new OpportunityNoteRecord();
                opportunityNoteRecord.setData(new JSONObject(cursor.getString(cursor.getColumnIndex("data"))));
                item = opportunityNoteRecord;
            } else if (entity.contains("TBL_CALENDAR")) {
                Cursor cursor = database.query(entity, null);
                cursor.moveToFirst();
                if (cursor.getCount() <= 0)
                    return item;
                CalendarEventRecord record = new CalendarEventRecord();
                record.setData(new JSONObject(
                        cursor.getString(cursor.getColumnIndex("data"))));
                item = record;
            }
        } catch (Exception ex) {
            // Errors are reported and swallowed, so callers get null for a failure just as for an
            // empty result.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        // If no branch's table name is found, item stays null and the database is never queried.
        return item;
    }


    @Override
    public String getLatestUpdateDate() {
        // Mode 0 is Context.MODE_PRIVATE; the value is null until setLatestUpdateDate first runs.
        return context.getSharedPreferences("LastSyncDate", 0).getString("lastSyncDate", null);
    }

    @Override
    public void saveSyncSettings(SyncSettings cs) {
        // The values come from the default preferences, read with the same keys and defaults that
        // getSyncSettings uses.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Oppourtunity Sytnc Settings
        String oppo = sharedPreferences.getString(
                context.getResources().getString(R.string.pref_key_opportunity),
                context.getResources().getString(
                        R.string.default_value_opportunity));
        String contacts = sharedPreferences.getString(
                context.getResources().getString(R.string.pref_key_contact),
                context.getResources()
                        .getString(R.string.default_value_contact));
        String daysInterval = sharedPreferences
                .getString(context.getResources().getString(
                        R.string.pref_key_calendar), context.getResources()
                        .getString(R.string.default_value_calendar));
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // For example opportunity "30", contacts "all", range "7" and type "full" are stored as
        // "Oppo[30] Contacts[all] CalRange[7] SyncType [full]".
        edit.putString("lastSyncSettings", String.format("Oppo[%s] Contacts[%s] CalRange[%s] SyncType [%s]", oppo, contacts, daysInterval, sharedPreferences.getString(
                context.getResources().getString(R.string.pref_key_sync_type),
                context.getResources().getString(
                        R.string.default_value_sync_type))));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getLastSyncSettings already sees the new string.
        edit.apply();
    }


    @Override
    public SyncSettings getSyncSettings() {
        // Any exception, such as a preference under one of these keys stored as a non-string type,
        // makes this return null, so callers must handle null.
        try {
            SyncSettings settings = new ContactSettings();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Oppourtunity Sytnc Settings
            String oppo = sharedPreferences.getString(context.getResources().getString(R.string.pref_key_opportunity),
                            context.getResources().getString(R.string.default_value_opportunity));
            String contacts = sharedPreferences.getString(context.getResources().getString(R.string.pref_key_contact),
                            context.getResources().getString(R.string.default_value_contact));
            String daysInterval = sharedPreferences.getString(context.getResources().getString(R.string.pref_key_calendar),
                            context.getResources().getString(R.string.default_value_calendar));
            String type = sharedPreferences.getString(context.getResources().getString(
                            R.string.pref_key_sync_type),
                            context.getResources().getString(R.string.default_value_sync_type));

            Logger.log(TAG, "getSyncSettings()"+" oppo: " + oppo + " contacts: " + contacts + " calendarRange: " + daysInterval + " syncType: " + type);

            // Opportunity, contacts and calendar range are set in that order.
            settings.setOpportunitySetting(oppo);
            settings.setContactSetting(contacts);
            settings.setCalendarRange(daysInterval);
            settings.setSyncType(type);
            return settings;
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            return null;
        }
    }


    /**
     * key is a table name placed straight into the SELECT; the first row's "data" value is
     * returned, and no row, a null cursor, or a null or empty value all give null.
     */
    @Override
    public String getUserDetail(String key) {
        Logger.log(TAG, "getUserDetail()" + " tableName:" + key);
        String selectQuery = "SELECT * FROM " + key + ";";
        Cursor c = database.query(selectQuery, null);
        String query = "";
        if (c != null && c.moveToFirst()) {
            query = c.getString(c.getColumnIndex("data"));
            if (query != null && !query.equals(""))
                return query;
        }
        return null;
    }

    @Override
    public String getLastSyncDate() {
        Logger.log(TAG, "getLastSyncDate:");
        String selectQuery = getLastSyncDateQuery();
        // Unlike getUserDetail, no row or an empty date yields an empty string, not null.
        Cursor c = database.query(selectQuery, null);
        String query = "";
        if (c != null && c.moveToFirst()) {
            query = c.getString(c.getColumnIndex("date"));

            if (query != null && !query.equals("")) {
                return query;
            }
        }
        return "";
    }

    private String getLastSyncDateQuery() {
        // The row with the highest id counts as the latest sync.
        return "SELECT date FROM TBL_SYNC_DETAILS ORDER BY id DESC LIMIT 1;";
    }

    @Override
    public boolean hasKey(String key) {
        // Keys never set read as false.
        return context.getSharedPreferences("EntityRecords", 0).getBoolean(key, false);
    }

    @Override
    public SharedPreferences.Editor editEntityRecords() {
        // The caller must call apply or commit on the returned editor for changes to be stored.
        return context.getSharedPreferences("EntityRecords", 0).edit();
    }

    @Override
    public void setLatestUpdateDate(String key) {
        // Stores whichever is later of key and the saved date, so a later call with an earlier
        // date keeps the saved one. Both are parsed with the same pattern and the default time
        // zone, and parse ignores any text after the seconds. If nothing is saved, key is compared
        // with itself and stored.
        String currentTime = null;
        SharedPreferences preferences = context.getSharedPreferences("LastSyncDate", 0);
        String stored = getLatestUpdateDate();
        // currentTime starts as the saved date, or key when none exists, and is replaced only when
        // key parses as strictly later.
        String saved = currentTime = stored != null ? stored : key;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date currentDate = format.parse(key);
            Date lastDate = format.parse(saved);
            if (currentDate.compareTo(lastDate) > 0) {
                currentTime = key;
            }
        } catch (Exception e) {
            // On a parse failure currentTime keeps that starting value and the exception is only
            // reported.
            Crashlytics.logException(e);
        }
        SharedPreferences.Editor edit = preferences.edit();
        // A null key with no saved date writes null, which SharedPreferences treats as removing
        // the entry.
        edit.putString("lastSyncDate", currentTime);
        edit.apply();
    }

}
