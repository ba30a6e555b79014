/*
 * Builds the SOAP add request for a task as a communication entity. It fills the action, datetime,
 * note, status, subject, personid and userid elements from the task and the user id, and the type
 * is fixed as Task.
 */
package app.crm.records;

import app.common.XmlUtils;
import app.sync.model.Note;

/**
 * Task request builder
 * 
 */
public class TaskRequest extends EntityRequest {
	private String userId = "";
	private Note task;

	/**
	 * @param sessionId
	 * @param userId
	 * @param task
	 */
	public TaskRequest(String sessionId, String userId, Note task) {
		super(sessionId, "communication");
		this.task = task;
		this.userId = userId;
	}

	@Override
	public boolean isBodyRequired() {
		return true;
	}

	@Override
	public boolean isHeaderRequired() {
		return true;
	}

	@Override
	public String assemble() {
		final StringBuilder xml = new StringBuilder();

		xml.append(XmlUtils.wrapElement("action", XmlUtils.escapeXml(task.getDate())));
		xml.append(XmlUtils.wrapElement("type", "Task"));
		xml.append(XmlUtils.wrapElement("datetime", XmlUtils.escapeXml(task.getVisited())));
		// The note, status and subject values pass through nullToEmpty before escaping; the other
		// task values are escaped as they are.
		xml.append(XmlUtils.wrapElement("note", XmlUtils.escapeXml(XmlUtils.nullToEmpty(task.getTag()))));
		xml.append(XmlUtils.wrapElement("status", XmlUtils.escapeXml(XmlUtils.nullToEmpty(task.getType()))));
		xml.append(XmlUtils.wrapElement("subject", XmlUtils.escapeXml(XmlUtils.nullToEmpty(task.getData2()))));
		xml.append(XmlUtils.wrapElement("personid", XmlUtils.escapeXml(task.getId())));
		xml.append(XmlUtils.wrapElement("userid", XmlUtils.escapeXml(userId)));
		// The companyId element is added only when the contact id is non-null and non-empty, so a
		// task with an empty contact id produces no companyId element.
		if (task.getContactId() != null && task.getContactId().isEmpty() == false) {
			xml.append(XmlUtils.wrapElement("companyId", XmlUtils.escapeXml(task.getContactId())));

		}

		return xml.toString();
	}
}
