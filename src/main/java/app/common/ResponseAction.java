package app.common;

/**
 * Holds the title and message of a response. 
 */
public class ResponseAction {
	
	private String title;
	private String message;
	/**
	 * data has no getter or setter here. Like title, it is only visible through toString.
	 */
	private Object data;
	
	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Sets the message.
	 *
	 * @param message
	 *            the new message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "ResponseAction [title=" + title + ", message=" + message
				+ ", data=" + data + "]";
	}

	/**
	 * Sets the title.
	 *
	 * @param string
	 *            the new title
	 */
	public void setTitle(String string) {
		title = string;
	}
}
