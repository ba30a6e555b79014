/*
 * Downloads the signed-in user's calendar entries page by page and copies each into a temporary
 * calendar table. doSync reads the login details from the preference store, builds a GET request
 * description and sends it through the result factory. For the first page the request filters by
 * user id and a date bound from formatDateOffset(monthOffset); later pages use the feed's own
 * link. handleResponse rejects failed responses and known error markers, then the feed parser
 * calls the inner listener, which passes each calendar entry to storeData and records the
 * next-page link. When a page ends with a link set, doSync runs again, so paging stops at the
 * first page without a link.
 */
package app.calendar.sync;

import app.calendar.api.CalendarEvent;
import app.common.Response;
import app.db.schema.SqlUtils;
import app.sync.contract.CancellationToken;
import app.sync.contract.ConfigMarker;
import app.sync.contract.SyncSettings;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.util.DateTimeUtils;
import app.xml.parser.CalendarFeedParser;
import app.xml.parser.XmlWriter;
import app.util.FieldAccessor;
import app.util.Logger;
import org.json.JSONObject;

public class CalendarSyncWorker extends SyncState {

    private static final String TAG = "b.b.c.a.a.l.a.b";

    /**
     * Holds the next-page link from the current feed. The parse listener sets it and doSync clears
     * it once it has built a URL from it, so a non-empty value means another page is pending.
     */
    private String linkUrl;
    private CancellationToken task;
    /**
     * Sent as typeOfLoginEnvironment in every request and passed to the total-count query.
     */
    private String loginEnvironment;

    public CalendarSyncWorker(String name, final String loginEnvironment,
                              final PreferenceStore store, final ResultFactory session, final ConfigMarker observer,
                              final CancellationToken stateToken) {

        super(name, store, session, observer);

        this.loginEnvironment = loginEnvironment;
        this.task = stateToken;

    }

    /**
     * Receives the parser callbacks for one page. It writes the outer linkUrl directly and stores
     * rows through owner, which is the worker that created it.
     */
    private class CalendarParseListener implements XmlWriter {

        private CalendarSyncWorker owner = null;

        public CalendarParseListener(CalendarSyncWorker agent) {
            this.owner = agent;
        }

        @Override
        public void beginDocument() {
            Logger.log(TAG, "calendar parsingStartDocument()");
        }

        @Override
        public void startTag(String tag) {

        }

        @Override
        public void writeAttribute(String variableName, Object data) {

            // A feed with no link attribute leaves linkUrl as doSync left it, already cleared, so
            // the last page ends the paging.
            if (variableName.equals("link")) {
                linkUrl = (String) data;
            }

            // Each entry is handed over as-is; storeData ignores values that are not CalendarEvent
            // instances.
            if (variableName.equals("mcalendarview")) {
                owner.storeData("TBL_CALENDAR", data);

            }

        }

        @Override
        public void endDocument() {
            Logger.log(TAG, "calendar parsingEndDocument()");

            // after processing the successful result, fetch the next page if
            // any.
            if (linkUrl != null && linkUrl.length() > 0) {
                // The next page is fetched from inside this page's parse. Each further page
                // therefore adds a nested doSync and parse to the call stack, and any exception it
                // throws passes out through the parser.
                doSync(); // fetch the next page
            }

        }

    }


    private void handleResponse(Response data) {
        // A null or failed response throws. The message comes from the response when it has a
        // non-empty one, otherwise a generic text is used.
        if (data != null && data.isSuccess()) {

            String result = (String) data.getData();
            // A null or empty body counts as bad data even when the response reports success.
            if (result != null && !result.equals("")) {

                // Error markers are matched as raw substrings before parsing, so a fault payload
                // never reaches the parser.
                if (result.contains("<sdata:severity>Fatal</sdata:severity>")) {
                    throw new RuntimeException(
                            "An error has occurred while connecting to Sage CRM. Please contact your system administrator.");
                }

                if (result
                        .contains("<sdata:message>Resource kind does not exist.</sdata:message>")) {
                    throw new RuntimeException("Unable to download data from Sage CRM.");
                }

                parseData(result);

            } else {

                throw new RuntimeException("Data Is Not Proper!");

            }

        } else {

            if (data != null && data.getMessage() != null && !data.getMessage().isEmpty()) {

                throw new RuntimeException(data.getMessage());

            } else {

                throw new RuntimeException("Data Is Not Proper!");

            }

        }

    }

    private void parseData(String result) {

        CalendarFeedParser parser = new CalendarFeedParser(
                new CalendarParseListener(this));
        parser.parse(result);
    }

    /**
     * String.valueOf turns null into the text "null", so a missing field is stored as that word
     * rather than SQL NULL; quotes are escaped for use inside a quoted literal.
     */
    private static String sqlText(Object value) {
        return SqlUtils.escapeQuotes(String.valueOf(value));
    }

    private void storeData(String tableName, Object data) {
        Logger.log(TAG, "storeData() tableName: " + tableName);
        Logger.log(TAG, "storeData() data: " + data.toString());
        // The two log lines above run outside this try, so a null data throws to the caller. From
        // here on, failures such as a bad cast or a failing query are caught and printed, so one
        // bad entry does not stop the rest of the page.
        try {
            if (tableName.equals("TBL_CALENDAR")) {

                if (data instanceof CalendarEvent) {

                    CalendarEvent calendarEvent = (CalendarEvent) data;
                    Logger.log(TAG, "storeData() calendarEvent: " + calendarEvent.getData().toString());
                    String type = calendarEvent.getNotes();
                    String dateTime = DateTimeUtils.formatToMinutes(calendarEvent.getAttendees());
                    // Looks for an existing row by start time formatted to minutes and by
                    // category, using the same notes and attendees values that the insert below
                    // writes into those columns.
                    String query = "SELECT * FROM TBL_CALENDAR WHERE startOrDueTime= '" + sqlText(dateTime)
                            + "' AND category= '" + sqlText(type) + "';";
                    Logger.log(TAG, "cal event fetching query is :" + query);
                    // The cast assumes getCachedValue returns a CalendarEvent or null; any other
                    // type fails the cast and lands in the catch below.
                    CalendarEvent dbCalenderEvent = (CalendarEvent) store.getCachedValue(query);

                    // insert

                    if (dbCalenderEvent == null) {
                        String s1 = "";
                        String s2 = "";
                        String s3 = "";
                        String s4 = "";

                        {
                            {
                                // Values are built in column order: notes as category, formatted
                                // attendees value as startOrDueTime, display name as contactID,
                                // then the event's data text. Each value except the last ends with
                                // a comma.
                                s1 += "'";
                                s1 += sqlText(calendarEvent.getNotes());
                                s1 += "'";
                                s1 += " , ";
                            }
                            {
                                s2 += "'";
                                s2 += sqlText(DateTimeUtils.formatToMinutes(calendarEvent.getAttendees()));
                                s2 += "'";
                                s2 += " , ";
                            }

                            {
                                s3 += "'";
                                s3 += sqlText(calendarEvent.getDisplayName());
                                s3 += "'";
                                s3 += " , ";
                            }

                            {
                                s4 += "'";
                                // Calls escapeQuotes directly instead of sqlText.
                                // getData().toString() already ran in the log line above, so a
                                // null data has failed before reaching here.
                                s4 += SqlUtils.escapeQuotes(calendarEvent.getData().toString());
                                s4 += "'";
                            }

                        }

                                String sql = "";

                                sql += "INSERT INTO TBL_TEMP_CALENDAR" ;
                                sql += " ( " ;
                                sql += "category" + " , " ;
                                sql += "startOrDueTime" + " , " ;
                                sql += "contactID" + " , " ;
                                sql += "data" + " , " ;
                                sql += "visited" ;
                                sql += " ) " ;

                                sql += " VALUES " ;

                                sql += " ( " ;

                                sql += s1;
                                sql += s2;
                                sql += s3;
                                sql += s4;
                                // Every row is written with visited set to 'T'.
                                sql += ", 'T' " ;
                                sql += " ); " ;

                        store.executeQuery(sql);

                    } else {

                        Logger.log(TAG, "dbCalenderEvent is :" + dbCalenderEvent.getData());
                        // With a match, an all-day stored row gives its calendar name to the
                        // incoming event as its category. The same INSERT into the temporary table
                        // then follows, whether or not a row matched.
                        if (dbCalenderEvent.isAllDay()) {
                            calendarEvent.setCategory(dbCalenderEvent.getCalendarName());
                        }
                        Logger.log(TAG, "cal event json is :" + calendarEvent.getData());

                        String s1 = "";
                        String s2 = "";
                        String s3 = "";
                        String s4 = "";

                        {
                            {
                                s1 += "'";
                                s1 += sqlText(calendarEvent.getNotes());
                                s1 += "'";
                                s1 += " , ";
                            }
                            {
                                s2 += "'";
                                s2 += sqlText(DateTimeUtils.formatToMinutes(calendarEvent.getAttendees()));
                                s2 += "'";
                                s2 += " , ";
                            }

                            {
                                s3 += "'";
                                s3 += sqlText(calendarEvent.getDisplayName());
                                s3 += "'";
                                s3 += " , ";
                            }

                            {
                                s4 += "'";
                                s4 += SqlUtils.escapeQuotes(calendarEvent.getData().toString());
                                s4 += "'";
                            }

                        }
                        String sql = "";

                        sql += "INSERT INTO TBL_TEMP_CALENDAR";
                        sql += " ( ";
                        sql += "category" + " , ";
                        sql += "startOrDueTime" + " , ";
                        sql += "contactID" + " , ";
                        sql += "data" + " , ";
                        sql += "visited";
                        sql += " ) ";

                        sql += " VALUES ";

                        sql += " ( ";
                        sql += s1;
                        sql += s2;
                        sql += s3;
                        sql += s4;
                        sql += ", 'T' ";
                        sql += " ); ";

                        store.executeQuery(sql);
                    }

                }

            }

        } catch (Exception ill) {
            ill.printStackTrace();
        }

    }

    /**
     * Does nothing here; all request setup happens in doSync.
     */
    @Override
    public void prepareSync() {

    }

    /**
     * Reads the month offset from the calendar-range setting, keeping digits only: "12 months"
     * gives 12. Returns 1 when the value is absent, empty, digit-free or too large for an int.
     */
    private int getMonthOffset() {

        try {
            int rows = 1;

            SyncSettings credentials = store
                    .getSyncSettings();
            if (credentials != null) {
                String value = credentials.getCalendarRange();
                if (value != null && !value.isEmpty()) {

                    // keep only the digits of the stored value
                    StringBuilder builder = new StringBuilder();
                    char[] charArray = value.toCharArray();

                    for (int i = 0; i < charArray.length; i++) {

                        if (Character.isDigit(charArray[i])) {
                            builder.append(charArray[i]);
                        }

                    }

                    // Digits are joined even when text separates them, so "1 to 3 months" gives
                    // 13.
                    rows = Integer.parseInt(builder.toString());

                }
            }

            return rows;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return 1;

    }

    @Override
    public void doSync() {

        Logger.log(TAG, "doSync()");

        try {

            // Read on every call, though only the first-page URL below uses it.
            monthOffset = getMonthOffset();

            {
                JSONObject jsonObject = new JSONObject();
                // The login details are a JSON string with userName, password, sDataUrl and userId
                // keys. When it is absent, empty or rejected by FieldAccessor.isValid, all four
                // values stay empty.
                String LOGIN_VALUE = store
                        .getUserDetail("USER_DETAILS");
                // Cancellation is checked before the request and again after it returns, and is
                // reported by throwing.
                if (task.isCancelled()) {
                    throw new RuntimeException("sync terminated.");
                }

                String userName = "";
                String password = "";
                String url = "";
                String userId = "";

                if (!(LOGIN_VALUE == null || LOGIN_VALUE.equals(""))) {

                    JSONObject jo = new JSONObject(LOGIN_VALUE);
                    if (FieldAccessor.isValid(jo)) {

                        userName = jo.getString("userName");
                        password = jo.getString("password");
                        url = jo.getString("sDataUrl");
                        userId = jo.getString("userId");
                    }
                }

                // Without a user name or base URL the sync quietly does nothing instead of
                // failing.
                if (userName.isEmpty() || url.isEmpty()) {
                    return;
                }

                {
                    String sUrl;

                    // A pending link takes priority: the URL comes from the login JSON and the
                    // link, which is non-null here because userName was filled. Clearing linkUrl
                    // lets a page without a link end the loop.
                    if (linkUrl != null && linkUrl.length() > 0) {

                        JSONObject jo = new JSONObject(LOGIN_VALUE);
                        sUrl = DateTimeUtils.buildNextPageUrl(jo, linkUrl);
                        linkUrl = null;

                    } else {

                        // Asks for up to 200 entries starting at index 1 for this user. For
                        // example, url "U", userId 7 and formatDateOffset result D give
                        // "U-/mCalendarView?count=200&startindex=1&where=cmli_comm_userid eq 7 and
                        // comm_datetime le @D@".
                        sUrl = url
                                + "-/mCalendarView?count=200&startindex=1&where=cmli_comm_userid eq "
                                + userId;

                        sUrl += " and comm_datetime le @"
                                + SyncState.formatDateOffset(monthOffset) + "@";

                    }

                    // Describes the request for session.create, which receives it together with
                    // the cancellation token.
                    jsonObject.put("serverURL", sUrl);
                    jsonObject.put("serverRequestMethod", "GET");
                    jsonObject.put("typeOfLoginEnvironment", loginEnvironment);

                    jsonObject.put("userName", userName);
                    jsonObject.put("password", password);

                    Response responseMessage = session.create(
                            jsonObject, task
                    );

                    if (task.isCancelled()) {
                        throw new RuntimeException("sync terminated.");
                    }

                    // Parsing, storing and any further pages all run inside this call.
                    handleResponse(responseMessage);

                }

            }

        } catch (Exception e) {
            // Every failure, including cancellation and errors from nested pages, is rethrown as a
            // RuntimeException that carries only the message. Callers lose the original exception
            // type.
            e.printStackTrace();

            throw new RuntimeException(e.getMessage());

        }

    }

    @Override
    public int getTotalCount() {

        // Uses the same resource path and user-filter prefix as the first-page URL, with empty
        // strings for the other arguments.
        int result = fetchTotalResults(loginEnvironment,
                "-/mCalendarView",
                "",
                "&where=cmli_comm_userid eq ",
                "");

        return result;
    }


}
