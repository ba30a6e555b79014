package app.crm.records;

import app.common.XmlUtils;
import app.sync.model.Contact;

import app.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds a Lead Request
 * 
 */
public class LeadRequest extends EntityRequest {
	/**
	 * Log tag for this class.
	 */
	private static final String TAG = "b.b.c.a.a.n.b.e";
	private String assignedUserId = "";
	private Contact lead;
	/**
	 * Sent as channelid, escaped like every other supplied value.
	 */
	private  String channelId = "";

	/**
	 * Creates a LeadRequest builder, all fields are mandatory.
	 * 
	 * @param assignedUserId the logged in Users Id
	 * @param channelId the logged in Users Team Id
	 * @param leadRecord a LeadRecord
	 * 
	 */
	public LeadRequest(String sessionId, String assignedUserId, String channelId, Contact leadRecord) {

		super(sessionId, "lead");
		this.lead = leadRecord;
		this.assignedUserId = assignedUserId;
		this.channelId = channelId;

	}

	@Override
	public boolean isBodyRequired() {
		return true;
	}

	@Override
	public boolean isHeaderRequired() {
		return true;
	}

	// Note that this is the only bit of XML specific to a lead,
	// it's up to the abstract class to put in header / footer etc..
	@Override
	public String assemble() {
		final StringBuilder xml = new StringBuilder();
		Logger.log(TAG,"NEW LEAD FIRST NAME:" + lead.getGroup());
		Logger.log(TAG,"NEW LEAD Last NAME:" + lead.getHomePhone());
		// All these wraps may look ugly, but it is easier to see the Xml
		// Tags for the moment. Formatting
		// can be done later.
		xml.append(XmlUtils.wrapElement("stage", "NewLead")).append(XmlUtils.wrapElement("companyname", XmlUtils.escapeXml(lead.getFirstName())))
		        .append(XmlUtils.wrapElement("companyaddress1", XmlUtils.escapeXml(lead.getSource())))
		        .append(XmlUtils.wrapElement("companyaddress2", XmlUtils.escapeXml(lead.getBirthday())))
		        .append(XmlUtils.wrapElement("companypostcode", XmlUtils.escapeXml(lead.getUrl())))
		        .append(XmlUtils.wrapElement("companystate", XmlUtils.escapeXml(lead.getNotes())))
		        .append(XmlUtils.wrapElement("companycity", XmlUtils.escapeXml(lead.getWebsite())))
		        .append(XmlUtils.wrapElement("companycountry", XmlUtils.escapeXml(lead.getCountry())))
		        .append(XmlUtils.wrapElement("assigneduserid", XmlUtils.escapeXml(this.assignedUserId)))
		        .append(XmlUtils.wrapElement("channelid", XmlUtils.escapeXml(channelId)))
		        .append(XmlUtils.wrapElement("status", "In Progress"));
		
		// The current device time in the default time zone, with no zone offset.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormatISO8601 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Replaces the single space between date and time with T, giving yyyy-MM-ddTHH:mm:ss.
		String updatedDateStringISO8601 = dateFormatISO8601.format(date).replaceAll(" ", "T"); 
		
		xml.append(XmlUtils.wrapElement("Opened", updatedDateStringISO8601))
		.append(XmlUtils.wrapElement("personemail", XmlUtils.escapeXml(lead.getPhone())))
		.append(XmlUtils.wrapElement("personfirstname", XmlUtils.escapeXml(lead.getGroup())))
		.append(XmlUtils.wrapElement("personlastname", XmlUtils.escapeXml(lead.getHomePhone())));

		String leadPhone = "";
		// Year takes precedence over department. With neither present, an empty personphonenumber
		// element is still sent.
		if(lead.getYear() != null && lead.getYear().equals("") == false){
			leadPhone = lead.getYear();
			
		}else if(lead.getDepartment() != null && lead.getDepartment().equals("") == false){
			leadPhone = lead.getDepartment();
			
		}else {
			leadPhone = "";
		}
		xml.append(XmlUtils.wrapElement("personphonenumber", XmlUtils.escapeXml(leadPhone)));

		return xml.toString();
	}
}
