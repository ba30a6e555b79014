/*
 * Holds one outgoing call, SMS or email activity as a JSON object with fixed key names, written
 * and read through FieldAccessor. CrmOpportunityService fills it, sends it to the CRM as a task
 * and stores getData().toString() in the timeline table.
 */
package app.crm.opportunity;

import app.crm.opportunity.api.ActivityModel;
import app.util.FieldAccessor;
import org.json.JSONObject;

public class CommunicationEventRecord implements ActivityModel {

	/**
	 * Backing store for every field. Each setter writes one key and its getter reads the same key
	 * back, so a key's spelling must stay in step across both and with the keys the service's LIKE
	 * queries search for.
	 */
	private JSONObject data;

	public CommunicationEventRecord() {
		initRecord();
	}

	private void initRecord() {
		data = new JSONObject();
	}

	@Override
	public void setUploadStatus(String value) {
		// Takes "T" or "F" from the service after a CRM submit, so the stored timeline JSON
		// records whether the upload worked.
		FieldAccessor.set(data, "isUploaded", value);
	}

	@Override
	public Object getData() {
		// Returns the live JSONObject, not a copy, so later setter calls still show in what the
		// caller holds.
		return data;
	}

	@Override
	public void setContactId(String contactId) {
		FieldAccessor.set(data, "contactID", contactId);
	}

	@Override
	public void setCompany(String companyName) {
		FieldAccessor.set(data, "company", companyName);
	}

	@Override
	public void setAction(String action) {
		FieldAccessor.set(data, "action", action);
	}

	@Override
	public void setCrmId(String crmId) {
		FieldAccessor.set(data, "crmid", crmId);
	}

	@Override
	public void setDate(String date) {
		FieldAccessor.set(data, "date", date);
	}

	@Override
	public void setNote(String note) {
		FieldAccessor.set(data, "note", note);
	}

	@Override
	public void setLeftVoiceMail(String status) {
		FieldAccessor.set(data, "leftVoiceMail",
				status);
	}

	@Override
	public void setStatus(String status) {
		FieldAccessor.set(data, "status", status);
	}

	@Override
	public void setSubject(String subject) {
		FieldAccessor.set(data, "subject", subject);
	}

	@Override
	public void setOppoId(String oppoId) {
		FieldAccessor.set(data, "oppoID", oppoId);
	}

	@Override
	public void setId(String id) {
		FieldAccessor.set(data, "id", id);
	}

	@Override
	public String getOppoId() {
		// Every getter casts to String, so a key holding another type throws ClassCastException
		// here.
		return (String)FieldAccessor.get(data, "oppoID");
	}

	@Override
	public String getContactId() {
		return (String)FieldAccessor.get(data, "contactID");
	}

	@Override
	public String getCompany() {
		return (String)FieldAccessor.get(data, "company");
	}

	@Override
	public String getAction() {
		return (String)FieldAccessor.get(data, "action");
	}

	@Override
	public String getDate() {
		return (String)FieldAccessor.get(data, "date");
	}

	@Override
	public String getNote() {
		return (String)FieldAccessor.get(data, "note");
	}

	@Override
	public String getStatus() {
		return (String)FieldAccessor.get(data, "status");
	}

	@Override
	public String getSubject() {
		return (String)FieldAccessor.get(data, "subject");
	}

	@Override
	public String getId() {
		return (String)FieldAccessor.get(data, "id");
	}

}
