/*
 * Implements Event over one JSONObject. Setters store strings under fixed keys, and getters read
 * keys back as String. Some getters read keys that no setter here writes, namely "certainty",
 * "oppoID" and "stage", so those only hold values when setRecord brings in an object that already
 * has them. compareTo orders events by the text getStartTime returns, which is the value
 * setOpportunityDescription stored.
 */
package app.contact.facade;

import app.sync.model.Event;
import app.util.FieldAccessor;
import org.json.JSONObject;

/**
 * Holds its fields in one JSONObject under fixed keys. Getters and setters pair up by key, not by
 * name; for example, setOpportunityDescription is read back through getStartTime.
 */
public class OpportunityEntity implements Event{
	
	private JSONObject data;
	
	public OpportunityEntity(){
		init();
	}
	
	/**
	 * Method that initializes this object
	 */
	private void init(){
		data = new JSONObject();
	}
	
	@Override
	public String getLocation() {
		return ((String) FieldAccessor.get(data, "creationDate"));
	}

	@Override
	public String getDescription() {
		return ((String) FieldAccessor.get(data, "currentStage"));
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public int compareTo(Event obj) {
		String t1 = this.getStartTime();
		// The other event may be a different Event implementation, and its own getStartTime
		// decides its key.
		String t2 = obj.getStartTime();
		
		// A missing start time counts as "", so events without one sort ahead of any event that
		// has one, and two such events compare as 0.
		if(t1 == null) t1 = "";
		if(t2 == null) t2 = "";
		
		return t1.compareTo(t2);
	}

	@Override
	public void setRecord(JSONObject data) {
		this.data = data;
	}
	
	public void setContactID(String contactID) {
		FieldAccessor.set(data,"contactID",contactID);
	}

	public void setCreationDate(String creationDate) {
		FieldAccessor.set(data,"creationDate",creationDate);
	}

	@Override
	public String getSubject() {
		// Reads "certainty", which only an object passed to setRecord can supply.
		return ((String) FieldAccessor.get(data, "certainty"));
	}

	public void setCurrentStage(String currentStage) {
		FieldAccessor.set(data,"currentStage",currentStage);
	}

	@Override
	public String getStartDate() {
		// Reads "status", the key setStatus writes.
		return ((String) FieldAccessor.get(data, "status"));
	}

	public void setForecast(String forecast) {
		FieldAccessor.set(data,"forecast",forecast);
	}

	@Override
	public String getEndDate() {
		return ((String) FieldAccessor.get(data, "oppoID"));
	}

	public void setNote(String note) {
		FieldAccessor.set(data,"note",note);
	}

	public void setOpportunityDescription(String opportunityDescription) {
		FieldAccessor.set(data,"opportunityDescription",opportunityDescription);
	}

	public void setStatus(String status) {
		FieldAccessor.set(data,"status",status);
	}

	@Override
	public String getStartTime() {
		return ((String) FieldAccessor.get(data, "opportunityDescription"));
	}

	@Override
	public String getEndTime() {
		return ((String) FieldAccessor.get(data, "stage"));
	}

	@Override
	public String getOwner() {
		return ((String) FieldAccessor.get(data, "forecast"));
	}

	@Override
	public void reset() {
		init();
	}

}
