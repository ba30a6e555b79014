/*
 * Turns a SAX-parsed calendar feed into CalendarEvent records and streams them, along with paging
 * links, to an XmlWriter. startElement raises one boolean per recognised element name and
 * endElement lowers it. characters passes text to handleText only while the feed, entry,
 * sdata:payload and mcalendarview flags are all set, and handleText stores that text in the event
 * built for the current mcalendarview. Each closing mcalendarview hands that event to the
 * listener, and each closing link hands it the page URL taken from link attributes. startDocument
 * and endDocument bracket the output with the listener's beginDocument and endDocument.
 */
package app.crm.opportunity.feed;

import app.calendar.api.CalendarEvent;
import app.calendar.impl.CalendarEventRecord;
import app.xml.parser.XmlWriter;
import app.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Handle calendar feed
 *
 */

public class CalendarFeedHandler extends DefaultHandler {

	private static final String TAG = CalendarFeedHandler.class.getName();
	private boolean inFeed = false;
	private boolean inEntry = false;
	private boolean inPayload = false;
	private boolean inCalendarView = false;

	private boolean inCompName = false;
	private boolean inCommSubject = false;
	private boolean inFirstName = false;
	private boolean inLastName = false;
	private boolean inLocation = false;
	private boolean inNote = false;
	private boolean inCommId = false;
	private boolean inDateTime = false;
	private boolean inToDateTime = false;
	private boolean inType = false;
	private boolean inAction = false;
	private boolean inStatus = false;
	private boolean inPersonId = false;
	/**
	 * Set from the href of a rel="next" link and set to an empty string by a rel="previous" link;
	 * it stays null until either kind of link is seen.
	 */
	private String nextPageUrl;

	private XmlWriter listener;
	/**
	 * Replaced with a new CalendarEventRecord at every mcalendarview start tag, so field values
	 * never carry over from one record to the next.
	 */
	private CalendarEvent event;

	public CalendarFeedHandler(XmlWriter listener) {
		this.listener = listener;
	}

	/**
	 * The first set flag in this chain decides which field receives the text, and text that
	 * arrives with no flag set is dropped. Field names do not follow element names: for example,
	 * comm_communicationid text goes to setNotes and comm_subject text goes to setEndDate.
	 */
	private void handleText(char[] ch, int start, int length) {
		String result = new String(ch, start, length);
		if(inCommId) {
			event.setNotes(result);
			// Clearing the flag keeps only the first characters() chunk of the element, since SAX
			// may split one text node across several calls.
			inCommId = false;
		} else if(inType) {
			// Any comm_type value other than these two exact strings leaves the id unset, though
			// the flag is still cleared.
			if(result.equals("Appointments Only")) {
				event.setId("Appointment");
			} else if(result.equals("Tasks Only")) {
				event.setId("Task");
			}
			inType = false;
		} else if(inAction) {
			event.setStartTime(result);
			inAction = false;
		} else if(inStatus) {
			event.setStartDate(result);
			inStatus = false;
		} else if(inDateTime) {
			event.setAttendees(result);
			inDateTime = false;
		} else if(inToDateTime) {
			event.setRecurrence(result);
			inToDateTime = false;
		} else if(inNote) {
			event.setDetails(result);
			inNote = false;
		} else if(inCommSubject) {
			event.setEndDate(result);
			inCommSubject = false;
		} else if(inLocation) {
			event.setReminder(result);
			inLocation = false;
		} else if(inPersonId) {
			event.setSummary(result);
			inPersonId = false;
		} else if(inCompName) {
			event.setPriority(result);
			inPersonId = false;
		} else if(inFirstName) {
			event.setOwner(result);
			inPersonId = false;
		} else if(inLastName) {
			event.setEventTitle(result);
			inPersonId = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		super.characters(ch, start, length);
		// Outside this four-level nesting, text is ignored even when a field flag is set.
		if(inFeed && inEntry && inPayload && inCalendarView) {
			handleText(ch, start, length);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (listener != null) {
			listener.endDocument();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		super.endElement(uri, localName, qName);
		// This check runs before the name chain below, so every link end tag writes the current
		// nextPageUrl. That value may be null, or it may be left over from an earlier link.
		if(qName.equalsIgnoreCase("link")) {
			listener.writeAttribute(qName, this.nextPageUrl);
		}
		if(qName.equalsIgnoreCase("feed")) {
			inFeed = false;
		} else if(qName.equalsIgnoreCase("entry")) {
			inEntry = false;
		} else if(qName.equalsIgnoreCase("sdata:payload")) {
			inPayload = false;
		} else if(qName.equalsIgnoreCase("mcalendarview")) {
			inCalendarView = false;
			// Makes one writeAttribute call per calendar record, after all of its child elements
			// have been read.
			listener.writeAttribute(qName, event);
		} else if(qName.equalsIgnoreCase("comp_name")) {
			inCompName = false;
		} else if(qName.equalsIgnoreCase("comm_subject")) {
			inCommSubject = false;
		} else if(qName.equalsIgnoreCase("pers_firstname")) {
			inFirstName = false;
		} else if(qName.equalsIgnoreCase("pers_lastname")) {
			inLastName = false;
		} else if(qName.equalsIgnoreCase("comm_location")) {
			inLocation = false;
		} else if(qName.equalsIgnoreCase("comm_note")) {
			inNote = false;
		} else if(qName.equalsIgnoreCase("comm_communicationid")) {
			inCommId = false;
		} else if(qName.equalsIgnoreCase("comm_datetime")) {
			inDateTime = false;
		} else if(qName.equalsIgnoreCase("comm_todatetime")) {
			inToDateTime = false;
		} else if(qName.equalsIgnoreCase("comm_type")) {
			inType = false;
		} else if(qName.equalsIgnoreCase("comm_action")) {
			inAction = false;
		} else if(qName.equalsIgnoreCase("comm_status")) {
			inStatus = false;
		} else if(qName.equalsIgnoreCase("pers_personid")) {
			inPersonId = false;
		}
	} 

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if(listener != null) {
			listener.beginDocument();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if(qName.equalsIgnoreCase("link")) {
			Logger.log(TAG, "TYPE is " + attributes.getValue("rel") + " , URL is" + attributes.getValue("href"));
			// Each link element must carry rel, because its value is dereferenced here. rel values
			// other than next and previous leave nextPageUrl unchanged.
			if(attributes.getValue("rel").equals("next")) {
				nextPageUrl = attributes.getValue("href");
			} else if(attributes.getValue("rel").equals("previous")) {
				nextPageUrl = "";
			}
			Logger.log(TAG, "Next page URL is: " + nextPageUrl);
		}

		if(qName.equalsIgnoreCase("feed")) {
			inFeed = true;
		} else if(qName.equalsIgnoreCase("entry")) {
			inEntry = true;
		} else if(qName.equalsIgnoreCase("sdata:payload")) {
			inPayload = true;
		} else if(qName.equalsIgnoreCase("mcalendarview")) {
			inCalendarView = true;
			event = new CalendarEventRecord();
		} else if(qName.equalsIgnoreCase("comp_name")) {
			inCompName = true;
		} else if(qName.equalsIgnoreCase("comm_subject")) {
			inCommSubject = true;
		} else if(qName.equalsIgnoreCase("pers_firstname")) {
			inFirstName = true;
		} else if(qName.equalsIgnoreCase("pers_lastname")) {
			inLastName = true;
		} else if(qName.equalsIgnoreCase("comm_location")) {
			inLocation = true;
		} else if(qName.equalsIgnoreCase("comm_note")) {
			inNote = true;
		} else if(qName.equalsIgnoreCase("comm_communicationid")) {
			inCommId = true;
		} else if(qName.equalsIgnoreCase("comm_datetime")) {
			inDateTime = true;
		} else if(qName.equalsIgnoreCase("comm_todatetime")) {
			inToDateTime = true;
		} else if(qName.equalsIgnoreCase("comm_type")) {
			inType = true;
		} else if(qName.equalsIgnoreCase("comm_action")) {
			inAction = true;
		} else if(qName.equalsIgnoreCase("comm_status")) {
			inStatus = true;
		} else if(qName.equalsIgnoreCase("pers_personid")) {
			inPersonId = true;
		}
	}
}
