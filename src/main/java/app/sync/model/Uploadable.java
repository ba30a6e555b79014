package app.sync.model;

/**
 * Receives the crm id and the upload status of a record.
 */
public interface Uploadable
{
	/**
	 * Both setters take plain strings, and no format is checked at this level.
	 */
	public void setCrmId(String str);
	
	public void setUploadStatus(String str);
}
