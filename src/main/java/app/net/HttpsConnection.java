/*
 * Implements the ServerConnection steps over a single HTTPS connection per request cycle.
 * addURLParameters stores the URL, initiateSetup opens the connection with method and timeout, and
 * addBasicAuth and addRequestHeaders set headers on it. fetchResponse or makeServerConnection then
 * writes any body, connects and maps the status code to a Response or an exception. Connection,
 * URL, method, response format and Authorization value are fields shared across these calls, so
 * each step relies on the earlier ones having run on the same instance. clearServerConnection
 * releases everything, and validateServerResponse turns a successful text body into JSON when JSON
 * was requested.
 */
package app.net;

import android.util.Base64;

import app.common.Response;
import org.json.JSONObject;
import app.config.AppSettings;
import app.sync.contract.CancellationToken;
import app.util.Logger;
import app.util.DateTimeUtils;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;

/**
 * Sends one request per setup cycle. ServerConnection must call addURLParameters before
 * initiateSetup, because serverUrl has to be set before the connection is opened.
 */
public class HttpsConnection extends ServerConnection {

	private String requestMethod = "";
	private URL url;
	private HttpsURLConnection connection = null;
	/**
	 * Reader and writer are fields so clearServerConnection can close them after the request has
	 * been read.
	 */
	private BufferedReader reader;
	private BufferedWriter writer;
	private String serverUrl;
	private String responseFormat;
	/** The Authorization header set on the connection; the platform doesn't hand it back. */
	private String authorization;

	/**
	 * Prints every header to standard output; the status line appears in getHeaderFields under a
	 * null key. Exceptions are only logged, so header trouble never fails the request.
	 */
	private void logResponseHeaders(HttpsURLConnection connection){
		try {
			Map<String, List<String>> map = connection.getHeaderFields();
			System.out.println("Printing Response Header...\n");
			for (Map.Entry<String, List<String>> entry : map.entrySet()) {
				System.out.println("Key : " + entry.getKey() + " ,Value : " + entry.getValue());
			}		
			String server = connection.getHeaderField("Server");
			System.out.println("\nGet Response Header By Key ...\n");
			if (server == null) {
				System.out.println("Key 'Server' is not found!");
			} else {
				System.out.println("Server - " + server);
			}
			System.out.println("\n Done");
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Origins match when scheme and host match case-insensitively and the effective ports match.
	 * getPort() gives -1 for an unwritten port, so the scheme default is used: an https URL
	 * without a port and the same host with port 443 compare equal. Any null URL or host gives
	 * false.
	 */
	private static boolean isSameOrigin(URL first, URL second) {
		if (first == null || second == null || first.getHost() == null || second.getHost() == null) {
			return false;
		}
		int firstPort = first.getPort() == -1 ? first.getDefaultPort() : first.getPort();
		int secondPort = second.getPort() == -1 ? second.getDefaultPort() : second.getPort();
		return first.getProtocol().equalsIgnoreCase(second.getProtocol())
				&& first.getHost().equalsIgnoreCase(second.getHost())
				&& firstPort == secondPort;
	}

	/**
	 * Opens a fresh connection to the Location target with the same method and connect timeout,
	 * and always copies Accept. Authorization goes along only when isSameOrigin holds, so
	 * credentials stay off a different host, port or scheme. serverUrl and url are overwritten
	 * with the target, while the connection field still refers to the old, disconnected
	 * connection.
	 */
	private Response followRedirect() throws IOException{
		// Location, the original URL and the Accept header must be read before disconnect() is
		// called on the old connection.
		String newUrl = connection.getHeaderField("Location");
		URL originalUrl = connection.getURL();
		String auth = authorization;
		String accept = connection.getRequestProperty("Accept");
		connection.disconnect();
		serverUrl = DateTimeUtils.urlEncodeUtf8(newUrl);
		Logger.info("**MobiHttpsConnection"  , "initiateSetup() serverURLString:" + serverUrl);
		url = new URL(serverUrl);
		HttpsURLConnection redirectConnection = (HttpsURLConnection) url.openConnection();
		redirectConnection.setRequestMethod(requestMethod);
		redirectConnection.setConnectTimeout(120000);
		if (isSameOrigin(originalUrl, url)) {
			redirectConnection.setRequestProperty("Authorization", auth);
		}
		redirectConnection.setRequestProperty("Accept", accept);
		// Further redirects from the target are left to the platform, which does not switch
		// between http and https.
		redirectConnection.setInstanceFollowRedirects(true);
		redirectConnection.connect();
		int status = redirectConnection.getResponseCode(); 
		// The body is returned as read; unlike the direct path in fetchResponse, it does not pass
		// through buildServerUrls.
		if (status == HttpsURLConnection.HTTP_OK) {
			reader = new BufferedReader(new InputStreamReader(redirectConnection.getInputStream()));
			StringBuilder result = new StringBuilder();
			String input = null;
			while ((input = reader.readLine()) != null) {
				result.append(input);
			}
			Logger.debug("**MobiHttpsConnection", "makeServerConnection response String: " + result.toString());
			return new Response(true, "", result.toString());
		} else if (status == HttpsURLConnection.HTTP_UNAUTHORIZED) {
			Crashlytics.log("Status:"+status+" message: User Is Not Able To Authenticate!");
			return new Response(false, "User Is Not Able To Authenticate!", null);
		} else {
			Crashlytics.log("Status:"+status+" message: Redirect Failed");
			return new Response(false, "Redirect Failed", newUrl);
		}
	}

	/**
	 * Used by sendRequest, and every outcome becomes a Response. 200 yields the body, 401 an
	 * authentication failure, and 301, 302, 303 and 307 go to followRedirect. 400, 500, 502 and
	 * 504 give a server-error message, and any other status, such as 404, reaches the generic
	 * failure at the end. IOException maps to the offline message; other exceptions, such as a
	 * null connection after setup found no URL, map to the generic message.
	 */
	@Override
	public Response fetchResponse(JSONObject securedRequest) {
		Logger.debug("**MobiHttpsConnection", "makeServerConnection()");
		Logger.debug("**MobiHttpsConnection", "final request json is  : " + securedRequest);
		try {
			// fails early when no request method has been set up
			requestMethod.equals("GET");

			// With automatic redirects off, 3xx statuses reach the dispatch below, and
			// followRedirect decides whether Authorization is sent on.
			connection.setInstanceFollowRedirects( false );
			// For a non-GET method writeBody calls getOutputStream, which already connects, so
			// connect() then has no further effect.
			writeBody(securedRequest);
			connection.connect();
			int status = connection.getResponseCode(); 
			Logger.debug("**MobiHttpsConnection", "makeServerConnection() status: " + status);
			logResponseHeaders(connection);
			if (status == HttpsURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder result = new StringBuilder();
				String input = null;
				while ((input = reader.readLine()) != null) {
					result.append(input);
				}
				String response="";
				// For URLs containing this marker, the body is parsed as a JSON object and
				// enriched with derived URLs; a non-JSON body throws JSONException and ends in the
				// generic-error catch.
				if(serverUrl.contains("SageCRMMobileApp")){
					response = buildServerUrls(result.toString(), this.serverUrl);
				}else{
					response = result.toString();
				}
				Logger.debug("**MobiHttpsConnection", "makeServerConnection response String: " + response);
				return new Response(true, "", response);
			} else if (status == HttpsURLConnection.HTTP_UNAUTHORIZED) {
				Crashlytics.log("Status:"+status+" message: User Is Not Able To Authenticate!");
				return new Response(false, "User Is Not Able To Authenticate!", null);
			}else if (status == HttpsURLConnection.HTTP_MOVED_TEMP || status == HttpsURLConnection.HTTP_MOVED_PERM
					|| status == HttpsURLConnection.HTTP_SEE_OTHER || status == 307) {
				return followRedirect();
			}else if(status == HttpsURLConnection.HTTP_BAD_GATEWAY || status == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || status == HttpsURLConnection.HTTP_BAD_REQUEST || status == HttpsURLConnection.HTTP_INTERNAL_ERROR){
				Crashlytics.log("Status:"+status+" message: An error has occurred while connecting to Contoso Server. Please contact your system administrator.");
				return new Response(false, "An error has occurred while connecting to Contoso Server. Please contact your system administrator.", null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			return new Response(false, "The Internet connection appears to be offline.", null);
		} catch (Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
			return new Response(false, "An error has occured.Please contact your system administrator!", null);
		}
		Crashlytics.log("message: An error has occured.Please contact your system administrator!");
		return new Response(false, "An error has occured.Please contact your system administrator!", null);
	}

	/**
	 * Used by sendRequestWithListener. Redirect following stays at the connection default, and
	 * each failure is thrown as RuntimeException, so a 3xx that reaches the check or any unlisted
	 * status ends in an exception. Only 200 and 401 return a Response.
	 */
	@Override
	public Response makeServerConnection(JSONObject requestJson, CancellationToken cancellationToken) {
		Logger.debug("**MobiHttpsConnection", "makeServerConnection()");
		Logger.debug("**MobiHttpsConnection", "final request json is  : " + requestJson);
		try {
			// fails early when no request method has been set up
			requestMethod.equals("GET");

			writeBody(requestJson);
			connection.connect();
			int status = connection.getResponseCode();
			Logger.debug("**MobiHttpsConnection", "makeServerConnection() status: " + status);
			logResponseHeaders(connection);
			if (status == HttpsURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder result = new StringBuilder();
				String input = null;
				while ((input = reader.readLine()) != null) {
					result.append(input);
					// The token is checked after each line, so cancellation takes effect between
					// lines; the connection is stored in AppSettings.httpsConnection before the
					// exception is raised.
					if (cancellationToken != null && cancellationToken.isCancelled()) {
						connection.disconnect();
						AppSettings.httpsConnection = connection;
						Logger.debug("**MobiHttpsConnection", "sybc canceld");
						throw new RuntimeException("sync terminated.");
					}
				}
				Logger.debug("**MobiHttpsConnection", "makeServerConnection response String: " + result.toString());
				return new Response(true, "", result.toString());
			} else if (status == HttpsURLConnection.HTTP_UNAUTHORIZED) {
				Crashlytics.log("Status:"+status+"message User Is Not Able To Authenticate!");
				return new Response(false, "User Is Not Able To Authenticate!", null);
			}else if (status == HttpsURLConnection.HTTP_MOVED_TEMP || status == HttpsURLConnection.HTTP_MOVED_PERM
					|| status == HttpsURLConnection.HTTP_SEE_OTHER || status == 307) {
				Crashlytics.log("Status:"+status+"message An error has occured.Please contact your system administrator!");
				return new Response(false, "An error has occured.Please contact your system administrator!", null);
			}else if(status == HttpsURLConnection.HTTP_BAD_GATEWAY || status == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || status == HttpsURLConnection.HTTP_BAD_REQUEST || status == HttpsURLConnection.HTTP_INTERNAL_ERROR){
				Crashlytics.log("Status:"+status+"message An error has occurred while connecting to Contoso Server. Please contact your system administrator.");
				return new Response(false, "An error has occurred while connecting to Contoso Server. Please contact your system administrator.", null);
			}
		} catch (ConnectException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			Logger.debug("**MobiHttpsConnection", "MobiHttpsConnection:makeServerConnection()");
			throw new RuntimeException("The Internet connection appears to be offline.");
		} catch (IOException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			throw new RuntimeException("The Internet connection appears to be offline.");
		} catch (Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
			// The cancellation exception from inside the try lands in this catch, so its message
			// is checked to keep it distinct from the generic error.
			if ("sync terminated.".equals(e.getMessage())) {
				throw new RuntimeException("sync terminated.");
			}
			throw new RuntimeException("An error has occured.Please contact your system administrator!");
		}
		Crashlytics.log("message An error has occured.Please contact your system administrator!");
		throw new RuntimeException("");
	}

	@Override
	public void clearServerConnection() {
		Logger.debug("**MobiHttpsConnection", "clearServerConnection()");
		try{
			if (writer != null)
				writer.close();
			if (reader != null)
				reader.close();
			if (connection != null)
				connection.disconnect();
		} catch (Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Needs the connection from initiateSetup; without it, only a log line is written.
	 * user:password is UTF-8 encoded and Base64 encoded without line breaks, so user a and
	 * password b give Basic YTpi; the cloud environment uses the scheme word in upper case. A
	 * missing credential or environment key makes getString throw, leaving the request without
	 * Authorization.
	 */
	@Override
	public void addBasicAuth(JSONObject requestJson) {
		Logger.debug("**MobiHttpsConnection", "addBasicAuth()");
		try{
			if ( connection != null ) {
				String user = requestJson.getString("userName");
				String password = requestJson.getString("password");
				String envType = requestJson.getString("typeOfLoginEnvironment");
				String authType = "Basic";
				if(envType!=null && envType.equals("TYPE_OF_LOGIN_ENVIRONMENT_CLOUD")){
					authType = "BASIC";
				}
				String basicAuth = authType + " " +  Base64.encodeToString((user + ":" + password).getBytes("UTF8"), Base64.NO_WRAP);
				Logger.debug("**MobiHttpsConnection", "authStr ::>"+authType);
				authorization = basicAuth;
				connection.setRequestProperty("Authorization", basicAuth);
			} else {
				Logger.info("**MobiHttpsConnection", "addBasicAuth() connection is NULL");
			}
		} catch (Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * A missing requiredResponseFormat makes getString throw before any header is set.
	 * Content-Length comes from the same JSON text that writeBody sends, and both use the platform
	 * default charset, so the declared and written lengths agree.
	 */
	@Override
	public void addRequestHeaders(JSONObject requestJson) {
		Logger.debug("**MobiHttpsConnection", "addRequestHeaders()");
		try{
			String reResFormat = requestJson.getString("requiredResponseFormat");
			if( reResFormat.equals("RES_FORMAT_JSON") ){
				connection.setRequestProperty("Accept","application/json;vnd.sage=sdata");
			}
			if(!requestMethod.equals("GET")){
				connection.setRequestProperty("Content-Length", "" + Integer.toString(requestJson.toString().getBytes().length));
				connection.setRequestProperty("Content-Language", "en-US");
				connection.setRequestProperty("content-type","application/octet-stream");
			}
		} catch (Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * When serverURL is missing, getString throws, serverUrl keeps its previous value (possibly
	 * null), and initiateSetup then opens nothing.
	 */
	@Override
	public void addURLParameters(JSONObject requestJson) {
		Logger.debug("**MobiHttpsConnection", "addURLParameters()");
		try {
			serverUrl = requestJson.getString("serverURL");
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * optString gives an empty string for a missing key instead of throwing. The connection is
	 * opened only for a non-empty serverUrl, with a connect timeout of 120000 ms (two minutes) and
	 * no read timeout set.
	 */
	@Override
	public void initiateSetup(JSONObject requestJson) {
		Logger.debug("**MobiHttpsConnection", "initiateSetup()");
		try {
			requestMethod = requestJson.optString("serverRequestMethod");
			responseFormat = requestJson.optString("requiredResponseFormat");
			if((serverUrl != null) && (!serverUrl.isEmpty()) ) {
				serverUrl = DateTimeUtils.urlEncodeUtf8(serverUrl);
				Logger.info("**MobiHttpsConnection"  , "initiateSetup() serverURLString:" + serverUrl);
				url = new URL(serverUrl);
				connection = (HttpsURLConnection) url.openConnection();
				connection.setRequestMethod(requestMethod);
				connection.setConnectTimeout(120000);
			} else {
				Logger.info("**MobiHttpsConnection", "initiateSetup() serverURLString NOT found" );
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Only successful responses are reworked; failures and null pass through. With the JSON
	 * format, a trimmed body in braces becomes a JSONObject and one in brackets a JSONArray, so "
	 * [1,2] " gives two elements; anything else fails carrying the raw text. With another format a
	 * non-empty body passes unchanged. An empty body fails either way, null data returns null, and
	 * a parse error gives the generic failure.
	 */
	@Override
	public Response validateServerResponse(Response response) {
		Logger.debug("**MobiHttpsConnection", "validateServerResponse()");
		if (response != null && response.isSuccess()) {
			try{
				if(response.getData() != null){
					String responseString = response.getData().toString();
					if(responseString != null && !responseString.isEmpty()){
						if( (responseFormat != null && !responseFormat.isEmpty()) && (responseFormat.equals("RES_FORMAT_JSON")) ){
							if ( responseString.trim().startsWith("{") && responseString.trim().endsWith("}") ){
								JSONObject currentJson = new JSONObject( responseString );
								response = new Response(true, "Successfull!", currentJson);
							}else if ( responseString.trim().startsWith("[") && responseString.trim().endsWith("]") ){
								JSONArray currentArray = new JSONArray(responseString);
								response = new Response(true, "Successfull!", currentArray);
							}
							else {
								response = new Response(false, "An error has occurred while connecting to Contoso Server. Please contact your system administrator.", responseString);
							}
						}
					}else {
						response = new Response(false, "Data Is Not Proper!", responseString);
					}
				}else {
					response = null;
				}
			}catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
				response = new Response(false, "An error has occured.Please contact your system administrator!", null);
			}
		}
		return response;
	}

	/** A request other than GET carries the request JSON as its body, as its Content-Length says. */
	private void writeBody(JSONObject request) throws IOException {
		// setDoOutput must come before getOutputStream. The writer stays open for
		// clearServerConnection to close.
		if (!requestMethod.equals("GET")) {
			connection.setDoOutput(true);
			writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
			writer.write(request.toString());
			writer.flush();
		}
	}
}
