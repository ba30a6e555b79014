package app.calendar.impl;

import app.calendar.api.CalendarEvent;
import app.calendar.api.CalendarEventsView;
import e.b.a.a_2;
import e.b.a.b_2;
import e.b.a.c_2;
import lib.data.FieldAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * List of events for a date presenter implementation.
 */
public class CalendarEventsPresenter implements CalendarEventsView {

	/**
	 * Json object containing the title and list of events for a date
	 */
	private c_2 store;
	
	/**
	 * Instantiates a new calendar events presenter instance. 
	 */
	public CalendarEventsPresenter() {
		init();
	}


	@Override
	public void setHeaderTitle(String headerTitle) {
		FieldAccessor.put(store,"headerTitle", headerTitle);
	}

	@Override
	public void setEvents(List<CalendarEvent> events) {
		try {
			// A null or empty list leaves any events stored before in place rather than clearing
			// them.
			if(events != null && events.size() > 0){
				a_2 eventArray = new a_2();
				for (int i = 0; i < events.size(); i++) {
					CalendarEvent calendarEvent = events.get(i);
					eventArray.a(calendarEvent.getData());
				}
				store.b("listCalendarEvents", eventArray);
			}
		} catch (b_2 e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<CalendarEvent> getEvents() {
		List<CalendarEvent> events = null;
		a_2 records = null;
		try{
			// If the stored value is not an a_2, the cast throws, the catch below logs it, and
			// null is returned.
			records = (a_2)store.b("listCalendarEvents");
			events =  parseEvents(records);
		}catch(Exception exe){
			exe.printStackTrace();
		}	
		// Null when nothing is stored, the array is empty, or parsing fails.
		return events;
	}


	@Override
	public String getHeaderTitle() {
		return (String) FieldAccessor.get(store, "headerTitle");
	}
	
	/**
	 * Parses the calendar events json array to a list of calendar events.
	 *
	 * @param events
	 *            the events json array
	 * @return the list of calendar events
	 */
	private List<CalendarEvent> parseEvents(a_2 events){
		List<CalendarEvent> calendarEvents = null;
		a_2 records = null;
		CalendarEvent event = null;
		c_2 eventData = null;
		try{
			if(events != null && events.a() > 0){
				records = events;
				store.b("listCalendarEvents", records);
				calendarEvents = new ArrayList<CalendarEvent>();
				for(int i=0; i<records.a(); i++){
					eventData = records.b(i);
					// Each record gets a fresh CalendarEventRecord, and the list keeps the array's
					// order.
					event = new CalendarEventRecord();
					event.setData(eventData);
					calendarEvents.add(event);
				}
			}else{
				calendarEvents = null;
			}
		}catch(b_2 e){
			e.printStackTrace();
			return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return calendarEvents;
	}

	@Override
	public Object getData() {
		return store;
	}

	@Override
	public void setDate(String dat) {
		FieldAccessor.put(store,"date", dat);
	}
	
	/**
	 * Initializes the json object to hold the title and list of events json.
	 */
	private void init(){
		// Called from the constructor, so store is never null in the other methods.
		store = new c_2();
	}

}
