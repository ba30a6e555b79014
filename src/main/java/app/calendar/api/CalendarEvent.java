package app.calendar.api;

import app.common.DataHolder;
import org.json.JSONObject;

/**
 * Interface for the calendar events.
 */
public interface CalendarEvent extends DataHolder, TitledView {

    /**
     * Gets the calendar occasion name.
     *
     * @return the calendar occasion name
     */
    String getCalendarName();

    /**
     * Gets the title.
     *
     * @return the title
     */
    String getTitle();

    /**
     * Gets the display name.
     *
     * @return the display name
     */
    String getDisplayName();

    /**
     * Gets the id.
     *
     * @return the id
     */
    String getId();

    /**
     * Sets the id.
     *
     * @param id the id
     */
    void setId(String id);

    /**
     * Checks if is read only.
     *
     * @return true, if is read only
     */
    boolean isReadOnly();

    /**
     * Sets the data.
     *
     * @param data the data
     */
    void setData(JSONObject data);

    /**
     * Gets the company id.
     *
     * @return the company id
     */
    String getUrl();

    /**
     * Sets the summary.
     *
     * @param summary the summary
     */
    void setSummary(String summary);

    /**
     * Gets the end time.
     *
     * @return the end time
     */
    String getEndTime();

    /**
     * Gets the notes.
     *
     * @return the notes
     */
    String getNotes();

    /**
     * Gets the location.
     *
     * @return the location
     */
    String getLocation();

    /**
     * Gets the color.
     *
     * @return the color
     */
    String getColor();

    /**
     * Gets the attendees.
     *
     * @return the attendees
     */
    String getAttendees();

    /**
     * Gets the owner.
     *
     * @return the owner
     */
    String getOwner();

    /**
     * Gets the start date.
     *
     * @return the start date
     */
    String getStartDate();

    /**
     * Gets the status.
     *
     * @return the status
     */
    String getStatus();

    /**
     * Gets the recurrence.
     *
     * @return the recurrence
     */
    String getRecurrence();

    /**
     * Gets the reminder.
     *
     * @return the reminder
     */
    String getReminder();

    /**
     * Checks if is all day.
     *
     * @return true, if is all day
     */
    boolean isAllDay();

    /**
     * Sets the start date.
     *
     * @param startDate the new start date
     */
    void setStartDate(String startDate);

    /**
     * Sets the start time.
     *
     * @param startTime the new start time
     */
    void setStartTime(String startTime);

    /**
     * Sets the end date.
     *
     * @param endDate the new end date
     */
    void setEndDate(String endDate);

    /**
     * Sets the end time.
     *
     * @param endTime the new end time
     */
    void setEndTime(String endTime);

    /**
     * Sets the notes.
     *
     * @param notes the new notes
     */
    void setNotes(String notes);

    /**
     * Sets the event title.
     *
     * @param title the new event title
     */
    void setEventTitle(String title);

    /**
     * Sets the recurrence.
     *
     * @param recurrence the new recurrence
     */
    void setRecurrence(String recurrence);

    /**
     * Sets the company.
     *
     * @param priority the company
     */
    void setPriority(String priority);

    /**
     * Sets the attendees.
     *
     * @param items the new attendees
     */
    void setAttendees(String items);

    /**
     * Sets the reminder.
     *
     * @param reminder the new reminder
     */
    void setReminder(String reminder);

    /**
     * Sets the description.
     *
     * @param description the new description
     */
    void setDescription(String description);

    /**
     * Sets the category.
     *
     * @param category the new category
     */
    void setCategory(String category);

    /**
     * Sets the details.
     *
     * @param details the new details
     */
    void setDetails(String details);

    /**
     * Sets the owner.
     *
     * @param owner the new owner
     */
    void setOwner(String owner);

    /**
     * Sets the status.
     *
     * @param status the new status
     */
    void setStatus(String status);

}
