package app.common;

/**
 * A data holder interface, used to access the underlying data.
 */
public interface DataHolder {

	/**
	 * Gets the data.
	 *
	 * @return the data
	 */
	Object getData();
}
