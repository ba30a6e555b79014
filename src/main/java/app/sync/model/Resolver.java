package app.sync.model;

import app.common.Response;
import org.json.JSONObject;

/**
 * A record can be resolved either by table name and id, or from a JSONObject record.
 */
public interface Resolver {
	public Response resolve(String tableName, String recordId);
	public Response resolve(JSONObject jsonObject);
}
