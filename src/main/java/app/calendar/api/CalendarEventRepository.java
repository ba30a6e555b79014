package app.calendar.api;

import app.common.Response;
import app.sync.model.Contact;

import java.util.List;

/**
 * Interface for user related calendar services.
 */
public interface CalendarEventRepository {

    /**
     * Lists all activities.
     *
     * @return the list of activities
     */
    List<CalendarEventsView> listEvents();

    /**
     * Find an activity by Id
     *
     * @param id id of the event to find
     * @return the event
     */
    CalendarEvent findEvent(String id);

    /**
     * Save an activity
     *
     * @param event Save an activity
     * @return the response
     */
    Response saveEvent(CalendarEvent event);

    Response updateEventWithTag(CalendarEvent event, String tag, Contact contact);

    Response saveEventWithTag(CalendarEvent event, String tag, Contact contact);
}
