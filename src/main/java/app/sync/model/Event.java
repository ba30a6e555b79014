/*
 * Declares a calendar event with subject, location, description, owner and start and end date and
 * time getters only. setRecord fills it from JSON and reset clears it.
 */
package app.sync.model;

import app.common.DataHolder;
import org.json.JSONObject;

public interface Event extends DataHolder, Comparable<Event> {
	public String getLocation();
	public String getDescription();
	public void setRecord(JSONObject jsonObject);
	public String getSubject();
	public String getStartDate();
	public String getEndDate();
	public String getStartTime();
	public String getEndTime();
	public String getOwner();
	public void reset();
}
