package app.crm.opportunity.api;

import app.common.Response;
import org.json.JSONObject;

/**
 * Sends requests to the CRM: an SData request described by JSON, or a SOAP request posted to a URL.
 */
public interface CrmWebService
{

	public Response sendHttpRequest(JSONObject json);

	/**
	 * requestData is posted as the request body to serverURL.
	 */
	public Response sendSoapRequest(String serverURL, String requestData);
}
