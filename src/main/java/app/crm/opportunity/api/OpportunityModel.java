/*
 * Declares an opportunity as a DataHolder whose fields are all strings, including dates, totals
 * and flags. setData fills it from a JSONObject, and getName derives its display name from the
 * description.
 */
package app.crm.opportunity.api;

import app.common.DataHolder;
import org.json.JSONObject;

/**
 * Opportunity Model
 *
 */
public interface OpportunityModel extends DataHolder
{

	public void setStatus(String status);

	public void setNote(String note);

	public void setOppoId(String oppoId);

	public void setAssignedUser(String assignedUser);

	public void setCertainty(String certainty);

	public void setReference(String reference);

	public void setStage(String stage);

	/**
	 * Get Contact Id
	 * 
	 * @return
	 */
	public String getContactId();

	public void setData(JSONObject jsonObj);

	public void setContactId(String contactId);

	public void setPriority(String priority);

	public String getCompany();

	public void setCompany(String company);

	public void setOpeningDate(String openingDate);

	public String getNote();

	/**
	 * Quote and order totals are strings, so a caller must parse them before doing any arithmetic.
	 */
	public void setTotalQuoteValue(String totalQuoteValue);

	public String getStatus();

	public String getTotalOrderValue();

	public void setForecast(String forecast);

	public String getOppoId();

	public void setSource(String source);

	public String getPriority();

	/**
	 * Company id, owner id, primary user id, deleted flag and currency symbol can be set, but this
	 * interface has no getter for any of them.
	 */
	public void setCompanyId(String companyId);

	public String getOpeningDate();

	public void setOwnerId(String ownerId);

	public String getOppoChannelId();

	public void setDeleted(String deleted);

	public void setType(String type);

	public void setOppoChannelId(String oppoChannelId);

	/**
	 * The favourite flag is a string rather than a boolean, and the repository's setFavourite also
	 * passes it as a string.
	 */
	public String getIsFavourite();

	public void setIsFavourite(String isFavourite);

	public String getReference();

	public void setOpportunityDescription(String opportunityDescription);

	/**
	 * Updated, opening and close dates are strings, and this interface fixes no format for them.
	 */
	public String getUpdatedDate();

	public void setOppoPrimaryUserId(String oppoPrimaryUserId);

	public String getCloseDate();

	public void setCloseDate(String closeDate);

	public String getOpportunityDescription();

	public void setUpdatedDate(String updatedDate);

	public String getTeam();

	public void setTotalOrderValue(String totalOrderValue);

	public String getStage();

	public String getSource();

	public void setTeam(String team);

	public String getForecast();

	public void setCurrencySymbol(String currencySymbol);

	public String getCertainty();

	public String getTotalQuoteValue();

	public String getAssignedUser();

	public String getType();

	/**
	 * The opportunity is named by its description, which the lists show and search.
	 */
	default String getName() { return getOpportunityDescription(); }
}
