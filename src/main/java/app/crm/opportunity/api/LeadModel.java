/*
 * Declares a lead with string dates, an upload status, a linked opportunity id and a note
 * description, which can be filled from a JSONObject.
 */
package app.crm.opportunity.api;

import app.common.DataHolder;
import app.sync.model.Uploadable;
import org.json.JSONObject;

/**
 * A lead that can also be uploaded through Uploadable.
 */
public interface LeadModel extends DataHolder, Uploadable {

	public void setCreationDate(String date);

	public String getCreationDate();
	
	public String getUploadStatus();
	
	public void setOppoId(String oppoId);
	
	public String getOppoId();
	
	public void setNoteDescription(String description);

	public String getNoteDescription();

	/**
	 * getNote only returns getNoteDescription, so implementations supply the description alone.
	 */
	default String getNote() { return getNoteDescription(); }
	
	public void setData(JSONObject jsonObj);
}
