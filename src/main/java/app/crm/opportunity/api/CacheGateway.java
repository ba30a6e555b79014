package app.crm.opportunity.api;

import app.common.Response;

import java.util.List;

/**
 * Every call here takes an SQL string and returns its result in a different shape.
 */
public interface CacheGateway
{

	public String readValue(String sql);

	public String readString(String sql);

	public List<String> readStrings(String sql);

	public List<Integer> readIntegers(String sql);

	public void evict(String sql);

	public List<String> readNames(String sql);

	public Response store(String sql);
	public Response write(String sql);
	public Response loadResponse(String sql);

}
