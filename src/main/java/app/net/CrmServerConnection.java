/*
 * Carries out one HTTP call to a CRM server in steps that share instance fields. addURLParameters
 * stores the URL; initiateSetup reads the method and response format and opens the connection;
 * addBasicAuth and addRequestHeaders set headers on that connection. makeServerConnection or
 * fetchResponse then writes the body, connects and reads the reply, and clearServerConnection
 * closes the streams and disconnects. Headers must be set before those sending methods run,
 * because HttpURLConnection throws on setRequestProperty once connected. Each call overwrites the
 * URL, connection and stream fields, so an instance handles one request at a time.
 */
package app.net;

import android.util.Base64;

import app.common.Response;
import app.util.Logger;
import app.sync.DefaultSyncCommunication;
import app.sync.contract.CancellationToken;
import app.util.DateTimeUtils;

import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class CrmServerConnection extends ServerConnection
{
	private static final String TAG = "b.c.a.c.a";

	private URL url = null;
	/**
	 * Set by initiateSetup and "" until then. The value "GET" suppresses both the request body and
	 * the JSON length headers.
	 */
	private String requestMethod = "";
	private String serverUrl = null;
	private HttpURLConnection connection = null;
	/**
	 * Set by initiateSetup. Only "RES_FORMAT_JSON" makes validateServerResponse re-parse the
	 * reply.
	 */
	private String responseFormat;
	/**
	 * The writer and reader are fields so that clearServerConnection can close whatever the last
	 * send opened.
	 */
	private BufferedWriter writer = null;
	private BufferedReader reader = null;

	/**
	 * Null and failed responses pass through unchanged. A success with null data yields null, and
	 * a success with empty text yields a failure carrying that text.
	 */
	@Override
	public Response validateServerResponse(Response rsp)
	{
		Logger.debug(TAG, "validateServerResponse()");
		try
		{
			if (rsp == null)
				return rsp;

			// For the JSON format, trimmed text framed by braces becomes a JSONObject and text
			// framed by square brackets becomes a JSONArray. For example, " [1,2] " yields a
			// two-element JSONArray, while "<ok/>" yields a failure carrying the raw text.
			if (rsp.isSuccess())
			{
				if (rsp.getData() == null)
					return null;

				String data = rsp.getData().toString();

				if (data == null || data.isEmpty())
					return new Response(false, "Data Is Not Proper!", data);

				//Not to proceide further for non standard JSON responses
				if (responseFormat != null && responseFormat.equals("RES_FORMAT_JSON"))
				{
					//Incase of valid JSON return it to parent for further processing fromt that point
					if (data.trim().startsWith("{") && data.trim().endsWith("}"))
						return new Response(true, "Successfull!", new JSONObject(data));

					else if (data.trim().startsWith("[") && data.trim().endsWith("]"))
						return new Response(true, "Successfull!", new JSONArray(data));
					else
						return new Response(false, "An error has occurred while connecting to Sage CRM. Please contact your system administrator.", data);
				}
			}
			// Returned untouched for failures and for successes whose requested format is anything
			// other than JSON.
			return rsp;
		}
		catch (Exception e)
		{
			// Text that only looks framed, such as "{abc}", makes the JSON constructor throw and
			// ends here as a generic failure with no data.
			e.printStackTrace();
			Crashlytics.logException(e);
			return new Response(false, "An error has occured.Please contact your system administrator!", null);
		}
	}

	/**
	 * Needs initiateSetup to have opened the connection first. With no server URL, connection
	 * stays null, connect() throws, and the generic catch rethrows it.
	 */
	@Override
	public Response makeServerConnection(JSONObject requestJSON, CancellationToken cancellationToken)
	{
		Logger.debug(TAG, "makeServerConnection()");
		Logger.debug(TAG, "final request json is  : " + requestJSON);

		try
		{
				requestMethod.equals("GET");
				// Opening the output stream starts the connection, so all headers must already be
				// in place before this call.
				writeBody(requestJSON);
				connection.connect();

				int status = connection.getResponseCode();

				Logger.debug(TAG, "makeServerConnection() status: " + status);
				//Response
				if (status == HttpURLConnection.HTTP_OK)
				{
					// On 200 the body is read line by line and joined with no separators, so
					// "a\nb" becomes "ab". The joined text is also handed to
					// DefaultSyncCommunication.saveResponse.
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

					StringBuilder sb = new StringBuilder();
					String output;

					while ((output = reader.readLine()) != null)
						sb.append(output);

					DefaultSyncCommunication.saveResponse(sb.toString());

					Logger.debug(TAG, "makeServerConnection response String: " + sb.toString());
					return new Response(true, "", sb.toString());
				}
				else if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					Crashlytics.log("Status:" + status + " message: User Is Not Able To Authenticate!");
					return new Response(false, "User Is Not Able To Authenticate!", null);
				}
				else if (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_SEE_OTHER || status == 307)
				{
					// Redirect codes 301, 302, 303 and 307 are all reported as the generic
					// failure.
					Crashlytics.log("Status:" + status + " message: An error has occured.Please contact your system administrator!");
					return new Response(false, "An error has occured.Please contact your system administrator!", null);
				}
				else if (status == HttpURLConnection.HTTP_BAD_GATEWAY || status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_INTERNAL_ERROR)
				{
					// Codes 502, 504, 400 and 500 map to the connection-error message. Any other
					// status, such as 403 or 404, drops out of the chain to the generic failure
					// after the try block.
					Crashlytics.log("Status:" + status + "message: An error has occurred while connecting to Sage CRM. Please contact your system administrator.");
					return new Response(false, "An error has occurred while connecting to Sage CRM. Please contact your system administrator.", null);
				}
		}
		catch (ConnectException ce)
		{
			ce.printStackTrace();
			Crashlytics.logException(ce);
			// ConnectException is a subclass of IOException, so both catch blocks turn network
			// failures into the same unchecked "offline" exception. Callers of this method get
			// exceptions here, not failed Responses.
			throw new RuntimeException("The Internet connection appears to be offline.");
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			Crashlytics.logException(ioe);
			throw new RuntimeException("The Internet connection appears to be offline.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);

			// A "sync terminated." message is rethrown with its text intact; every other error
			// collapses into one generic message.
			if ("sync terminated.".equals(e.getMessage()))
				throw new RuntimeException("sync terminated.");
			else
				throw new RuntimeException("An error has occured.Please contact your system administrator!");
		}
		Crashlytics.log("message An error has occured.Please contact your system administrator!");
		return new Response(false, "An error has occured.Please contact your system administrator!", null);
	}

	/**
	 * Closes the writer, then the reader, then disconnects. Exceptions are logged and swallowed,
	 * so none reaches the caller.
	 */
	@Override
	public void clearServerConnection()
	{
		Logger.debug(TAG, "clearServerConnection()");
		try
		{
			if (writer != null)
				writer.close();
			if (reader != null)
				reader.close();
			if (connection != null)
				connection.disconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Sets the Authorization header from userName and password joined by a colon, UTF-8 encoded
	 * and Base64 encoded with NO_WRAP so the header value has no line break. The scheme word is
	 * "BASIC" for the cloud login environment and "Basic" for anything else. A missing key makes
	 * getString throw, which is logged and leaves the header unset.
	 */
	@Override
	public void addBasicAuth(JSONObject requestJSON)
	{
		Logger.debug(TAG, "addBasicAuth()");
		try
		{
			if (connection != null)
			{

				String username = requestJSON.getString("userName");
				String password = requestJSON.getString("password");

				String typeOfLoginEnvironment = requestJSON.getString("typeOfLoginEnvironment");

				String login = typeOfLoginEnvironment != null && typeOfLoginEnvironment.equals("TYPE_OF_LOGIN_ENVIRONMENT_CLOUD") ? "BASIC" : "Basic";

				String authStr = login + " " + Base64.encodeToString((username + ":" + password).getBytes("UTF8"), Base64.NO_WRAP);

				connection.setRequestProperty("Authorization", authStr);
			}
			else
			{
				Logger.error(TAG, "addBasicAuth() connection is NULL");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Adds the headers only when the JSON format is requested and the method is not GET.
	 * Content-Length counts the bytes of requestJSON.toString() in the default charset, the same
	 * text writeBody sends; for example, {"a":1} gives "7". A missing format key or a null
	 * connection throws and is logged.
	 */
	@Override
	public void addRequestHeaders(JSONObject requestJSON)
	{
		Logger.debug(TAG, "addRequestHeaders()");
		try
		{
			String format = requestJSON.getString("requiredResponseFormat");
			if (format.equals("RES_FORMAT_JSON") && !requestMethod.equals("GET"))
			{
				connection.setRequestProperty("Content-Length", "" + Integer.toString(requestJSON.toString().getBytes().length));
				connection.setRequestProperty("Content-Language", "en-US");
				connection.setRequestProperty("content-type", "application/octet-stream");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Only stores the URL, so it must run before initiateSetup, which reads serverUrl.
	 */
	@Override
	public void addURLParameters(JSONObject requestJSON)
	{
		Logger.debug(TAG, "addURLParameters()");

		try
		{
			// If the serverURL key is missing, the exception is logged and serverUrl keeps its
			// previous value, which is null on a fresh instance.
			serverUrl = requestJSON.getString("serverURL");

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	public void initiateSetup(JSONObject requestJSON)
	{
		Logger.debug(TAG, "initiateSetup()");
		try
		{
			// optString yields "" for a missing key, so requestMethod and responseFormat are never
			// null after this call.
			requestMethod = requestJSON.optString("serverRequestMethod");
			responseFormat = requestJSON.optString("requiredResponseFormat");
			if (serverUrl != null && !serverUrl.isEmpty())
			{
				// The result of DateTimeUtils.urlEncodeUtf8 replaces serverUrl, so fetchResponse
				// later checks this processed value.
				serverUrl = DateTimeUtils.urlEncodeUtf8(serverUrl);
				Logger.debug(TAG, "initiateSetup() serverURLString:" + serverUrl);

				url = new URL(serverUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod(requestMethod);
				// The connect timeout is 120 * 1000 = 120000 ms, which is two minutes.
				connection.setConnectTimeout(120 * 1000);
			}
			else
			{
				Logger.error(TAG, "initiateSetup() serverURLString NOT found");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Same status handling as makeServerConnection, but failures come back as Response objects
	 * instead of thrown exceptions.
	 */
	@Override
	public Response fetchResponse(JSONObject requestJSON)
	{
		Logger.debug(TAG, "makeServerConnection()");
		Logger.debug(TAG, "final request json is  : " + requestJSON);

		try
		{
			requestMethod.equals("GET");
			writeBody(requestJSON);
			connection.connect();

			int status = connection.getResponseCode();

			Logger.debug(TAG, "makeServerConnection() status: " + status);
			//Response
			if (status == HttpURLConnection.HTTP_OK)
			{
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				StringBuilder sb = new StringBuilder();
				String output;

				while ((output = reader.readLine()) != null)
					sb.append(output);

				String responseString;
				// When the URL contains "SageCRMMobileApp", the body is passed through
				// buildServerUrls and its result is returned instead of the raw text. Unlike
				// makeServerConnection, this method saves nothing through
				// DefaultSyncCommunication.
				if (serverUrl.contains("SageCRMMobileApp"))
					responseString = buildServerUrls(sb.toString(), serverUrl);
				else
					responseString = sb.toString();

				Logger.debug(TAG, "makeServerConnection response String: " + responseString);
				return new Response(true, "", responseString);
			}
			else if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				Crashlytics.log("Status:" + status + " message: User Is Not Able To Authenticate!");
				return new Response(false, "User Is Not Able To Authenticate!", null);
			}
			else if (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_SEE_OTHER || status == 307)
			{
				Crashlytics.log("Status:" + status + " message: An error has occured.Please contact your system administrator!");
				return new Response(false, "An error has occured.Please contact your system administrator!", null);
			}
			else if (status == HttpURLConnection.HTTP_BAD_GATEWAY || status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_INTERNAL_ERROR)
			{
				Crashlytics.log("Status:" + status + " message:An error has occurred while connecting to Sage CRM. Please contact your system administrator.");
				return new Response(false, "An error has occurred while connecting to Sage CRM. Please contact your system administrator.", null);
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			Crashlytics.logException(ioe);
			// Any IOException becomes an "offline" failure. Everything else, such as a null
			// connection after a setup that found no URL, becomes the generic failure.
			return new Response(false, "The Internet connection appears to be offline.", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
			return new Response(false, "An error has occured.Please contact your system administrator!", null);
		}
		// Reached for statuses outside the handled sets.
		Crashlytics.log("message An error has occured.Please contact your system administrator!");
		return new Response(false, "An error has occured.Please contact your system administrator!", null);
	}

	/** A request other than GET carries the request JSON as its body, as its Content-Length says. */
	private void writeBody(JSONObject request) throws IOException
	{
		if (!requestMethod.equals("GET"))
		{
			// setDoOutput(true) must come before getOutputStream, which otherwise throws. GET
			// requests skip this whole block and send no body.
			connection.setDoOutput(true);
			writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
			writer.write(request.toString());
			// Flushing pushes the text out before connect() runs. The writer itself stays open
			// until clearServerConnection.
			writer.flush();
		}
	}
}
