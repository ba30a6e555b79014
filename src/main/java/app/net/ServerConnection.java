/*
 * Defines the request cycle as a fixed order of abstract steps that a subclass such as
 * HttpsConnection fills in: store the URL, open the connection, add authorization, wrap the
 * request, add headers, send, release, then validate. sendRequest sends through fetchResponse and
 * reports offline state as a failed Response. sendRequestWithListener uses makeServerConnection
 * with a cancellation token and throws instead. Both keep the result in the shared response field,
 * so one instance must not run two cycles at the same time.
 */
package app.net;

import android.content.Context;

import app.common.Response;
import app.common.SecureDataWrapper;
import org.json.JSONException;
import org.json.JSONObject;
import app.sync.contract.CancellationToken;
import app.util.Logger;
import app.util.FieldAccessor;

public abstract class ServerConnection {

	private Response response;
	/**
	 * When false, the addRequestHeaders step is skipped entirely.
	 */
	public boolean includeRequestHeaders = true;
	
	public Response sendRequest(JSONObject requestJson, Context context){
		if(NetworkUtil.isNetworkAvailable(context)){
			if(!FieldAccessor.hasRequiredFields(requestJson))
				return new Response(false, "Reqiest Data Is Not Proper!", null);
			// The URL must be stored before initiateSetup opens the connection, and auth and
			// headers need that open connection.
			addURLParameters(requestJson);
			initiateSetup(requestJson);
			addBasicAuth(requestJson);
			// Authorization is built from the original requestJson, while headers and the sent
			// body use the object the wrapper returns; a result that is not a JSONObject fails the
			// cast.
			SecureDataWrapper wrapper = new SecureDataWrapper(requestJson);
			JSONObject jServerRequestJson = (JSONObject)wrapper.getData();
			if(includeRequestHeaders) addRequestHeaders(jServerRequestJson);
			response = fetchResponse(jServerRequestJson);
			// The connection is released before validation, which only works on the text already
			// read.
			clearServerConnection();
			response = validateServerResponse(response);
		}
		else{
			Logger.debug("**MobiServerConnection", "in else part of network util check");
			return new Response( false, "The Internet connection appears to be offline.", null);
		}
		return response;
	}

	public Response sendRequestWithListener(JSONObject requestJson, Context context, CancellationToken cancellationToken){
		if(NetworkUtil.isNetworkAvailable(context)){
			if(!FieldAccessor.hasRequiredFields(requestJson))
				return new Response(false, "Reqiest Data Is Not Proper!", null);
			addURLParameters(requestJson);
			initiateSetup(requestJson);
			addBasicAuth(requestJson);
			SecureDataWrapper wrapper = new SecureDataWrapper(requestJson);
			JSONObject jServerRequestJson = (JSONObject)wrapper.getData();

			if(includeRequestHeaders) addRequestHeaders(jServerRequestJson);
			response = makeServerConnection(jServerRequestJson, cancellationToken);
			clearServerConnection();
			response = validateServerResponse(response);
		}
		else{
			Logger.debug("**MobiServerConnection", "in else part of network util check");
			throw new RuntimeException("The Internet connection appears to be offline.");
		}
		return response;
	}

	public abstract void addRequestHeaders(JSONObject requestJson);
	public abstract void addURLParameters(JSONObject requestJson);
	public abstract void initiateSetup(JSONObject requestJson);
	public abstract void addBasicAuth(JSONObject requestJson); 
	public abstract Response fetchResponse(JSONObject securedRequest);
	public abstract Response validateServerResponse(Response response);
	public abstract Response makeServerConnection(JSONObject requestJson, CancellationToken cancellationToken);
	public abstract void clearServerConnection();

	public String buildServerUrls(String result, String sRequestUrl) throws JSONException {
		JSONObject responseJson = new JSONObject(result);
		String[] strSeparator = sRequestUrl.split("/");
		String protocol = strSeparator[0]+"//";
		responseJson.put("protocol", protocol);

		strSeparator = sRequestUrl.split("SmartPhone");
		String wsConnUrl = strSeparator[0];
		String wsUrl = wsConnUrl.concat("eware.dll/webservices/");
		responseJson.put("wsUrlConnection", wsUrl);
		responseJson.put("wsdlUrl", wsUrl.concat("CRMwebservice.wsdl"));
		responseJson.put("web2LeadUrl", wsConnUrl.concat("eware.dll/SubmitLead"));

		String sDataWSUrl = protocol;
		sDataWSUrl = sDataWSUrl.concat(responseJson.getString("domain")).concat("/sdata/");
		sDataWSUrl = sDataWSUrl.concat(responseJson.getString("installName")).concat("j/sagecrm/");
		responseJson.put("sDataUrl", sDataWSUrl);
		return responseJson.toString();
	}

}
