/*
 * Runs caller-supplied SQL against a local Database and maps the rows to strings or to
 * CalendarEvent objects built from the JSON in the "data" column. The constructor picks the
 * backing store once, and getInstance shares the same instance across calls. Each read opens a
 * cursor, collects what it needs and closes the cursor in finally. Exceptions are printed and
 * reported to Crashlytics instead of being thrown to the caller.
 */
package com.zenvonor.crm.calender.model;

import android.content.Context;
import android.database.Cursor;

import app.calendar.api.CalendarEvent;
import app.calendar.api.CalendarService;
import app.calendar.impl.CalendarEventRecord;
import app.common.Response;
import app.config.AppSettings;
import app.db.Database;
import app.db.DatabaseProvider;
import org.json.JSONObject;
import app.util.Logger;
import com.crashlytics.android.Crashlytics;
import com.zenvonor.crm.database.TempDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalCalendarService implements CalendarService {

    private static final String TAG = "com.zenvonor.crm.calender.model.b";

    private Database database;
    private static CalendarService instance;

    /**
     * AppSettings.enabled selects the shared DatabaseProvider database, and otherwise a
     * TempDatabaseHelper is used. The choice is fixed for the life of the instance.
     */
    private LocalCalendarService(Context context) {
        if (AppSettings.enabled) {
            this.database = DatabaseProvider.getInstance(context);
        } else {
            this.database = new TempDatabaseHelper(context);
        }
    }

    /**
     * Creates the instance lazily under synchronization. Only the context from the first call is
     * used.
     */
    public static synchronized CalendarService getInstance(Context context) {
        if (instance == null) {
            instance = new LocalCalendarService(context);
        }

        return instance;
    }

    /**
     * Returns the "data" column of the first row only. It returns null when there are no rows,
     * when the value is null or empty, or when the query fails.
     */
    private String queryUserDetails(String sqlQuery) {
        Cursor cursor = null;
        try {
            cursor = database.query(sqlQuery, null);

            // moveToFirst returns false on an empty result, which falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(cursor.getColumnIndex("data"));

                if (data != null && !data.equals("")) {
                    return data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    @Override
    public CalendarEvent findEventById(String sqlQuery) {
        Cursor cursor = null;
        try {
            cursor = database.query(sqlQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String data = cursor.getString(cursor.getColumnIndex("data"));

                if (data != null && !data.equals("")) {
                    CalendarEvent event = new CalendarEventRecord();
                    JSONObject eventJson = new JSONObject(data);

                    event.setData(eventJson);
                    // The row id is stored through setEndTime as a string; for example, id 42
                    // becomes "42".
                    event.setEndTime(id + "");

                    return event;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    @Override
    public String getUserDetails(String sqlQuery) {
        Logger.log(TAG, "getUserDetails() sqlQuery: " + sqlQuery);

        return queryUserDetails(sqlQuery);
    }

    @Override
    public List<String> listDates(String sqlQuery) {
        List<String> result = null;
        Cursor cursor = null;
        Logger.log(TAG, "getAllDistinctStartOrDuteDates() sqlQuery:" + sqlQuery);

        try {
            cursor = database.query(sqlQuery, null);

            if (cursor != null) {
                result = new ArrayList<>();
                // The cursor starts before the first row, so moveToNext visits each row once.
                while (cursor.moveToNext()) {
                    String startDate = cursor.getString(cursor
                            .getColumnIndex("startOrDueTime"));

                    if (startDate != null && !startDate.equals("")) {
                        result.add(startDate);
                    }
                }

                Logger.log(TAG, "getAllDistinctStartOrDuteDates() resultDataList:"
                        + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public List<CalendarEvent> listEventsByDate(String sqlQuery) {
        List<CalendarEvent> result = null;
        Cursor cursor = null;
        Logger.log(TAG, "getAllCalenderEvents() sqlQuery:" + sqlQuery);

        try {
            cursor = database.query(sqlQuery, null);

            if (cursor != null) {
                result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String data = cursor.getString(cursor
                            .getColumnIndex("data"));

                    if (data != null && !data.equals("")) {
                        CalendarEvent eventBean = new CalendarEventRecord();
                        // Malformed JSON in any row throws and ends the loop, so the method
                        // returns the events collected before that row.
                        JSONObject eventJson = new JSONObject(data);

                        eventBean.setData(eventJson);
                        eventBean.setEndTime(id + "");

                        result.add(eventBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public Response execute(String sqlQuery) {
        Logger.log(TAG, "storeCalendarEvent() sqlQuery: " + sqlQuery);

        try {
            database.execute(sqlQuery);

            return new Response(true, "", null);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return new Response(false, "An error has occured.Please contact your system administrator!", null);
    }


}
