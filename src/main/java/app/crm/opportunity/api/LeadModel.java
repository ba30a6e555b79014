package app.crm.opportunity.api;

import app.common.DataHolder;
import ext.json.core.JsonObject;

/**
 * A lead that can also receive text through TextSink.
 */
public interface LeadModel extends DataHolder, TextSink {

	public String getCompany();

	public String getName();
	
	public void setName(String name);
	
	public String getEmail();
	
	public void setEmail(String email);
	
	public String getPhone();
	
	public void setPhone(String phone);
	
	public void setData(JsonObject jsonObj);
}
