package app.common;

/**
 * A response for an operation.  
 */
public class Response {

	/** Flag to indicate the success of the operation. Either success or failure. */
	private boolean success;
	
	/** The message indicating further information for the status of the operation. */
	private String message;
	
	/** The data that is generated from the operation or the received response. */
	private Object data;
	
	/**
	 * Instantiates a new response.
	 *
	 * @param isSuccess
	 *            flag indicating success or failure of the operation.
	 * @param message
	 *            the message with further information
	 * @param data
	 *            the data received as part of the response
	 */
	public Response(boolean isSuccess, String message, Object data) {
		// There are no setters, so all three values are fixed once constructed.
		super();
		this.success = isSuccess;
		this.message = message;
		this.data = data;
	}
	
	/**
	 * Gets the data.
	 *
	 * @return the data
	 */
	public Object getData() {
		return data;
	}
	
	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Checks if is success.
	 *
	 * @return true, if is success
	 */
	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		// Includes data through its own toString. A null message or data prints as "null".
		return "Response [isSuccess=" + success + ", message=" + message
				+ ", data=" + data + "]";
	}
}
