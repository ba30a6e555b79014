package app.crm.opportunity.api;

import app.common.Response;
import app.crm.opportunity.OpportunityImpl;

import java.util.List;

/**
 * Opportunity Repository
 *
 */
public interface OpportunityRepository
{

	/**
	 * Get Opportunity
	 * 
	 * @param opportunityId
	 * @return
	 */
	public OpportunityModel getOpportunity(String opportunityId);

	/**
	 * Each store method takes an activity with the opportunity, as the implementation class or
	 * as the model interface.
	 */
	public Response storeCall(ActivityModel activity, OpportunityImpl implOppo);
	public Response storeEmail(ActivityModel activity,OpportunityModel opportunity);
	
	/**
	 * Get Leads
	 * 
	 * @param contactId
	 * @return
	 */
	public List<LeadModel> getNotes(String contactId);

	public Response save(LeadModel model);
	/**
	 * Takes an Object, so a call whose argument is typed only as Object comes here and not to
	 * save(LeadModel).
	 */
	public Response save(Object oppo);
	
	/**
	 * Update Activity
	 * 
	 * @param activity
	 * @param oppo
	 * @return
	 */
	public Response storeSms(ActivityModel activity, OpportunityImpl oppo);

	/**
	 * Set Favourite
	 * 
	 * @param opportunityId
	 * @param favourite
	 * @return
	 */
	public Response setFavourite(String opportunityId, String favourite);

	/**
	 * Delete Opportunity
	 * 
	 * @param opportunityId
	 */
	public void delete(String opportunityId);

	/**
	 * Get All Opportunities
	 * 
	 * @return
	 */
	public List<OpportunityModel> getAllOpportunities();

	/**
	 * Get All
	 * 
	 * @return
	 */
	public List<OpportunityModel> getAll();

	/**
	 * Returns the ids held locally for the table name given; the sync tasks compare these with the
	 * server's ids.
	 */
	public List<Integer> getIds(String tableName);

	public Response refresh();

	/**
	 * The note carries the opportunity id itself, so nothing is kept here.
	 */
	default void setOpportunityId(String opportunityId) {}
}
