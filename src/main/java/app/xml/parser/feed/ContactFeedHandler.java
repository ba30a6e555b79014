/*
 * Turns a person feed's SAX events into ContactImpl objects for the writer. A person element
 * inside a payload opens a fresh JSON record. Each closing leaf element listed in KEYS adds its
 * trimmed text, and the three plink_ child feeds are kept as raw strings. When the person closes,
 * writeContact hands the contact on and then parses those strings with the same writer;
 * beginDocument and endDocument bracket the whole parse.
 */
package app.xml.parser.feed;

import app.contact.facade.ContactImpl;
import app.sync.timeline.TimelineCommParser;
import app.xml.parser.XmlDataException;
import app.xml.parser.XmlWriter;
import app.xml.parser.notes.NotesXmlParser;
import app.xml.parser.opportunities.OpportunitiesXmlParser;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles parsing of the contact feed (mPersonAllDetails and its delta) from the CRM webservice;
 * each person goes to the writer as a ContactImpl, followed by its communications, notes and
 * opportunities.
 */
public class ContactFeedHandler extends DefaultHandler {

	/**
	 * Feed element to the key of the contact record it fills.
	 */
	private static final Map<String, String> KEYS = new HashMap<String, String>();

	static {
		// Flat pairs, element name followed by record key, so pers_personid goes to contactID. The
		// names are lowercase because endElement lowercases the closing tag before looking it up.
		String[] pairs = {
				"pers_personid", "contactID", "pers_firstname", "firstName", "pers_lastname", "lastName",
				"pers_middlename", "middleName", "pers_salutation", "salutation", "pers_gender", "gender",
				"pers_title", "positionTitle", "pers_department", "department", "pers_website", "website",
				"pers_createddate", "creationDate", "pers_deleted", "deleted", "comp_companyid", "company",
				"comp_name", "companyID", "plink_persprimaryuserid", "persprimaryuserid",
				"plink_perschannelid", "perschannelid", "plink_primaryusername", "primaryUser",
				"plink_address", "address", "addr_address1", "address1", "addr_address2", "address2",
				"addr_city", "city", "addr_state", "state", "addr_postcode", "postcode",
				"emai_emailaddress", "email", "phon_mobilenumber", "mobilePhone",
				"phon_businesscountrycode", "phoneCountryCode", "phon_businessareacode", "phoneAreaCode",
				"phon_businessnumber", "officePhone", "plink_maxupdateddate", "updateddate" };
		for (int i = 0; i < pairs.length; i += 2) {
			KEYS.put(pairs[i], pairs[i + 1]);
		}
	}

	private XmlWriter listener;
	private String nextPageUrl;
	private boolean inPayload = false;
	/**
	 * Non-null only between the opening and the closing of a person element, which keeps field
	 * storage inside it.
	 */
	private JSONObject record;
	/**
	 * Holds only the characters since the latest opening tag and is dropped at every closing tag.
	 * A container element that closes after its children therefore finds it null and stores
	 * nothing, so only leaf text is kept.
	 */
	private StringBuilder text;
	private String communications;
	private String notes;
	private String opportunities;

	public ContactFeedHandler(XmlWriter listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		listener.beginDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		listener.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (qName.equalsIgnoreCase("link")) {
			// The same rule as the opportunity feed: next stores the link, previous clears it.
			if (attributes.getValue("rel").equals("next")) {
				nextPageUrl = attributes.getValue("href");
			} else if (attributes.getValue("rel").equals("previous")) {
				nextPageUrl = "";
			}
		} else if (qName.equalsIgnoreCase("sdata:payload")) {
			inPayload = true;
		} else if (inPayload && (qName.equalsIgnoreCase("mpersonalldetails") || qName.equalsIgnoreCase("mpersonalldetailsdelta"))) {
			record = new JSONObject();
			// Cleared for each person, so one person's child feeds are never parsed again under
			// the next person's id.
			communications = notes = opportunities = null;
			listener.startTag(qName);
		}
		text = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		String name = qName.toLowerCase();
		if (name.equals("link")) {
			// Each closing link passes on the value stored so far, whatever its rel.
			listener.writeAttribute("link", nextPageUrl);
		} else if (name.equals("sdata:payload")) {
			inPayload = false;
		} else if (record != null && (name.equals("mpersonalldetails") || name.equals("mpersonalldetailsdelta"))) {
			writeContact(qName);
		} else if (record != null && text != null) {
			if (KEYS.containsKey(name)) {
				putText(KEYS.get(name));
			} else if (name.equals("plink_perscommunications")) {
				// These child feeds arrive as text and are parsed again in writeContact, not here.
				communications = text.toString();
			} else if (name.equals("plink_persnotes")) {
				notes = text.toString();
			} else if (name.equals("plink_persopportunities")) {
				opportunities = text.toString();
			}
		}
		text = null;
	}

	private void putText(String key) throws SAXException {
		try {
			// The text is trimmed, so an id of only spaces becomes "" and fails the check in
			// writeContact.
			record.put(key, text.toString().trim());
		} catch (JSONException e) {
			// Rethrown as a SAXException subtype, which ends the parse.
			throw new XmlDataException(e.getMessage());
		}
	}

	/**
	 * Hands on the person, then its child records with its id; a person without an id is not
	 * usable data.
	 */
	private void writeContact(String qName) throws SAXException {
		// optString gives "" when pers_personid never appeared, so a missing id and a blank id
		// fail alike.
		String contactId = record.optString("contactID");
		if (contactId.isEmpty()) {
			throw new XmlDataException("A contact without pers_personid");
		}
		ContactImpl contact = new ContactImpl();
		contact.setRecord(record);
		// setLastName writes the isFavourite key; a downloaded contact starts unmarked.
		contact.setLastName("F");
		listener.writeAttribute(qName, contact);
		// The child parsers write to the same writer, so communications, notes and opportunities
		// follow their person in that order, each tied to the person's id.
		if (communications != null) {
			new TimelineCommParser(listener, contactId).parse(communications);
		}
		if (notes != null) {
			new NotesXmlParser(listener, contactId).parse(notes);
		}
		if (opportunities != null) {
			new OpportunitiesXmlParser(listener, contactId).parse(opportunities);
		}
		// Clearing it stops elements outside a person from being stored until the next person
		// element opens.
		record = null;
	}
}
