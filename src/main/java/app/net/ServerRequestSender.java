/*
 * Posts a string body to a URL after a network check and turns the reply into a Response. A 200
 * reply is decompressed according to its Content-Encoding and read as UTF-8 text. Any other
 * status, and any exception, becomes a failure with a fixed message. Nothing is kept between
 * calls, and each request opens its own connection.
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

// Sends POST requests and reads the response.
public class ServerRequestSender
{
	private static final String TAG = PostConnection.class.getSimpleName();

	/**
	 * gzip data is read with GZIPInputStream, and deflate data with an Inflater in nowrap mode,
	 * which expects raw deflate data without a zlib header. Any other or absent encoding is read
	 * as is. Lines are joined without separators, and an IOException returns null, which
	 * postRequest still wraps in a success.
	 */
	private String readResponseData(HttpURLConnection connection) {
		String encoding = connection.getContentEncoding();
		String contentType = connection.getContentType();
		Logger.debug(TAG, "readResponseDataFromConnection() encoding: " + encoding + " contentType: " + contentType);

		try
		{
			InputStream stream = null;
			if (encoding != null && encoding.equalsIgnoreCase("gzip"))
				stream = new GZIPInputStream(connection.getInputStream());
			else if (encoding != null && encoding.equalsIgnoreCase("deflate"))
				stream = new InflaterInputStream(connection.getInputStream(), new Inflater(true));
			else
				stream = connection.getInputStream();

			// Response
			BufferedReader in = new BufferedReader(new InputStreamReader(stream, "utf-8"));

			StringBuilder sb = new StringBuilder();
			String output = "";

			while ((output = in.readLine()) != null)
				sb.append(output);

			in.close();

			Logger.debug(TAG, "readResponseDataFromConnection() response: " + sb.toString());
			return sb.toString();

		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			Crashlytics.logException(ioe);
		}

		return null;
	}

	public Response postRequest(String url, String data, Context context)
	{
		try
		{
			if (NetworkUtil.isNetworkAvailable(context))
			{
				URL connectUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();

				//set up connection
				connection.setConnectTimeout(60 * 1000);
				// The connect timeout above is 60 * 1000 = 60000 ms. The body bytes are produced
				// in the platform default charset.
				connection.setRequestMethod("POST");
				connection.setDoOutput(true); //to enable post
				connection.setDoInput(true);
				connection.setUseCaches(false);


				OutputStream os = connection.getOutputStream();
				os.write(data.getBytes());

				//connection
				connection.connect();
				int status = connection.getResponseCode();
				Logger.debug(TAG, "connect() status:" + status);

				//Response
				if (status == HttpURLConnection.HTTP_OK)
				{
					String response = readResponseData(connection);
					return new Response(true, "", response);
				}

				return new Response(false, "An error has occured.Please contact your system administrator!", null);
			}
			else
			{
				return new Response(false, "The internet connection appares to be offline", null);
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			Crashlytics.logException(ioe);
			// MalformedURLException is an IOException, so a bad URL string also reports the
			// offline message.
			return new Response(false, "The Internet connection appears to be offline.", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		// Reached when a non-IO exception is caught, for example when a null data string makes
		// getBytes throw.
		return new Response(false, "An error has occured.Please contact your system administrator!", null);
	}
}
