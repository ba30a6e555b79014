package app.crm.entity.person;

import app.xml.parser.XmlDataException;
import app.xml.parser.XmlWriter;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles the vPerson feed of one person: each child of the vperson entry is named like a
 * PersonFields key and its text goes to the setter of that key. The person is handed to the
 * writer, or an empty PersonFields when the feed holds no person.
 */
public class XmlContactHandler extends DefaultHandler {
	private static final String ENTRY = "vperson";

	private XmlWriter writer;
	private boolean inFeed = false;
	private boolean inEntry = false;
	private boolean inPayload = false;
	private boolean inPerson = false;
	private boolean hasPersonId = false;
	/** Element depth below vperson; the fields are its children, at depth 1. */
	private int depth = 0;
	private String field;
	private StringBuilder text = new StringBuilder();
	private PersonFields personFields;

	public XmlContactHandler(XmlWriter writer) {
		super();
		this.writer = writer;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (writer != null) {
			writer.beginDocument();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (inPerson) {
			if (depth++ == 0) {
				field = qName.toLowerCase(Locale.ENGLISH);
				text.setLength(0);
			}
		} else if (qName.equalsIgnoreCase("feed")) {
			inFeed = true;
		} else if (inFeed && qName.equalsIgnoreCase("entry")) {
			inEntry = true;
		} else if (inEntry && qName.equalsIgnoreCase("sdata:payload")) {
			inPayload = true;
		} else if (inPayload && qName.equalsIgnoreCase(ENTRY)) {
			personFields = new PersonFields();
			inPerson = true;
			writer.startTag(qName);
		}
	}

	/**
	 * Collects the text of the current field over all calls, so split text and CDATA arrive whole.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (inPerson && depth > 0) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (inPerson) {
			if (depth == 0) {
				inPerson = false;
				if (!hasPersonId) {
					throw new XmlDataException("Person without pers_personid");
				}
				writer.writeAttribute(qName, personFields);
			} else if (--depth == 0) {
				setField(field, text.toString());
			}
		} else if (qName.equalsIgnoreCase("feed")) {
			inFeed = false;
		} else if (qName.equalsIgnoreCase("entry")) {
			inEntry = false;
		} else if (qName.equalsIgnoreCase("sdata:payload")) {
			inPayload = false;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (personFields == null) {
			personFields = new PersonFields();
			writer.writeAttribute(ENTRY, personFields);
		}
		if (writer != null) {
			writer.endDocument();
		}
	}

	/**
	 * Passes the value to the setter that writes the given key; other names are ignored.
	 */
	private void setField(String key, String value) {
		switch (key) {
		case "pers_personid": personFields.setPersonId(value); hasPersonId = !value.trim().isEmpty(); break;
		case "pers_emailaddress": personFields.setEmailAddress(value); break;
		case "pers_phonecountrycode": personFields.setPhoneCountryCode(value); break;
		case "pers_phoneareacode": personFields.setPhoneAreaCode(value); break;
		case "pers_phonenumber": personFields.setPhoneNumber(value); break;
		case "pers_faxcountrycode": personFields.setFaxCountryCode(value); break;
		case "pers_faxareacode": personFields.setFaxAreaCode(value); break;
		case "pers_faxnumber": personFields.setFaxNumber(value); break;
		case "pers_companyid": personFields.setCompanyId(value); break;
		case "pers_primaryaddressid": personFields.setPrimaryAddressId(value); break;
		case "pers_primaryuserid": personFields.setPrimaryUserId(value); break;
		case "pers_salutation": personFields.setSalutation(value); break;
		case "pers_firstname": personFields.setFirstName(value); break;
		case "pers_lastname": personFields.setLastName(value); break;
		case "pers_middlename": personFields.setMiddleName(value); break;
		case "pers_suffix": personFields.setSuffix(value); break;
		case "pers_gender": personFields.setGender(value); break;
		case "pers_title": personFields.setTitle(value); break;
		case "pers_titlecode": personFields.setTitleCode(value); break;
		case "pers_department": personFields.setDepartment(value); break;
		case "pers_status": personFields.setStatus(value); break;
		case "pers_source": personFields.setSource(value); break;
		case "pers_territory": personFields.setTerritory(value); break;
		case "pers_website": personFields.setWebsite(value); break;
		case "pers_mailrestriction": personFields.setMailRestriction(value); break;
		case "pers_createdby": personFields.setCreatedBy(value); break;
		case "pers_createddate": personFields.setCreatedDate(value); break;
		case "pers_updatedby": personFields.setUpdatedBy(value); break;
		case "pers_updateddate": personFields.setUpdatedDate(value); break;
		case "pers_timestamp": personFields.setTimestamp(value); break;
		case "pers_deleted": personFields.setDeleted(value); break;
		case "pers_librarydir": personFields.setLibraryDir(value); break;
		case "pers_channelid": personFields.setChannelId(value); break;
		case "pers_uploaddate": personFields.setUploadDate(value); break;
		case "pers_secterr": personFields.setSecTerr(value); break;
		case "pers_workflowid": personFields.setWorkflowId(value); break;
		case "pers_intforeignid": personFields.setIntForeignId(value); break;
		case "pers_intid": personFields.setIntId(value); break;
		case "pers_intlastsyncdate": personFields.setIntLastSyncDate(value); break;
		case "pers_promote": personFields.setPromote(value); break;
		case "pers_conflictresdate": personFields.setConflictResDate(value); break;
		case "pers_departmentcode": personFields.setDepartmentCode(value); break;
		case "pers_optout": personFields.setOptOut(value); break;
		case "pers_manager": personFields.setManager(value); break;
		case "pers_twitter": personFields.setTwitter(value); break;
		default: break;
		}
	}
}
