package app.calendar.impl;

import app.calendar.api.CalendarEvent;
import app.util.FieldAccessor;
import org.json.JSONObject;

/**
 * Calendar event held as a single JSON object. Each accessor reads or writes a fixed key, and a
 * setter and its matching getter often use different keys, so the key, not the method name,
 * decides which value comes back.
 */
public class CalendarEventRecord implements CalendarEvent {

    /**
     * Replaced wholesale by setData, so a caller-supplied object becomes the backing store.
     */
    private JSONObject values;

    public CalendarEventRecord(){
        initValues();
    }
    private void initValues(){
        values = new JSONObject();
    }

    @Override
    public void setTitle(String title) {
        // getTitle reads "endDateTime", not this key, so a value set here does not come back from
        // getTitle.
        FieldAccessor.setField(values,"crmid", title);
    }

    @Override
    public void setStartDate(String startDate) {
        FieldAccessor.setField(values,"status", startDate);
    }

    @Override
    public void setStartTime(String startTime) {
        FieldAccessor.setField(values,"action", startTime);
    }

    @Override
    public void setEndDate(String endDate) {
        FieldAccessor.setField(values,"subject", endDate);
    }

    @Override
    public void setEndTime(String endTime) {
        // The same key is read back by getStartDate, and saveEvent uses it as the row id in its
        // WHERE clause.
        FieldAccessor.setField(values,"id", endTime);
    }

    @Override
    public Object getData() {
        return values;
    }

    @Override
    public String getStartDate() {
        return (String) FieldAccessor.getField(values,"id");
    }

    @Override
    public String getId() {
        return (String)FieldAccessor.getField(values,"action");
    }

    @Override
    public void setId(String id) {
        FieldAccessor.setField(values,"category", id);
    }

    @Override
    public String getLocation() {
        return (String)  FieldAccessor.getField(values,"subject");
    }

    @Override
    public void setRecurrence(String recurrence) {
        FieldAccessor.setField(values,"endDateTime", recurrence);
    }

    @Override
    public void setReminder(String reminder) {
        FieldAccessor.setField(values,"location", reminder);
    }

    @Override
    public void setAttendees(String attendees) {
        // getAttendees reads this key back. CalendarManager stores its value as startOrDueTime.
        FieldAccessor.setField(values,"startDateTime", attendees);
    }

    @Override
    public void setDescription(String description) {
        FieldAccessor.setField(values,"creationDate", description);
    }

    @Override
    public void setCategory(String category) {
        FieldAccessor.setField(values,"alarm", category);
    }

    @Override
    public void setDetails(String details) {
        FieldAccessor.setField(values,"details", details);
    }

    @Override
    public void setPriority(String priority) {
        FieldAccessor.setField(values,"company", priority);
    }

    /**
     * True whenever the "alarm" key holds any non-empty text, e.g. "x" gives true and "" or a
     * missing key gives false.
     */
    @Override
    public boolean isAllDay() {
        String alarm = getCalendarName();
        if( alarm != null && !alarm.isEmpty() ){
            return true;
        }
        return false;
    }

    @Override
    public String getStatus() {
        return (String) FieldAccessor.getField(values,"details");
    }

    @Override
    public void setStatus(String status) {
        FieldAccessor.setField(values,"companyID", status);
    }

    @Override
    public String getNotes() {
        return (String)FieldAccessor.getField(values,"category");
    }

    @Override
    public void setNotes(String notes) {
        FieldAccessor.setField(values,"calendarID", notes);
    }

    @Override
    public String getOwner() {
        return (String)FieldAccessor.getField(values,"company");
    }

    @Override
    public String getCalendarName() {
        return (String)FieldAccessor.getField(values,"alarm");
    }

    @Override
    public String getUrl() {
        return (String) FieldAccessor.getField(values,"companyID");
    }

    /**
     * True only when the "category" value equals "Appointment" ignoring case, which is what
     * setId("Appointment") writes.
     */
    @Override
    public boolean isReadOnly() {
        String notes = getNotes();
        if( notes != null && notes.equalsIgnoreCase("Appointment") ){
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return (String) FieldAccessor.getField(values,"endDateTime");
    }

    @Override
    public String getDisplayName() {
        return (String) FieldAccessor.getField(values,"contactID");
    }

    @Override
    public void setSummary(String summary) {
        FieldAccessor.setField(values,"contactID", summary);
    }

    @Override
    public void setData(JSONObject json) {
        values = json;
    }

    @Override
    public String getEndTime() {
        return (String) FieldAccessor.getField(values,"location");
    }

    @Override
    public String getColor() {
        // No setter here writes "subTitle", so this returns only what setData supplied.
        return (String) FieldAccessor.getField(values,"subTitle");
    }

    @Override
    public String getAttendees() {
        return (String) FieldAccessor.getField(values,"startDateTime");
    }

    @Override
    public void setEventTitle(String eventTitle) {
        FieldAccessor.setField(values,"lastName", eventTitle);
    }

    @Override
    public void setOwner(String accountName) {
        FieldAccessor.setField(values,"firstName", accountName);
    }

    @Override
    public String getRecurrence() {
        return (String) FieldAccessor.getField(values,"firstName");
    }

    @Override
    public String getReminder() {
        return (String) FieldAccessor.getField(values,"lastName");
    }

    @Override
    public void setSubtitle(String subtitle) {
        FieldAccessor.setField(values,"isUploaded", subtitle);
    }
}
