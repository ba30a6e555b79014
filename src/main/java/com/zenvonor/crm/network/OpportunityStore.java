/*
 * Reads and writes cached opportunity, note, timeline and user rows in a local database, through
 * one shared CacheGateway instance. The database is chosen once in the constructor and used by
 * every later call. Single-value reads go through queryFirstString and list reads through
 * queryOpportunityNotes, both taking the "data" column as a raw string, while queryIds reads the
 * first column as integers. The insert methods run any statement and report failure as a Response
 * with a fixed message, while executeDelete lets exceptions reach its caller.
 */
package com.zenvonor.crm.network;

import android.content.Context;
import android.database.Cursor;

import app.db.Database;
import app.db.DatabaseProvider;
import app.util.Logger;
import app.common.Response;
import app.crm.opportunity.api.CacheGateway;
import app.config.AppSettings;
import com.crashlytics.android.Crashlytics;
import com.zenvonor.crm.database.TempDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class OpportunityStore implements CacheGateway {
    private static final String logTag;
    private Database store;
    private static CacheGateway instance;

    static {
        logTag = "com.zenvonor.crm.c.a.b";
    }

    /**
     * AppSettings.enabled is read only at construction, so the choice of database lasts for the
     * life of the instance.
     */
    private OpportunityStore(final Context context) {
        if(AppSettings.enabled)
            store = DatabaseProvider.getInstance(context);
        else
            store = new TempDatabaseHelper(context);
    }

    /**
     * The first context given is kept, and later calls return that instance unchanged.
     */
    public static synchronized CacheGateway getInstance(final Context context){
        if(instance == null)
            instance = new OpportunityStore(context);

        return instance;
    }

    /**
     * Rows come back as stored text, without JSON parsing. Null means there was no cursor or a
     * failure came before the list existed. Rows with null or empty data are skipped, so an empty
     * list can still mean rows were found.
     */
    private List<String> queryOpportunityNotes(final String sqlQuery) {
        List<String> opportunityData = null;
        Cursor cursor = null;

        try{
            cursor = store.query(sqlQuery, null);

            if(cursor != null){
                opportunityData = new ArrayList<String>();

                while(cursor.moveToNext()){
                    String noteData = cursor.getString(cursor.getColumnIndex("data"));

                    if((noteData != null) && !noteData.equals(""))
                        opportunityData.add(noteData);
                }
            }

        } catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return opportunityData;
    }

    /**
     * Only the first row counts, and empty data gives null, the same result as no row at all.
     */
    private String queryFirstString(final String sqlQuery) {
        String opportunity = null;
        Cursor cursor = null;

        try{
            cursor = store.query(sqlQuery, null);

            if(cursor != null){
                if(cursor.moveToFirst()) {
                    String tempData = cursor.getString(cursor.getColumnIndex("data"));

                    if ((tempData != null) && !tempData.equals("")) {
                        opportunity = tempData;
                    }
                }
            }

        } catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return opportunity;
    }

    /**
     * There is no try/catch here, so a failing statement throws to the caller instead of being
     * logged.
     */
    @Override
    public void executeDelete(final String sqlQuery) {
        Logger.log(logTag, "executeQuery() query:" + sqlQuery);

        store.execute(sqlQuery);
    }

    @Override
    public String queryUserDetails(final String sqlQuery) {
        Logger.log(logTag, "getUserDetails() sqlQuery: " + sqlQuery);

        return queryFirstString(sqlQuery);
    }

    @Override
    public Response insertTimeLine(final String sqlQuery) {
        Logger.log(logTag, "storeTimeLineCommunication() sqlQuery: " + sqlQuery);

        try {
            store.execute(sqlQuery);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

            return new Response(false,"An error has occured.Please contact your system administrator!",null);
        }

        // Success always carries an empty message and null payload, so callers can tell the two
        // outcomes apart by the flag alone.
        return new Response(true,"",null);
    }

    @Override
    public List<String> queryNotes(final String sqlQuery) {
        Logger.log(logTag, "getAllOpportunityNotes() sqlQuery:" + sqlQuery);

        return queryOpportunityNotes(sqlQuery);
    }

    @Override
    public String queryOpportunity(final String sqlQuery) {
        Logger.log(logTag, "getOpportunityDetails() sqlQuery: " + sqlQuery);

        return queryFirstString(sqlQuery);
    }

    /**
     * Reads column 0, whatever its name. The loop starts with moveToFirst and stops at
     * isAfterLast, so an empty result leaves an empty list. A value that is not an integer makes
     * parseInt throw, and the catch then returns the ids read before it: rows "3", "x", "5" give
     * [3].
     */
    @Override
    public List<Integer> queryIds(final String sqlQuery) {
        List<Integer> allOpportunityIds = null;
        Cursor cursor = null;

        try{
            cursor = store.query(sqlQuery, null);

            if(cursor != null){
                allOpportunityIds = new ArrayList<Integer>();

                cursor.moveToFirst();

                while(!cursor.isAfterLast()){
                    String tempOpportunityId = cursor.getString(0);

                    if((tempOpportunityId != null) && !tempOpportunityId.equals(""))
                        allOpportunityIds.add(Integer.parseInt(tempOpportunityId));

                    cursor.moveToNext();

                }
            }

        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return allOpportunityIds;
    }

    /**
     * Same error contract as insertTimeLine. The method takes any statement, not only
     * note inserts.
     */
    @Override
    public Response insertNote(final String sqlQuery) {
        // A statement without placeholders, bound to no values.
        return insertNote(sqlQuery, new Object[0]);
    }

    /**
     * Same as insertNote, with the values bound to the statement's ? placeholders.
     */
    @Override
    public Response insertNote(final String sqlQuery, final Object[] bindArgs) {
        Logger.log(logTag, "storeOpportunityNote() sqlQuery: " + sqlQuery);

        try {
            // Any exception from the store becomes the failed Response below, so no error reaches
            // the caller of either insertNote overload.
            store.execute(sqlQuery, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

            return new Response(false, "An error has occured.Please contact your system administrator!", null);
        }

        return new Response(true, "", null);
    }

    /**
     * Shares the notes helper, so opportunities come back as raw data strings with empty rows
     * dropped.
     */
    @Override
    public List<String> queryOpportunities(final String sqlQuery) {
        Logger.log(logTag, "getAllOpportunies() sqlQuery:" + sqlQuery);

        return queryOpportunityNotes(sqlQuery);
    }

    /**
     * Follows the same pattern as insertTimeLine: it runs any statement, with no bind values.
     */
    @Override
    public Response insertOpportunity(final String sqlQuery) {
        Logger.log(logTag, "storeOpportunityAsFavourite() sqlQuery: " + sqlQuery);

        try {
            store.execute(sqlQuery);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

            return new Response(false, "An error has occured.Please contact your system administrator!", null);
        }

        return new Response(true, "", null);
    }
}
