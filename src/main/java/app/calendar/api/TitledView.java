package app.calendar.api;

/**
 * Interface for the title and subtitle views.
 */
public interface TitledView {
	
	/**
	 * Sets the title.
	 *
	 * @param title
	 *            the new title
	 */
	void setTitle(String title);
	
	/**
	 * Sets the subtitle.
	 *
	 * @param subtitle
	 *            the new subtitle
	 */
	void setSubtitle(String subtitle);
	
}
