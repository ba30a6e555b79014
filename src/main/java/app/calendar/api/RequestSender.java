package app.calendar.api;

import app.common.Response;

/**
 * Interface for sending request.
 */
public interface RequestSender {

	/**
	 * Sends request.
	 *
	 * @param tag
	 *            the request tag
	 * @param params
	 *            the request parameters
	 * @return the response
	 */
	Response sendRequest(String tag, String params);
}
