package app.crm.opportunity.api;

import app.common.Response;
import org.json.JSONObject;

/**
 * Builds a record from JSON, either as an object or as a string passed with a key.
 */
public interface RecordFactory
{

	public Response sendHttpRequest(JSONObject json);

	public Response sendSoapRequest(String jsonStr, String encryptionKey);
}
