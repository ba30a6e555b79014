package app.calendar.impl;

import app.calendar.api.CalendarEvent;
import app.calendar.api.CalendarEventsView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.FieldAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * List of events for a date presenter implementation.
 */
public class CalendarEventsPresenter implements CalendarEventsView {

	/**
	 * Json object containing the title and list of events for a date
	 */
	private JSONObject store;
	
	/**
	 * Instantiates a new calendar events presenter instance. 
	 */
	public CalendarEventsPresenter() {
		init();
	}


	@Override
	public void setHeaderTitle(String headerTitle) {
		FieldAccessor.set(store,"headerTitle", headerTitle);
	}

	@Override
	public void setEvents(List<CalendarEvent> events) {
		try {
			// A null or empty list leaves any events stored before in place rather than clearing
			// them.
			if(events != null && events.size() > 0){
				JSONArray eventArray = new JSONArray();
				for (int i = 0; i < events.size(); i++) {
					CalendarEvent calendarEvent = events.get(i);
					eventArray.put(calendarEvent.getData());
				}
				store.put("listCalendarEvents", eventArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<CalendarEvent> getEvents() {
		List<CalendarEvent> events = null;
		JSONArray records = null;
		try{
			// If the stored value is not an JSONArray, the cast throws, the catch below logs it, and
			// null is returned.
			records = (JSONArray)store.get("listCalendarEvents");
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
	private List<CalendarEvent> parseEvents(JSONArray events){
		List<CalendarEvent> calendarEvents = null;
		JSONArray records = null;
		CalendarEvent event = null;
		JSONObject eventData = null;
		try{
			if(events != null && events.length() > 0){
				records = events;
				store.put("listCalendarEvents", records);
				calendarEvents = new ArrayList<CalendarEvent>();
				for(int i=0; i<records.length(); i++){
					eventData = records.getJSONObject(i);
					// Each record gets a fresh CalendarEventRecord, and the list keeps the array's
					// order.
					event = new CalendarEventRecord();
					event.setData(eventData);
					calendarEvents.add(event);
				}
			}else{
				calendarEvents = null;
			}
		}catch(JSONException e){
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
		FieldAccessor.set(store,"date", dat);
	}
	
	/**
	 * Initializes the json object to hold the title and list of events json.
	 */
	private void init(){
		// Called from the constructor, so store is never null in the other methods.
		store = new JSONObject();
	}

}
