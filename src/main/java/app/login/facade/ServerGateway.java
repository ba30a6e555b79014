/*
 * Server calls: a JSON-described request, and an authentication post of a request string.
 */
package app.login.facade;

import app.common.Response;
import org.json.JSONObject;

public interface ServerGateway {
    public Response sendRequest(JSONObject requestParams);
    public Response authenticate(String serviceUrl, String requestString);
}
