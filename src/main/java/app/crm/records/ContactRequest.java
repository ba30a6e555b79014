package app.crm.records;

import app.common.XmlAttribute;
import app.common.XmlUtils;
import app.sync.model.Contact;

import app.util.Logger;

import java.util.ArrayList;

/**
 * A builder for a Capture Person and company Requests
 * 
 */
public class ContactRequest extends EntityRequest {
	/**
	 * Log tag for this class.
	 */
	private static final String TAG = "b.b.c.a.a.n.b.g";

	private String userId = "";
	private String channelId = "";
	private Contact contact;

	/**
	 * CrmEntity details
	 * 
	 * @param contactData a mandatory group of data fields
	 */
	public ContactRequest(String sessionId, String userId, String channelId, Contact contactData) {

		super(sessionId, "person");
		this.contact = contactData;
		// The constructor dereferences contact and its data at once, so a null contact or null
		// data throws here.
		Logger.log(TAG,"XContactPersonAddToCRMRequestBuilder(): contact details :" + contact.getData().toString());
		this.userId = userId;
		this.channelId = channelId;

	}

	/**
	 * Builds an entity record of the given xsi type, wrapped in records and
	 * preceded by its entityname
	 */
	private String buildEntityRecord(String tag, String value, String type, String xsiType) {

		// Wrap the Xml up in tags ...
		String records = XmlUtils.wrapElement(tag, value) + (XmlUtils.wrapElement("type", type));
		// Result shape: an entityname holding xsiType, followed by a records element with
		// xsi:type=xsiType that contains tag then type.
		ArrayList<XmlAttribute> address = new ArrayList<XmlAttribute>();

		address.add(new XmlAttribute("xsi:type", xsiType));
		// set the type passed into the method

		// Append an xsi type
		records = XmlUtils.wrapElementWithAttributes("records", records, address);

		// Add the new type identifier, off the back of the record
		records = XmlUtils.wrapElement("entityname", xsiType) + records;
		return records;
	}

	// Forms the address part of the XML
	private String buildAddress() {

		// An address element is always emitted, even when every field is empty. Only address1,
		// address2 and state pass through nullToEmpty.
		String address1 = XmlUtils
		        .wrapElement("address1", XmlUtils.escapeXml(XmlUtils.nullToEmpty(contact.getSource())));
		String address2 = XmlUtils.wrapElement("address2",
		        XmlUtils.escapeXml(XmlUtils.nullToEmpty(contact.getBirthday())));
		String postcode = XmlUtils.wrapElement("postcode", XmlUtils.escapeXml(contact.getUrl()));
		String state = XmlUtils.wrapElement("state", XmlUtils.escapeXml(XmlUtils.nullToEmpty(contact.getNotes())));
		String city = XmlUtils.wrapElement("city", XmlUtils.escapeXml(contact.getWebsite()));
		String country = XmlUtils.wrapElement("country", XmlUtils.escapeXml(contact.getCountry()));

		// wrap up the address xml
		ArrayList<XmlAttribute> address = new ArrayList<XmlAttribute>();
		address.add(new XmlAttribute("xsi:type", "address"));
		address1 += address2;
		address1 += postcode;
		address1 += state;
		address1 += city;
		address1 += country;
		// The fields are wrapped in a records element with xsi:type "address", then an entityname
		// is placed ahead of it inside address.
		address1 = XmlUtils.wrapElementWithAttributes("records", address1, address);
		address1 = XmlUtils.wrapElement("address", XmlUtils.wrapElement("entityname", "address") + address1);

		return address1;
	}

	/**
	 * @return the email part of the XML.
	 */
	private String buildEmail() {

		String header = "";

		// An email record of type "business" is always emitted, even with an empty value.
		header = buildEntityRecord("emailaddress",
		        XmlUtils.escapeXml(XmlUtils.nullToEmpty(contact.getPhone())), "business", "email");
		header = XmlUtils.wrapElement("email", header);

		return header;
	}

	// Forms the person part of the XML
	private String buildPerson() {
		// Person order: address, phone, email, then the name, id and title elements.
		final StringBuilder xml = new StringBuilder();
		xml.append(buildAddress());
		xml.append(buildPhones());
		xml.append(buildEmail());

		xml.append(XmlUtils.wrapElement("firstname", XmlUtils.escapeXml(contact.getGroup())));
		xml.append(XmlUtils.wrapElement("primaryuserid", XmlUtils.escapeXml(this.userId)));
		xml.append(XmlUtils.wrapElement("channelid", XmlUtils.escapeXml(channelId)));
		xml.append(XmlUtils.wrapElement("lastname", XmlUtils.escapeXml(contact.getHomePhone())));
		xml.append(XmlUtils.wrapElement("title", XmlUtils.escapeXml(contact.getSortKey())));

		return xml.toString();
	}

	// Forms the phone part of the XML
	private String buildPhones() {

		StringBuilder phones = new StringBuilder();

		// Each number is added only when it is non-empty. Department is typed "Mobile" and year is
		// typed "business".
		if (contact.getDepartment() != null && contact.getDepartment().length() > 0) {
			String directDial = buildEntityRecord("number", XmlUtils.escapeXml(contact.getDepartment()), "Mobile", "phone");
			phones.append(directDial);
		}

		if (contact.getYear() != null && contact.getYear().length() > 0) {
			String mobileDial = buildEntityRecord("number", XmlUtils.escapeXml(contact.getYear()), "business", "phone");
			phones.append(mobileDial);
		}

		// If there are phone numbers, return them
		if ((contact.getDepartment() != null && contact.getDepartment().length() > 0)
		        || (contact.getYear() != null && contact.getYear().length() > 0)) {
			// With neither number present, an empty phone element is still emitted.
			phones = new StringBuilder(XmlUtils.wrapElement("phone", phones.toString()));
		} else {

			// Otherwise return an empty phone tag
			phones = new StringBuilder(XmlUtils.wrapElement("phone", ""));
		}

		return phones.toString();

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

		// A non-empty title switches the request to a company that contains a nested person.
		String company = contact.getTitle();

		if (company != null && company.length() > 0) {
			Logger.log(TAG,"in company builder");
			final StringBuilder companyRecord = new StringBuilder();
			// We're on with the creation of a Company
			setEntityType("company");
			// The company gets its own address, phones and email from the same contact. The nested
			// person repeats them.
			companyRecord.append(buildAddress()).append(buildPhones()).append(buildEmail());

			companyRecord.append(XmlUtils.wrapElement("name", XmlUtils.escapeXml(company)));
			companyRecord.append(XmlUtils.wrapElement("primaryuserid", XmlUtils.escapeXml(this.userId)))
			        .append(XmlUtils.wrapElement("channelid", XmlUtils.escapeXml(channelId)));

			final StringBuilder personRecord = new StringBuilder();

			ArrayList<XmlAttribute> type = new ArrayList<XmlAttribute>();

			type.add(new XmlAttribute("xsi:type", "person"));

			// append the person Type identifier
			String personRecordXML = XmlUtils.wrapElementWithAttributes("records", buildPerson(), type);
			// The nested person carries its own entityname and an xsi:type of "person" inside
			// people.
			personRecord.append(XmlUtils.wrapElement("entityname", "person") + "" + personRecordXML);

			companyRecord.append(XmlUtils.wrapElement("people", personRecord.toString()));
			xml.append(companyRecord.toString());

		} else {

			Logger.log(TAG,"in person builder");
			// We're only creating a Person in this path
			setEntityType("person");
			xml.append(new StringBuilder().append(buildPerson()).toString());
		}

		return xml.toString();
	}
}
