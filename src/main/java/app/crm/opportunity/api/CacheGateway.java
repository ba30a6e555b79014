/*
 * Runs caller-built SQL against a local store. Queries return a string, a list of strings or a
 * list of integer ids, a delete returns nothing, and each insert reports its outcome as a
 * Response.
 */
package app.crm.opportunity.api;

import app.common.Response;

import java.util.List;

public interface CacheGateway
{

	public String queryUserDetails(String sql);

	public String queryOpportunity(String sql);

	public List<String> queryNotes(String sql);

	public List<Integer> queryIds(String sql);

	public void executeDelete(String sql);

	public List<String> queryOpportunities(String sql);

	public Response insertTimeLine(String sql);
	public Response insertNote(String sql);
	/** The same, with the values bound to the statement's ? placeholders. */
	public Response insertNote(String sql, Object[] bindArgs);
	public Response insertOpportunity(String sql);

}
