package app.sync.model;

/**
 * Setters shared by Contact, Opportunity and Note, so editing code can set address and sort key on
 * any of them.
 */
public interface Uploadable {
	public void setAddress(String sValue);
	public void setSortKey(String sValue);
}
