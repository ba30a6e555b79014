/*
 * Keeps a calendar event's fields as string values in one JSONObject, written and read through
 * FieldAccessor under fixed keys. Each setter stores under one key and each getter reads one key,
 * and the key a getter reads is often the one a differently named setter writes, so getTitle
 * returns what setRecurrence stored. getData and setData expose and replace that same JSONObject,
 * whose text CalendarManager stores as a row's data column.
 */
package app.calendar.impl;

import app.calendar.api.CalendarEvent;
import app.util.FieldAccessor;
import org.json.JSONObject;

public class CalendarEventRecord implements CalendarEvent {

    /**
     * The backing object; setData swaps it out whole, so every later get and set acts on whatever
     * object was passed in.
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
        // Writes the "crmid" key; CalendarManager.submitToCrm passes the id parsed from the CRM
        // reply through this setter.
        FieldAccessor.set(values,"crmid", title);
    }

    @Override
    public void setStartDate(String startDate) {
        FieldAccessor.set(values,"status", startDate);
    }

    @Override
    public void setStartTime(String startTime) {
        FieldAccessor.set(values,"action", startTime);
    }

    @Override
    public void setEndDate(String endDate) {
        FieldAccessor.set(values,"subject", endDate);
    }

    @Override
    public void setEndTime(String endTime) {
        // Writes "id", which getStartDate reads back and CalendarManager.saveEvent uses as the row
        // id in its UPDATE.
        FieldAccessor.set(values,"id", endTime);
    }

    @Override
    public Object getData() {
        // Returns the live backing object, not a copy, so changes made by the caller alter this
        // record.
        return values;
    }

    @Override
    public String getStartDate() {
        return (String) FieldAccessor.get(values,"id");
    }

    @Override
    public String getId() {
        // Reads "action", the key setStartTime writes.
        return (String)FieldAccessor.get(values,"action");
    }

    @Override
    public void setId(String id) {
        // Writes "category", which getNotes reads; CalendarManager stores "Appointment" or "Task"
        // here before saving.
        FieldAccessor.set(values,"category", id);
    }

    @Override
    public String getLocation() {
        return (String)  FieldAccessor.get(values,"subject");
    }

    @Override
    public void setRecurrence(String recurrence) {
        FieldAccessor.set(values,"endDateTime", recurrence);
    }

    @Override
    public void setReminder(String reminder) {
        FieldAccessor.set(values,"location", reminder);
    }

    @Override
    public void setAttendees(String attendees) {
        FieldAccessor.set(values,"startDateTime", attendees);
    }

    @Override
    public void setDescription(String description) {
        FieldAccessor.set(values,"creationDate", description);
    }

    @Override
    public void setCategory(String category) {
        FieldAccessor.set(values,"alarm", category);
    }

    @Override
    public void setDetails(String details) {
        FieldAccessor.set(values,"details", details);
    }

    @Override
    public void setPriority(String priority) {
        FieldAccessor.set(values,"company", priority);
    }

    /**
     * True only when the "alarm" key, written by setCategory, holds a non-empty string; null or ""
     * gives false.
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
        return (String) FieldAccessor.get(values,"details");
    }

    @Override
    public void setStatus(String status) {
        FieldAccessor.set(values,"companyID", status);
    }

    @Override
    public String getNotes() {
        return (String)FieldAccessor.get(values,"category");
    }

    @Override
    public void setNotes(String notes) {
        FieldAccessor.set(values,"calendarID", notes);
    }

    @Override
    public String getOwner() {
        return (String)FieldAccessor.get(values,"company");
    }

    @Override
    public String getCalendarName() {
        return (String)FieldAccessor.get(values,"alarm");
    }

    @Override
    public String getUrl() {
        return (String) FieldAccessor.get(values,"companyID");
    }

    /**
     * Compares the "category" key set by setId with "Appointment", ignoring case, so events saved
     * through saveEventWithTag read as read-only and those tagged "Task" by updateEventWithTag do
     * not.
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
        // Reads "endDateTime", the key setRecurrence writes.
        return (String) FieldAccessor.get(values,"endDateTime");
    }

    @Override
    public String getDisplayName() {
        return (String) FieldAccessor.get(values,"contactID");
    }

    @Override
    public void setSummary(String summary) {
        FieldAccessor.set(values,"contactID", summary);
    }

    /**
     * Keeps the reference as given, so later changes through either the caller's object or this
     * record are seen by both.
     */
    @Override
    public void setData(JSONObject json) {
        values = json;
    }

    @Override
    public String getEndTime() {
        return (String) FieldAccessor.get(values,"location");
    }

    @Override
    public String getColor() {
        return (String) FieldAccessor.get(values,"subTitle");
    }

    @Override
    public String getAttendees() {
        // Reads "startDateTime", the key setAttendees writes; CalendarManager treats this slot as
        // the event's start time.
        return (String) FieldAccessor.get(values,"startDateTime");
    }

    @Override
    public void setEventTitle(String eventTitle) {
        FieldAccessor.set(values,"lastName", eventTitle);
    }

    @Override
    public void setOwner(String accountName) {
        FieldAccessor.set(values,"firstName", accountName);
    }

    @Override
    public String getRecurrence() {
        return (String) FieldAccessor.get(values,"firstName");
    }

    @Override
    public String getReminder() {
        return (String) FieldAccessor.get(values,"lastName");
    }

    @Override
    public void setSubtitle(String subtitle) {
        FieldAccessor.set(values,"isUploaded", subtitle);
    }
}
