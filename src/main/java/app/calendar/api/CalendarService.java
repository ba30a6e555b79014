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
	 * @param sqlQuery
	 *            the query for the date
	 * @return the list of calendar events
	 */
	List<CalendarEvent> listEventsByDate(String sqlQuery);
	
	/**
	 * Finds the calendar event by given Id.
	 *
	 * @param sqlQuery
	 *            the query for the id of the event
	 * @return the calendar event
	 */
	CalendarEvent findEventById(String sqlQuery);

	/**
	 * Gets the user details.
	 *
	 * @param sqlQuery
	 *            the query on USER_DETAILS
	 * @return the user details as JSON text
	 */
	String getUserDetails(String sqlQuery);

	/**
	 * Lists the distinct dates of the stored events.
	 *
	 * @param sqlQuery
	 *            the query for the dates
	 * @return the list of dates
	 */
	List<String> listDates(String sqlQuery);
	
	Response execute(String sqlQuery);

}
