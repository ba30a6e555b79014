/*
 * Holds one opportunity note as a JSON object with fixed key names. CrmOpportunityService stamps
 * its creation date, submits it and stores getData() text locally. It rebuilds notes from that
 * text through setData.
 */
package app.crm.opportunity;

import app.crm.opportunity.api.LeadModel;
import app.util.FieldAccessor;
import org.json.JSONObject;

public class OpportunityNoteRecord implements LeadModel {

	private JSONObject data;

	public OpportunityNoteRecord() {
		initRecord();
	}

	private void initRecord() {
		data = new JSONObject();
	}

	@Override
	public void setData(JSONObject json) {
		this.data = json;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setCrmId(String crmId) {
		FieldAccessor.set(data, "crmid", crmId);
	}

	@Override
	public void setUploadStatus(String value) {
		FieldAccessor.set(data, "isUploaded", value);
	}

	@Override
	public void setCreationDate(String date) {
		FieldAccessor.set(data, "creationDate", date);
	}

	@Override
	public String getCreationDate() {
		return (String)FieldAccessor.get(data, "creationDate");
	}

	@Override
	public String getUploadStatus() {
		// refresh calls equals on this result, so a note without isUploaded throws
		// NullPointerException there.
		return (String)FieldAccessor.get(data, "isUploaded");
	}

	@Override
	public void setOppoId(String oppoID) {
		FieldAccessor.set(data, "oppoID", oppoID);
	}

	@Override
	public String getOppoId() {
		return (String)FieldAccessor.get(data, "oppoID");
	}

	@Override
	public void setNoteDescription(String description) {
		FieldAccessor.set(data, "noteDescription", description);

	}

	@Override
	public String getNoteDescription() {
		return (String)FieldAccessor.get(data, "noteDescription");
	}
}
