package app.calendar.api;

import app.common.Response;

/**
 * Interface for sending request.
 */
public interface RequestSender {

	/**
	 * Sends request.
	 *
	 * @param url
	 *            the URL to post to
	 * @param requestData
	 *            the request body
	 * @return the response
	 */
	Response sendRequest(String url, String requestData);
}
