/*
 * Posts a string body over HTTPS and returns the response text in a Response. sendPost opens the
 * connection and writes the bytes; only for status 200 does it pass the connection to
 * readResponseData, which removes gzip or deflate encoding before reading UTF-8 text.
 */
package app.net;

import android.content.Context;

import app.common.Response;
import app.util.Logger;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public class PostConnection {

	private static final String TAG = "d";

	/**
	 * Deflate is read with a nowrap Inflater, which expects raw deflate data without a zlib
	 * header. Lines are joined without separators. On IOException the result is null, so sendPost
	 * can still report success with null data.
	 */
	private String readResponseData(HttpsURLConnection connection) {
		String responseString = null;
		BufferedReader reader = null;
		StringBuilder result;
		String input;
		String encoding = connection.getContentEncoding();
		String contentType = connection.getContentType();
		Logger.debug(TAG, "readResponseDataFromConnection() encoding: "+encoding+" contentType: "+contentType);
		try {
			InputStream inputStream;
			if(encoding!=null && encoding.equalsIgnoreCase("gzip")){
				inputStream = new GZIPInputStream(connection.getInputStream());
			}else if(encoding!=null && encoding.equalsIgnoreCase("deflate")){
				inputStream = new InflaterInputStream(connection.getInputStream(), new Inflater(true));
			}else {
				inputStream = connection.getInputStream();
			}
			reader = new BufferedReader( new InputStreamReader(inputStream, "utf-8"));

			result = new StringBuilder();
			while ((input = reader.readLine()) != null) {
				result.append(input);
			}
			reader.close();
			reader = null;
			responseString = result.toString();
			Logger.debug(TAG, "readResponseDataFromConnection() response: " + responseString);
		} catch (IOException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return responseString;
	}

	/**
	 * Connect timeout is 60000 ms. The body uses the platform default charset, and getOutputStream
	 * already connects, so the later connect() has no further effect. A status other than 200, or
	 * a non-IO exception, ends in the generic failure at the end; IOException maps to the offline
	 * message.
	 */
	public Response sendPost(String url,String paramsString, Context context) {
		try {
			if(NetworkUtil.isNetworkAvailable(context)) {
				URL connectUrl = new URL(url);
				HttpsURLConnection connection = (HttpsURLConnection) connectUrl.openConnection();
				connection.setConnectTimeout(60000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);

				OutputStream os = connection.getOutputStream();
				os.write(paramsString.getBytes());

				connection.connect();

				int status = connection.getResponseCode();
				Logger.debug(TAG, "connect() status:" + status);
				if (status == HttpURLConnection.HTTP_OK) {
					String responseString = readResponseData(connection);
					return new Response(true, "", responseString);
				}
			}else{
				return new Response(false, "The Internet connection appears to be offline.", null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			return new Response(false, "The Internet connection appears to be offline.", null);
		} catch (Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return new Response(false, "An error has occured.Please contact your system administrator!", null);
	}

}
