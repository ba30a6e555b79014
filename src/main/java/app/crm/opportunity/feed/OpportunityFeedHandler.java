/*
 * Parses an opportunity feed with SAX and streams each opportunity and its notes to an XmlWriter.
 * startElement raises one boolean flag per recognised element. characters passes text to
 * parseDetails only while inside feed, entry, sdata:payload and a moppolist or moppolistdelta
 * element, and parseDetails stores that text on the current opportunity and lowers the flag. Note
 * and person elements are read from their attributes when they open. When a moppolist closes,
 * endElement writes the opportunity and then its collected notes, and every closing link element
 * writes the tracked next-page URL.
 */
package app.crm.opportunity.feed;

import android.util.Log;

import app.common.XmlUtils;
import app.crm.opportunity.OpportunityNoteRecord;
import app.crm.opportunity.api.LeadModel;
import app.crm.opportunity.api.OpportunityModel;
import app.crm.opportunity.OpportunityImpl;
import app.xml.parser.XmlWriter;

import app.util.Logger;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles parsing of Opportunity Feed XML from CRM webservice
 * generates streamed xml to XML writer
 */
public class OpportunityFeedHandler extends DefaultHandler {
	private static final String LOG_TAG = OpportunityFeedHandler.class.getName();
	/**
	 * Set from the href of a link with rel next and set to an empty string by rel previous; it
	 * stays null until one of these is seen, and it is written at the close of every link element.
	 */
	private String nextPageUrl;
	/**
	 * Structural flags: text reaches parseDetails only while all four are true, and each is set by
	 * its start tag and cleared by its end tag.
	 */
	private boolean inFeed = false;
	private boolean inEntry = false;
	private boolean inPayload = false;
	private boolean inMoppoList = false;
	/**
	 * Field flags, one per opportunity element; each is raised by its start tag and lowered either
	 * by the first characters call that consumes it or by its end tag, whichever comes first.
	 */
	private boolean inAssignedUserId = false;
	private boolean inCertainty = false;
	private boolean inClosed = false;
	private boolean inPrimaryCompanyId = false;
	private boolean inCompanyLink = false;
	private boolean inCurrency = false;
	private boolean inStage = false;
	private boolean inForecast = false;
	private boolean inOpened = false;
	private boolean inOpportunityId = false;
	private boolean inDescription = false;
	private boolean inPrimaryPersonId = false;
	private boolean inPriority = false;
	private boolean inCustomerRef = false;
	private boolean inSource = false;
	private boolean inStatus = false;
	private boolean inChannelId = false;
	private boolean inTotalOrders = false;
	private boolean inTotalQuotes = false;
	private boolean inType = false;
	private boolean inNote = false;
	private boolean inPrimaryUserId = false;
	private boolean inChannelLink = false;
	private boolean inDeleted = false;
	private boolean inUpdatedDate = false;

	/**
	 * startDocument and endDocument skip a null writer, but the element callbacks call it without
	 * a check, so it must be non-null for feeds with link or moppolist elements.
	 */
	private XmlWriter listener;
	/**
	 * Only read in parseNote, where a new note gets it as its oppo id before that id is replaced
	 * by the current opportunity's id.
	 */
	private String defaultText = ""; // a special place holder for temporary
										// usage... not pretty

	private ArrayList<LeadModel> notes;

	/**
	 * Replaced by a new instance at each moppolist or moppolistdelta start and written out at the
	 * matching end.
	 */
	private OpportunityModel opportunity;
	private LeadModel note;

	/**
	 * Create a new Opportunity Feed handler.
	 */
	public OpportunityFeedHandler(XmlWriter listener) {
		super();
		this.listener = listener;
	}

	/**
	 * Builds a note from a note element's attributes: note_createddate becomes the creation date,
	 * and Note_Note becomes the description after newline and then quote unescaping; the note then
	 * takes the current opportunity's id and is added to notes.
	 */
	private void parseNote(String uri, String localName, String qName, Attributes attributes) {
		note = new OpportunityNoteRecord();
		note.setOppoId(defaultText);
		String createdDate = attributes.getValue("note_createddate");
		note.setCreationDate(createdDate);
		String data = attributes.getValue("Note_Note");

		data = XmlUtils.unescapeNewlines(data);

		Logger.log(LOG_TAG,"after eplacement" + XmlUtils.unescapeQuotes(data));
		data = XmlUtils.unescapeQuotes(data);
		note.setNoteDescription(data);
		// The id may still be unset if the note comes before plink_opportunityid, which is why
		// endElement sets it again before writing.
		note.setOppoId(opportunity.getOppoId());
		notes.add(note);
		Logger.log(LOG_TAG,"parseOpportunityNote()");

	}

	/**
	 * The first raised flag in this else-if order picks the setter, and clearing it stops later
	 * text from being stored again. For example, <oppo_stage>Lead</oppo_stage> raises inStage,
	 * this call receives Lead, calls setStage and lowers inStage.
	 */
	private void parseDetails(char[] ch, int start, int length) {

		Log.v(LOG_TAG, "parseOpportunityDetails()");
		String value = new String(ch, start, length);

		if (inAssignedUserId) {
			opportunity.setAssignedUser(value);;
			inAssignedUserId = false;

		} else if (inCertainty) {
			opportunity.setCertainty(value);
			inCertainty = false;

		} else if (inClosed) {
			opportunity.setCloseDate(value);
			inClosed = false;

		} else if (inPrimaryCompanyId) {
			opportunity.setCompany(value);
			inPrimaryCompanyId = false;

		} else if (inCompanyLink) {
			opportunity.setCompanyId(value);
			inCompanyLink = false;

		} else if (inCurrency) {
			opportunity.setCurrencySymbol(value);
			inCurrency = false;

		} else if (inStage) {
			opportunity.setStage(value);
			inStage = false;

		} else if (inForecast) {
			opportunity.setForecast(value);
			inForecast = false;

		} else if (inOpened) {
			opportunity.setOpeningDate(value);
			inOpened = false;

		} else if (inOpportunityId) {
			opportunity.setOppoId(value);
			inOpportunityId = false;

		} else if (inDescription) {
			opportunity.setOpportunityDescription(value);
			inDescription = false;

		} else if (inPrimaryPersonId) {
			inPrimaryPersonId = false;

		} else if (inPriority) {
			opportunity.setPriority(value);
			inPriority = false;

		} else if (inCustomerRef) {
			opportunity.setReference(value);
			inCustomerRef = false;

		} else if (inSource) {
			opportunity.setSource(value);
			inSource = false;

		} else if (inStatus) {
			opportunity.setStatus(value);
			inStatus = false;

		} else if (inChannelId) {
			opportunity.setTeam(value);
			inChannelId = false;

		} else if (inTotalOrders) {
			opportunity.setTotalOrderValue(value);
			inTotalOrders = false;

		} else if (inTotalQuotes) {
			opportunity.setTotalQuoteValue(value);
			inTotalQuotes = false;

		} else if (inType) {
			opportunity.setType(value);
			inType = false;

		} else if (inNote) {
			opportunity.setNote(value);
			inNote = false;

		} else if (inPrimaryUserId) {
			// One value feeds both the owner id and the primary user id.
			opportunity.setOwnerId(value);
			opportunity.setOppoPrimaryUserId(value);
			inPrimaryUserId = false;

		} else if (inDeleted) {
			opportunity.setDeleted(value);
			inDeleted = false;

		} else if (inChannelLink) {
			opportunity.setOppoChannelId(value);
			inChannelLink = false;

		} else if (inUpdatedDate) {
			opportunity.setUpdatedDate(value);
			inUpdatedDate = false;

		}
	}

	/**
	 * The contact id comes from the sdata:key attribute of a person element; text inside the
	 * element is not read.
	 */
	private void parsePersonKey(String uri, String localName, String qName, Attributes attributes) {
		String key = attributes.getValue("sdata:key");
		opportunity.setContactId(key);
	}

	/**
	 * Will be invoked on each block of character data.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text outside an open moppolist is ignored even within feed, entry and payload.
		if (inFeed && inEntry && inPayload) {
			if (inMoppoList) {
				parseDetails(ch, start, length);
			}
		}
	}

	/**
	 * Will be invoked at the end of the document.
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (listener != null) {
			listener.endDocument();
		}
	}

	/**
	 * Will be invoked at the end of an XML tag; at the end of an opportunity
	 * the opportunity and its notes are passed to the writer.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Checked apart from the chain below, so the stored URL is written at every link end,
		// whatever its rel.
		if (qName.equalsIgnoreCase("link")) {
			listener.writeAttribute(qName, nextPageUrl);
		}
		if (qName.equalsIgnoreCase("feed")) {
			inFeed = false;

		} else if (qName.equalsIgnoreCase("entry")) {
			inEntry = false;

		} else if (qName.equalsIgnoreCase("sdata:payload")) {
			inPayload = false;

		} else if (qName.equalsIgnoreCase("moppolist") || qName.equalsIgnoreCase("moppolistdelta")) {
			inMoppoList = false;

			// The opportunity is written before its notes, followed by one note entry per
			// collected note.
			listener.writeAttribute(qName, opportunity);

			if (notes != null && notes.size() > 0) {
				for (int i = 0; i < notes.size(); i++) {
					LeadModel note = notes.get(i);
					// Resets each note's id from the finished opportunity, covering notes parsed
					// before the id text arrived.
					note.setOppoId(opportunity.getOppoId());
					listener.writeAttribute("note", note);
				}

			}
			// The list is created again at the next moppolist start.
			notes = null;

		} else if (qName.equalsIgnoreCase("oppo_assigneduserid")) {
			// Clearing flags here covers elements with no text, where parseDetails never ran, so a
			// flag cannot carry over to the next element's text.
			inAssignedUserId = false;

		} else if (qName.equalsIgnoreCase("oppo_certainty")) {
			inCertainty = false;

		} else if (qName.equalsIgnoreCase("oppo_closed")) {
			inClosed = false;

		} else if (qName.equalsIgnoreCase("oppo_primarycompanyid")) {
			inPrimaryCompanyId = false;

		} else if (qName.equalsIgnoreCase("plink_oppocompanyid")) {
			inCompanyLink = false;

		} else if (qName.equalsIgnoreCase("oppo_currency")) {
			inCurrency = false;

		} else if (qName.equalsIgnoreCase("oppo_stage")) {
			inStage = false;

		} else if (qName.equalsIgnoreCase("oppo_forecast")) {
			inForecast = false;

		} else if (qName.equalsIgnoreCase("oppo_opened")) {
			inOpened = false;

		} else if (qName.equalsIgnoreCase("plink_opportunityid")) {
			inOpportunityId = false;

		} else if (qName.equalsIgnoreCase("oppo_description")) {
			inDescription = false;

		} else if (qName.equalsIgnoreCase("oppo_primarypersonid")) {
			inPrimaryPersonId = false;

		} else if (qName.equalsIgnoreCase("oppo_priority")) {
			inPriority = false;

		} else if (qName.equalsIgnoreCase("oppo_customerref")) {
			inCustomerRef = false;

		} else if (qName.equalsIgnoreCase("oppo_source")) {
			inSource = false;

		} else if (qName.equalsIgnoreCase("oppo_status")) {
			inStatus = false;

		} else if (qName.equalsIgnoreCase("oppo_channelid")) {
			inChannelId = false;

		} else if (qName.equalsIgnoreCase("oppo_totalorders")) {
			inTotalOrders = false;

		} else if (qName.equalsIgnoreCase("oppo_totalquotes")) {
			inTotalQuotes = false;

		} else if (qName.equalsIgnoreCase("oppo_type")) {
			inType = false;

		} else if (qName.equalsIgnoreCase("oppo_note")) {
			inNote = false;

		} else if (qName.equalsIgnoreCase("plink_oppoprimaryuserid")) {
			inPrimaryUserId = false;

		} else if (qName.equalsIgnoreCase("notes") || qName.equalsIgnoreCase("note")) {
		} else if (qName.equalsIgnoreCase("person")) {

		} else if (qName.equalsIgnoreCase("plink_oppochannelid")) {
			inChannelLink = false;

		} else if (qName.equalsIgnoreCase("oppo_deleted")) {
			inDeleted = false;

		} else if (qName.equalsIgnoreCase("oppo_updateddate")) {
			inUpdatedDate = false;
		}
	}

	/**
	 * Will be invoked at the start of the document.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (listener != null) {
			listener.beginDocument();
		}
	}

	/**
	 * Raises the flag for the opening element. For moppolist or moppolistdelta it also starts a
	 * fresh note list and opportunity and opens a tag of the same name on the writer; note and
	 * person elements are handled at once from their attributes.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (qName.equalsIgnoreCase("link")) {

			Logger.log(LOG_TAG,"TYPE is " + attributes.getValue("rel") + " , URL is" + attributes.getValue("href"));
			// rel next stores the href, rel previous clears it to an empty string, and any other
			// rel leaves the stored URL unchanged.
			if (attributes.getValue("rel").equals("next")) {
				nextPageUrl = attributes.getValue("href");

			} else if (attributes.getValue("rel").equals("previous")) {
				nextPageUrl = "";
			}
			Logger.log(LOG_TAG,"Next page URL is: " + nextPageUrl);
		}

		if (qName.equalsIgnoreCase("feed")) {
			inFeed = true;

		} else if (qName.equalsIgnoreCase("entry")) {
			inEntry = true;

		} else if (qName.equalsIgnoreCase("sdata:payload")) {
			inPayload = true;

		} else if (qName.equalsIgnoreCase("moppolist") || qName.equalsIgnoreCase("moppolistdelta")) {
			// A fresh list and opportunity per moppolist keep the fields and notes of separate
			// entries apart.
			notes = new ArrayList<LeadModel>();
			inMoppoList = true;
			opportunity = new OpportunityImpl();
			listener.startTag(qName);

		} else if (qName.equalsIgnoreCase("oppo_assigneduserid")) {
			inAssignedUserId = true;

		} else if (qName.equalsIgnoreCase("oppo_certainty")) {
			inCertainty = true;

		} else if (qName.equalsIgnoreCase("oppo_closed")) {
			inClosed = true;

		} else if (qName.equalsIgnoreCase("oppo_primarycompanyid")) {
			inPrimaryCompanyId = true;

		} else if (qName.equalsIgnoreCase("plink_oppocompanyid")) {
			inCompanyLink = true;

		} else if (qName.equalsIgnoreCase("oppo_currency")) {
			inCurrency = true;

		} else if (qName.equalsIgnoreCase("oppo_stage")) {
			inStage = true;

		} else if (qName.equalsIgnoreCase("oppo_forecast")) {
			inForecast = true;

		} else if (qName.equalsIgnoreCase("oppo_opened")) {
			inOpened = true;

		} else if (qName.equalsIgnoreCase("plink_opportunityid")) {
			inOpportunityId = true;

		} else if (qName.equalsIgnoreCase("oppo_description")) {
			inDescription = true;

		} else if (qName.equalsIgnoreCase("oppo_primarypersonid")) {
			inPrimaryPersonId = true;

		} else if (qName.equalsIgnoreCase("oppo_priority")) {
			inPriority = true;

		} else if (qName.equalsIgnoreCase("oppo_customerref")) {
			inCustomerRef = true;

		} else if (qName.equalsIgnoreCase("oppo_source")) {
			inSource = true;

		} else if (qName.equalsIgnoreCase("oppo_status")) {
			inStatus = true;

		} else if (qName.equalsIgnoreCase("oppo_channelid")) {
			inChannelId = true;

		} else if (qName.equalsIgnoreCase("oppo_totalorders")) {
			inTotalOrders = true;

		} else if (qName.equalsIgnoreCase("oppo_totalquotes")) {
			inTotalQuotes = true;

		} else if (qName.equalsIgnoreCase("oppo_type")) {
			inType = true;

		} else if (qName.equalsIgnoreCase("oppo_note")) {
			inNote = true;

		} else if (qName.equalsIgnoreCase("oppo_deleted")) {
			inDeleted = true;

		} else if (qName.equalsIgnoreCase("oppo_updateddate")) {
			inUpdatedDate = true;

		} else if (qName.equalsIgnoreCase("plink_oppoprimaryuserid")) {
			inPrimaryUserId = true;

		} else if (qName.equalsIgnoreCase("notes")) {
		} else if (qName.equalsIgnoreCase("note")) {
			// Note data sits in attributes, so it is read on the opening tag rather than through
			// characters.
			parseNote(uri, localName, qName, attributes);
		} else if (qName.equalsIgnoreCase("person")) {
			parsePersonKey(uri, localName, qName, attributes);

		} else if (qName.equalsIgnoreCase("plink_oppochannelid")) {
			inChannelLink = true;
		}
	}

}
