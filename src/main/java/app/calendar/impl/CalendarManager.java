/*
 * Saves calendar events to a CRM web service and keeps a local copy in the TBL_CALENDAR table. A
 * save logs on with stored user details to get a session id, sends the event as an ActivityRequest
 * to the service URL with "SOAP" appended, and parses the reply for a crmid; only a successful
 * reply leads to a local INSERT. The class also reads events back by id or grouped by day, and
 * rewrites a row's JSON data. login, submitToCrm and their XML writer callbacks pass values
 * through the sessionId and result fields, which are shared instance state.
 */
package app.calendar.impl;

import app.calendar.api.CalendarEvent;
import app.calendar.api.CalendarEventRepository;
import app.calendar.api.CalendarEventsView;
import app.calendar.api.CalendarService;
import app.calendar.api.RequestSender;
import app.calendar.api.TitledView;
import app.common.Response;
import app.db.schema.SqlUtils;
import app.sync.model.Contact;
import app.xml.parser.CrmAddResponseParser;
import app.xml.parser.LogonResponseParser;
import app.xml.parser.XmlWriter;
import app.crm.records.ActivityRequest;
import app.crm.records.LogonRequest;
import app.util.Logger;
import app.util.DateTimeUtils;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarManager implements CalendarEventRepository {

    private static CalendarEventRepository instance;
    /**
     * Filled by login's XML writer from the "sessionid" attribute; it is not cleared before a new
     * logon, so login's emptiness check also sees any value left by an earlier call.
     */
    private String sessionId = "";

    /**
     * Written by submitToCrm and by the endDocument callback of its XML writer; the callback's
     * value replaces the preset failure only when parsing reaches the document end.
     */
    private Response result = null;
    /**
     * The raw transport reply of the latest logon, handed back unchanged when that reply is a
     * failure.
     */
    private Response lastResponse;

    private RequestSender requestSender;

    private CalendarService sqlStore;

    private CalendarManager(RequestSender requestSender, CalendarService sqlStore){
        this.requestSender = requestSender;
        this.sqlStore = sqlStore;
    }

    /**
     * The first call creates the instance; later calls return it and ignore their arguments.
     */
    public static CalendarEventRepository getInstance(RequestSender requestSender, CalendarService sqlStore){

        if(instance == null){
            instance = new CalendarManager(requestSender, sqlStore);
        }
        return instance;
    }


    /**
     * Runs the CRM round trip for one view: logon, user details, request build, send and reply
     * parse. A failing logon, details load or send returns that step's own response, an empty
     * reply gives "Data Is Not Proper!", and any exception becomes the generic administrator
     * message.
     */
    private Response submitToCrm(TitledView aView){
        try{
            Response response = login();
            if( response != null && response.isSuccess() ){

                // login puts the session id string in its response data.
                String session = (String) response.getData();
                // User details are loaded a second time here; the service URL and userId for the
                // request come from this copy.
                Response detailsResponse = loadUserDetails();
                if( detailsResponse != null && detailsResponse.isSuccess() ){

                    JSONObject userdetails = (JSONObject)detailsResponse.getData();
                    String url = userdetails.getString("wsUrlConnection");

                    String data = buildUserRequest(aView, session, userdetails);
                    // The endpoint is the stored wsUrlConnection with "SOAP" appended, the same
                    // one login uses.
                    response = requestSender.sendRequest( url+"SOAP", data);

                    if( response != null && response.isSuccess() ){
                        data = (String) response.getData();
                        if( data != null && !data.isEmpty() ){

                            // Collects the "crmid" attribute while the parser walks the reply;
                            // other tags and attributes are ignored.
                            XmlWriter writer = new XmlWriter() {

                                String crmId = "";

                                @Override
                                public void beginDocument() {
                                }

                                @Override
                                public void startTag(String name) {
                                }

                                @Override
                                public void writeAttribute(String name, Object value) {
                                    if( name.equals("crmid")){
                                        crmId = (String)value;
                                    }
                                }

                                @Override
                                public void endDocument() {
                                    Logger.log(TAG,"localSubmitDataToCRM() parsingEndDocument() crmID: "+ crmId);

                                    // A non-empty id becomes the view's title and its subtitle
                                    // becomes "T", otherwise the subtitle becomes "F"; for a
                                    // CalendarEventRecord these land in the "crmid" and
                                    // "isUploaded" keys.
                                    if( !crmId.isEmpty() ){
                                        aView.setTitle(  crmId);
                                        aView.setSubtitle(  "T");

                                        result = new Response(true, "Data Is Submitted To CRM Successfully!", null);
                                    }
                                    else{
                                        aView.setSubtitle("F");
                                        result = new Response(false, "Data Is NOT Submitted To CRM !", null);
                                    }

                                }
                            };

                            // A reply the parser cannot read to its end is a failure.
                            result = new Response(false, "Data Is Not Proper!", null);
                            CrmAddResponseParser parser = new CrmAddResponseParser(writer);
                            parser.parse(data);
                        }
                        else {
                            result = new Response(false,"Data Is Not Proper!", null);
                        }
                    }
                    else {
                        result = response;
                    }
                }
                else {
                    // the user details' failure is reported when they cannot be loaded
                    result = detailsResponse;
                }
            }
            else {
                result = response;
            }
        }
        catch(Exception ex){
            ex.printStackTrace();

            result = new Response(false, "An error has occured.Please contact your system administrator!", null);
        }

        Logger.log(TAG,"localSubmitDataToCRM() responseCommunication: "+ result);

        return result;
    }

    /**
     * Builds the request body only for CalendarEvent views; any other view, or a missing "userId"
     * or "teamId" key, for which org.json's getString throws, yields null.
     */
    private String buildUserRequest(TitledView aView, String sessionId, JSONObject userdetails){
        try{
            String userId = userdetails.getString("userId");
            String teamId = userdetails.getString("teamId");
            String request = null;

            if( aView instanceof CalendarEvent) {
                CalendarEvent calendarEvent = (CalendarEvent)aView;
                ActivityRequest activityRequest = new ActivityRequest(sessionId, userId, calendarEvent);
                request = activityRequest.build();
            }
            return request;
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    private final static String TAG = "b.b.c.a.a.d.a.b";

    /**
     * Inserts one TBL_CALENDAR row built by string concatenation, each text value quote-escaped by
     * SqlUtils. For example, notes "Appointment" and a null display name give ('Appointment' ,
     * NULL , '<start>' , '<json>' , 'T' ). A null event, a null or failed execute response, or an
     * exception all give the generic failure.
     */
    private Response storeCalendarEvent(CalendarEvent calendarEvent){
        Logger.log(TAG, "storeCalendarEvent() ");

        Response res = null;

        try {

            String query ;
            if( calendarEvent != null ){
                Logger.log(TAG, "storeCalendarEvent() 2");

                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO TBL_CALENDAR ");
                sb.append("( category , contactID , startOrDueTime , data , visited ) ");
                sb.append(" VALUES ");
                sb.append(" ( ");

                sb.append("'");
                // String.valueOf turns a null category into the text null, whereas contactID below
                // becomes SQL NULL through toSqlValue.
                sb.append(SqlUtils.escapeQuotes(String.valueOf(calendarEvent.getNotes()))); // category
                sb.append("'");
                sb.append(" , ");

                sb.append( toSqlValue(calendarEvent.getDisplayName())); // contactID
                sb.append(" , ");

                // The start column comes from getAttendees, the "startDateTime" key, cut to
                // minutes by DateTimeUtils; buildCalendarQuery later matches on its leading date
                // text.
                String dt = DateTimeUtils.formatToMinutes(calendarEvent.getAttendees());
                sb.append("'");
                sb.append(SqlUtils.escapeQuotes(String.valueOf(dt)));
                sb.append("'");
                sb.append(" , ");

                sb.append("'");
                // The whole backing JSON is kept as text, so fields with no column of their own
                // still reach the database.
                sb.append( SqlUtils.escapeQuotes( calendarEvent.getData().toString()) );
                sb.append("'");
                sb.append(" , ");

                sb.append("'T' "); // visited
                sb.append("); ");

                query = sb.toString();

                Response response = sqlStore.execute(query);
                if( response != null && response.isSuccess() ){
                    res = new Response(true,"Calendar Events Stored Successfully!", null);
                }
                else {
                    res = new Response(false, "An error has occured.Please contact your system administrator!", null);
                }
            }
            else {
                res = new Response(false, "An error has occured.Please contact your system administrator!", null);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            res= new Response(false, "An error has occured.Please contact your system administrator!", null);
        }

        return res;
    }

    /**
     * Selects rows whose startOrDueTime text begins with the given date, via LIKE with a trailing
     * %; a null date becomes the text null before matching.
     */
    private String buildCalendarQuery(String date){
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ");
        query.append(" TBL_CALENDAR ");
        query.append(" WHERE ");
        query.append(" startOrDueTime ");
        query.append(" LIKE '");
        query.append(SqlUtils.escapeQuotes(String.valueOf(date)));
        query.append("%'");
        query.append(";");
        return query.toString();
    }

    /**
     * Null maps to the unquoted keyword NULL, anything else to a quoted literal escaped by
     * SqlUtils.escapeQuotes.
     */
    private static String toSqlValue(String value){
        if( value == null ){
            return "NULL";
        }
        return "'" + SqlUtils.escapeQuotes(value) + "'";
    }

    /**
     * Reads the USER_DETAILS text through sqlStore.getUserDetails and parses it as one JSON object
     * carried as the success data. Null, empty or unparseable text gives the generic failure. Each
     * call queries again, so saveEventWithTag reads the details twice for its time conversions
     * besides the reads inside submitToCrm.
     */
    private Response loadUserDetails(){
        try {
            String q = "SELECT * FROM USER_DETAILS;";
            String details = sqlStore.getUserDetails(q);
            if( details == null || details.isEmpty() ){
                return new Response(false, "An error has occured.Please contact your system administrator!", null);
            }
            return new Response(true,"", new JSONObject(details));
        }catch(Exception e){
            e.printStackTrace();
        }
        return new Response(false, "An error has occured.Please contact your system administrator!", null);
    }

    /**
     * Returns "" when the string does not parse as yyyy-MM-dd. Calendar months are zero-based, so
     * the number handed to getMonthName runs from 0 to 11, while DAY_OF_WEEK runs from 1 to 7.
     */
    private String formatDate(String dateString) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");

       try {
            Date date = parser.parse(dateString);
            // header text: day name, day of month and month name
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            String day = DateTimeUtils.getDayName(c.get(c.DAY_OF_WEEK));
            String dayOfMonth = c.get(c.DATE) + "";
            String month = DateTimeUtils.getMonthName(c.get(c.MONTH));
            String year = c.get(c.YEAR) + "";

            Logger.log(TAG, "date is :" + date);

            return day + " " + dayOfMonth + " " + month;

        } catch (ParseException e) {
            e.printStackTrace();
     } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a response holding the session id. Returns a failure when the user details cannot
     * be loaded or an exception is thrown.
     */
    private Response login(){

        Response loginResponse = new Response(false, "An error has occured.Please contact your system administrator!", null);
        try{

            String data;

            Response response = loadUserDetails();

            if( response != null && response.isSuccess() ) {

                JSONObject userdetails = (JSONObject) response.getData();

                String username = userdetails.getString("userName");
                String password = userdetails.getString("password");

                String url = userdetails.getString("wsUrlConnection");

                LogonRequest logonRequest = new LogonRequest(username,password);
                data = logonRequest.build();

                // The logon goes to the same wsUrlConnection plus "SOAP" endpoint as submitToCrm,
                // with credentials from the userName and password keys.
                this.lastResponse  = requestSender.sendRequest( url+"SOAP", data);

                if( this.lastResponse != null && this.lastResponse.isSuccess() ){
                    data = (String) this.lastResponse.getData();

                    if( data == null || data.isEmpty() ){
                        loginResponse = new Response(false,"Data Is Not Proper!", null);
                    }
                    else {

                        XmlWriter writer = new XmlWriter() {

                            @Override
                            public void beginDocument() {
                            }

                            @Override
                            public void startTag(String name) {
                            }

                            @Override
                            public void writeAttribute(String name, Object value) {
                                // Any "sessionid" attribute the parser reports is kept; a later
                                // one overwrites an earlier one.
                                if( name.equals("sessionid") ){
                                    sessionId = value.toString();
                                }
                            }

                            @Override
                            public void endDocument() {

                            }
                        };

                        LogonResponseParser parser = new LogonResponseParser(writer);

                        parser.parse(data);
                        // Succeeds with the session id as data whenever the field is non-empty
                        // after parsing.
                        if( !sessionId.isEmpty()){
                            loginResponse = new Response(true, "", sessionId);
                        }
                        else{
                            loginResponse = new Response(false,"Data Is Not Proper!", null);
                        }
                    }
                }

                else {

                    // A failed transport reply is returned unchanged; only a null reply gets the
                    // "SOME ERROR OCCURED" failure, whose data is null.
                    if( this.lastResponse != null ){ // return response
                        loginResponse = this.lastResponse;
                    }
                    else { // return alternate response
                        loginResponse = new Response(false, "SOME ERROR OCCURED", this.lastResponse);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        return loginResponse;

    }



    /**
     * Looks up one row by id through toSqlValue; a null id gives "id = NULL", which in SQL matches
     * no row. Exceptions are printed and yield null.
     */
    @Override
    public CalendarEvent findEvent(String id) {
        try {
            String q = "SELECT * FROM TBL_CALENDAR WHERE id = " + toSqlValue(id) + ";";
            return sqlStore.findEventById(q);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites only the data column of the row whose id equals getStartDate(), which reads the
     * record's "id" key; a null there becomes the text null. There is no null check or catch, so a
     * null event throws, and the result is whatever sqlStore.execute returns.
     */
    @Override
    public Response saveEvent(CalendarEvent event) {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE TBL_CALENDAR");

        query.append(" SET data ");
        query.append("='" + SqlUtils.escapeQuotes(event.getData().toString())+"'");

        query.append(" Where ");
        query.append("id ");
        query.append("='" + SqlUtils.escapeQuotes(String.valueOf(event.getStartDate()))+"'");

        Logger.log(TAG,"alarm update query is :"+ query.toString());

        return sqlStore.execute(query.toString());
    }

    /**
     * Tags the event as an appointment, converts its start and end slots with
     * DateTimeUtils.convertLoginTime for the account, submits it to the CRM, and on success
     * restores the original times before the local insert. So the CRM receives converted times
     * while the local row keeps the unconverted ones, along with the crmid and subtitle
     * submitToCrm set. A null event returns null.
     */
    @Override
    public Response saveEventWithTag(CalendarEvent event, String accountName, Contact selectedContact) {
        if (event != null) {

            // setId writes the "category" key, which becomes the row's category column and makes
            // isReadOnly true; setStartTime and setDescription fill the "action" and
            // "creationDate" keys.
            event.setId("Appointment");
            event.setStartTime("Meeting");
            event.setDescription(DateTimeUtils.currentTimestampWithZone());

            // getAttendees and getTitle read the "startDateTime" and "endDateTime" keys, the same
            // slots setAttendees and setRecurrence write back below.
            String startDate = event.getAttendees();
            String endDate = event.getTitle();

            String startDateTime = DateTimeUtils.convertLoginTime(event.getAttendees(), accountName, loadUserDetails());
            String endDateTime = DateTimeUtils.convertLoginTime(event.getTitle(), accountName, loadUserDetails());

            event.setAttendees(startDateTime);
            event.setRecurrence(endDateTime);
            // A contact first name, when present and non-empty, goes to setStatus, the "companyID"
            // key; otherwise any existing value stays.
            if (selectedContact != null) {
                if (selectedContact.getFirstName() != null && !selectedContact.getFirstName().isEmpty()) {
                    event.setStatus(selectedContact.getFirstName());
                }
            }

            // submit to crm
            Response responseCommunication = submitToCrm(event);
            // The local row is written only on success, and the result of that insert is ignored.
            if( responseCommunication.isSuccess() ) {
                event.setAttendees(startDate);
                event.setRecurrence(endDate);
                storeCalendarEvent(event);
            }
            Logger.log(TAG,"storeAppoinment() responseComm: "+responseCommunication.toString());
            return responseCommunication;
        }
        return null;
    }

    /**
     * Groups events by day: one query for distinct dates in ascending order, then one LIKE query
     * per date, skipping dates that return no events. The result is null, not an empty list, when
     * there are no dates or an exception strikes before the list exists; an exception later
     * returns the views built so far.
     */
    @Override
    public List<CalendarEventsView> listEvents() {
        List<CalendarEventsView> views = null;
        try{
            String q = "SELECT DISTINCT DATE(startOrDueTime) AS startOrDueTime FROM TBL_CALENDAR ORDER BY DATE ( startOrDueTime ) ASC;";
            List<String> distinctDates = sqlStore.listDates(q);
            if( distinctDates != null && distinctDates.size() > 0 ){
                views = new ArrayList<>();
                for(int i=0; i<distinctDates.size(); i++){
                    String date = distinctDates.get(i);

                    q = buildCalendarQuery(date);
                    List<CalendarEvent> eventsForDate = sqlStore.listEventsByDate(q);

                    if( eventsForDate != null && eventsForDate.size() > 0 ){
                        // Each view gets the raw date, the header from formatDate, which is "" for
                        // an unparseable date, and that day's events.
                        CalendarEventsView view = new CalendarEventsPresenter();
                        view.setDate(date);
                        view.setHeaderTitle(formatDate(date));
                        view.setEvents(eventsForDate);
                        views.add(view);
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return views;
    }

    @Override
    public Response updateEventWithTag(CalendarEvent event, String accountName, Contact selectedContact) {
        if( event != null) {
            event.setId("Task");
            event.setStartTime("ToDo");
            event.setDescription(DateTimeUtils.currentTimestampWithZone());

            String startDate = event.getAttendees();

            String startDateTime = DateTimeUtils.convertLoginTime(event.getAttendees(), accountName, loadUserDetails());

            event.setAttendees(startDateTime);
            if( selectedContact != null ) {
                if( selectedContact.getFirstName() != null && !selectedContact.getFirstName().isEmpty() ){
                    event.setStatus(selectedContact.getFirstName());
                }
            }

            Response responseCommunication = submitToCrm(event);

            if( responseCommunication.isSuccess() ) {
                event.setAttendees(startDate);
                storeCalendarEvent(event);
            }
            Logger.log(TAG,"storeTask() responseComm: "+responseCommunication.toString());
            return responseCommunication;
        }
        return null;
    }
}
