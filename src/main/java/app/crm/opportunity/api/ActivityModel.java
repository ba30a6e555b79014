package app.crm.opportunity.api;

import app.common.DataHolder;

/**
 * An activity, which can also receive text through TextSink; dates are passed as strings.
 */
public interface ActivityModel extends DataHolder, TextSink
{

	public String getActivityType();

	public String getSubject();

	public String getDescription();

	public void setActivityType(String activityType);

	public void setSubject(String subject);

	public void setDescription(String description);
	
	public void setNotes(String note);
	
	public void setStartDate(String startDate);
	
	public void setEndDate(String endDate);
	
	public void setLocation(String location);
	
	public void setStatus(String status); 
	
	public String getStartDate();
	public String getEndDate();
	
	public String getId();

	public void setId(String id);
	
	public String getOwnerId();
	
	public void setOwnerId(String ownerId);

	public String getTitle();
	
	public String getPriority();
}
