/*
 * Declares a note record with setRecord for loading from JSON and reset for clearing. Subject,
 * creation date and data have setters only here, while getData2 and getTag have no setter.
 */
package app.sync.model;

import app.common.DataHolder;
import org.json.JSONObject;

public interface Note extends DataHolder, Uploadable{
	public void setDate(String sValue);
	public void setSubject(String sValue);
	public void setData(String sValue);
	public void setVisited(String sValue);
	public void setType(String sValue);
	public void setCreationDate(String sValue);
	public String getDate();
	public String getData2();
	public String getVisited();
	public String getId();
	public void setRecord(JSONObject jsonObject);
	public void setId(String id);
	public String getContactId();
	public void setContactId(String contactId);
	public String getTag();
	public String getType();
	public void reset();
}
