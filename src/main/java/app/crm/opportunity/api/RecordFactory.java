package app.crm.opportunity.api;

import app.common.Response;
import ext.json.core.JsonObject;

/**
 * Builds a record from JSON, either as an object or as a string passed with a key.
 */
public interface RecordFactory
{

	public Response create(JsonObject json);

	public Response create(String jsonStr, String encryptionKey);
}
