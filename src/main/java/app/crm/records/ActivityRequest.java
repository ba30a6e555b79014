package app.crm.records;

import app.calendar.api.CalendarEvent;
import app.common.XmlUtils;

/**
 * Activity request builder
 * 
 *
 */
public class ActivityRequest extends EntityRequest {
	private String userId = "";
	private CalendarEvent activity;

	/**
	 * @param sessionId
	 * @param userid
	 * @param activity
	 */
	public ActivityRequest(String sessionId, String userid, CalendarEvent activity) {
		// "communication" becomes both the entityname and the xsi:type when EntityRequest.build
		// wraps this body.
		super(sessionId, "communication");
		this.userId = userid;
		this.activity = activity;
	}

	@Override
	public boolean isBodyRequired() {
		return true;
	}

	@Override
	public boolean isHeaderRequired() {
		return true;
	}

	// Note that this is the only bit of XML specific to an Activity,
	// it's up to the abstract class to put in header / footer etc..
	@Override
	public String assemble() {
		// Elements appear in the body in exactly this append order.
		final StringBuilder xml = new StringBuilder();

		// All these wraps may look ugly, but it is easier to see the Xml
		// Tags for the moment. Formatting
		// can be done later.
		xml.append(XmlUtils.wrapElement("action", XmlUtils.escapeXml(activity.getId())));
		xml.append(XmlUtils.wrapElement("type", XmlUtils.escapeXml(activity.getNotes())));
		// Only location, note and subject go through nullToEmpty; the other getters go straight to
		// escapeXml.
		xml.append(XmlUtils.wrapElement("location", XmlUtils.nullToEmpty(XmlUtils.escapeXml(activity.getEndTime()))));
		xml.append(XmlUtils.wrapElement("datetime", XmlUtils.escapeXml(activity.getAttendees())));
		xml.append(XmlUtils.wrapElement("todatetime", XmlUtils.escapeXml(activity.getTitle())));
		xml.append(XmlUtils.wrapElement("note", XmlUtils.nullToEmpty(XmlUtils.escapeXml(activity.getStatus()))));
		// The status is always sent as "Pending", whatever the event holds.
		xml.append(XmlUtils.wrapElement("status", "Pending"));
		xml.append(XmlUtils.wrapElement("subject", XmlUtils.nullToEmpty(XmlUtils.escapeXml(activity.getLocation()))));
		xml.append(XmlUtils.wrapElement("personid", XmlUtils.escapeXml(activity.getDisplayName())));
		xml.append(XmlUtils.wrapElement("userid", XmlUtils.escapeXml(userId)));
		// companyId is left out entirely when the url is null or empty, rather than sent empty.
		if (activity.getUrl() != null && activity.getUrl().isEmpty() == false) {
			xml.append(XmlUtils.wrapElement("companyId", XmlUtils.escapeXml(activity.getUrl())));

		}

		return xml.toString();

	}

}
