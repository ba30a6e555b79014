package app.calendar.api;

import app.common.DataHolder;

import java.util.List;

/**
 * Interface for list of events for a date.
 */
public interface CalendarEventsView extends DataHolder {
	
	/**
	 * Sets the header title.
	 *
	 * @param headerTitle
	 *            the new header title
	 */
	void setHeaderTitle(String headerTitle);
	
	/**
	 * Sets the events.
	 *
	 * @param events
	 *            the new events
	 */
	void setEvents(List<CalendarEvent> events);

	/**
	 * Gets the events.
	 *
	 * @return the events
	 */
	List<CalendarEvent> getEvents();

	/**
	 * Gets the header title.
	 *
	 * @return the header title
	 */
	String getHeaderTitle();
	
	/**
	 * Sets the date.
	 *
	 * @param dat
	 *            the date to be set
	 */
	void setDate(String dat);
}
