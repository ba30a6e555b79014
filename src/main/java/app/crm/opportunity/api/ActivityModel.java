/*
 * Declares an activity as a DataHolder that can be uploaded, with every field held as a string,
 * and ties it to a contact, a company and an opportunity through their ids.
 */
package app.crm.opportunity.api;

import app.common.DataHolder;
import app.sync.model.Uploadable;

/**
 * An activity, which can also be uploaded through Uploadable; dates are passed as strings.
 */
public interface ActivityModel extends DataHolder, Uploadable
{

	public void setContactId(String contactId);

	public String getSubject();

	public void setCompany(String company);

	public void setAction(String action);

	public void setSubject(String subject);

	public void setDate(String date);
	
	public void setNote(String note);
	
	/**
	 * Takes a status string for the voice mail flag; this interface offers no getter for it.
	 */
	public void setLeftVoiceMail(String status);
	
	public void setOppoId(String oppoId);
	
	public String getOppoId();
	
	public void setStatus(String status); 
	
	public String getContactId();
	public String getCompany();
	
	public String getId();

	public void setId(String id);
	
	public String getAction();
	
	public String getDate();

	public String getNote();
	
	public String getStatus();
}
