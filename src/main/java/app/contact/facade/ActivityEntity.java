/*
 * Backs a Note with one JSONObject record: each setter stores its argument under a fixed key
 * through FieldAccessor, and each getter reads one key back and casts it to String. setRecord
 * installs a caller's object and reset installs an empty one. getData and every accessor then work
 * on whichever object was installed last.
 */
package app.contact.facade;

import app.sync.model.Note;
import app.util.FieldAccessor;
import org.json.JSONObject;

/**
 * Stores all fields in one JSONObject. Method names do not match keys: setDate writes "status",
 * which getType reads, and setSubject writes "action", which getDate reads.
 */
public class ActivityEntity implements Note {

	/**
	 * This object is replaced, not cleared, by reset and setRecord, and getData hands out this
	 * same reference.
	 */
	private JSONObject data;
	
	public ActivityEntity(){
		init();
	}
	
	/**
	 * Method that initializes this object
	 */
	private void init(){
		data = new JSONObject();
	}
	
	@Override
	public void setCrmId(String crmid) {
		FieldAccessor.set(data,"crmid",crmid);
	}

	@Override
	public void setDate(String status) {
		FieldAccessor.set(data,"status",status);
	}

	@Override
	public void setSubject(String action) {
		FieldAccessor.set(data,"action",action);
	}

	@Override
	public void setData(String subject) {
		FieldAccessor.set(data,"subject",subject);
	}

	@Override
	public void setVisited(String note) {
		FieldAccessor.set(data,"note",note);
	}

	@Override
	public void setType(String date) {
		FieldAccessor.set(data,"date",date);
	}

	@Override
	public void setCreationDate(String leftVoiceMail) {
		FieldAccessor.set(data,"leftVoiceMail",leftVoiceMail);
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public String getDate() {
		return ((String) FieldAccessor.get(data, "action"));
	}

	@Override
	public String getData2() {
		return ((String) FieldAccessor.get(data, "subject"));
	}

	@Override
	public String getVisited() {
		// Reads "date", the key setType writes, so setType("x") makes this return "x". A
		// non-String under "date" makes the cast throw ClassCastException.
		return ((String) FieldAccessor.get(data, "date"));
	}

	@Override
	public String getId() {
		return ((String) FieldAccessor.get(data, "contactID"));
	}

	@Override
	public void setRecord(JSONObject data) {
		// Keeps the caller's object itself, so later setters write into it, and keys it already
		// holds, such as "company", are readable at once.
		this.data = data;
	}

	@Override
	public void setId(String contactID) {
		FieldAccessor.set(data,"contactID",contactID);
	}

	@Override
	public String getContactId() {
		return ((String) FieldAccessor.get(data, "company"));
	}

	@Override
	public void setContactId(String company) {
		FieldAccessor.set(data,"company",company);
	}

	@Override
	public String getTag() {
		return ((String) FieldAccessor.get(data, "note"));
	}
	
	@Override
	public String getType(){
		return ((String) FieldAccessor.get(data, "status"));
	}

	@Override
	public void reset() {
		// Swaps in a new empty object; an object handed out earlier by getData keeps its contents.
		init();
	}

	@Override
	public void setUploadStatus(String isUploaded) {
		FieldAccessor.set(data,"isUploaded",isUploaded);
	}
	
}
