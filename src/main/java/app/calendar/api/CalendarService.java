package app.calendar.api;

import app.common.Response;

import java.util.List;

/**
 * Interface for user related calendar services.
 */
public interface CalendarService {

	/**
	 * Lists calendar events for a given date.
	 *
	 * @param date
	 *            the date
	 * @return the list of calendar events
	 */
	List<CalendarEvent> listEventsByDate(String date);
	
	/**
	 * Finds the calendar event by given Id.
	 *
	 * @param id
	 *            the id of the event
	 * @return the calendar event
	 */
	CalendarEvent findEventById(String id);

	/**
	 * Gets the calendar occasion name.
	 *
	 * @param occasion
	 *            the occasion
	 * @return the calendar occasion name
	 */
	String getCalendarName(String occasion);

	/**
	 * Lists the available calendar names.
	 *
	 * @param defaultName
	 *            the default name
	 * @return the list of calendar names
	 */
	List<String> listNames(String defaultName);
	
	Response fetchEventResponse(String eventId);

}
