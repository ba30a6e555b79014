package app.crm.opportunity;

import app.crm.opportunity.api.ActivityModel;
import app.util.FieldAccessor;
import org.json.JSONObject;

public class CommunicationEventRecord implements ActivityModel {

	private JSONObject data;

	public CommunicationEventRecord() {
		initRecord();
	}

	private void initRecord() {
		data = new JSONObject();
	}

	@Override
	public void setUploadStatus(String value) {
		FieldAccessor.setValue(data, "isUploaded", value);
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setContactId(String contactId) {
		FieldAccessor.setValue(data, "contactID", contactId);
	}

	@Override
	public void setCompany(String companyName) {
		FieldAccessor.setValue(data, "company", companyName);
	}

	@Override
	public void setAction(String action) {
		FieldAccessor.setValue(data, "action", action);
	}

	@Override
	public void setCrmId(String crmId) {
		FieldAccessor.setValue(data, "crmid", crmId);
	}

	@Override
	public void setDate(String date) {
		FieldAccessor.setValue(data, "date", date);
	}

	@Override
	public void setNote(String note) {
		FieldAccessor.setValue(data, "note", note);
	}

	@Override
	public void setLeftVoiceMail(String status) {
		FieldAccessor.setValue(data, "leftVoiceMail",
				status);
	}

	@Override
	public void setStatus(String status) {
		FieldAccessor.setValue(data, "status", status);
	}

	@Override
	public void setSubject(String subject) {
		FieldAccessor.setValue(data, "subject", subject);
	}

	@Override
	public void setOppoId(String oppoId) {
		FieldAccessor.setValue(data, "oppoID", oppoId);
	}

	@Override
	public void setId(String id) {
		FieldAccessor.setValue(data, "id", id);
	}

	@Override
	public String getOppoId() {
		return (String)FieldAccessor.getValue(data, "oppoID");
	}

	@Override
	public String getContactId() {
		return (String)FieldAccessor.getValue(data, "contactID");
	}

	@Override
	public String getCompany() {
		return (String)FieldAccessor.getValue(data, "company");
	}

	@Override
	public String getAction() {
		return (String)FieldAccessor.getValue(data, "action");
	}

	@Override
	public String getDate() {
		return (String)FieldAccessor.getValue(data, "date");
	}

	@Override
	public String getNote() {
		return (String)FieldAccessor.getValue(data, "note");
	}

	@Override
	public String getStatus() {
		return (String)FieldAccessor.getValue(data, "status");
	}

	@Override
	public String getSubject() {
		return (String)FieldAccessor.getValue(data, "subject");
	}

	@Override
	public String getId() {
		return (String)FieldAccessor.getValue(data, "id");
	}

}
