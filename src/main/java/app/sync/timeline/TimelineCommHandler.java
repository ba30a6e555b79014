/*
 * Builds one activity record for each communication element in a contact's timeline feed and hands
 * it to an XmlWriter. The record's fields come only from the element's attributes, so character
 * data is ignored, and the plink_perscommunications and communications wrappers trigger nothing.
 * startElement creates and writes the record, and the matching end tag calls reset on that same
 * object. beginDocument and endDocument are never called on the listener.
 */
package app.sync.timeline;

import app.contact.facade.ActivityEntity;
import app.sync.model.Note;
import app.xml.parser.XmlWriter;
import app.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TimelineCommHandler extends DefaultHandler{
	private XmlWriter listener;
	private Note communication;
	/**
	 * Stamped as the id of every record, whatever the element's attributes contain.
	 */
	private String contactId;
	
	public TimelineCommHandler(XmlWriter listener,String contactId) {
		this.listener = listener;
		this.contactId=contactId;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if(qName.equalsIgnoreCase("plink_perscommunications")) {
			// nothing to do for the container element
		} else if(qName.equalsIgnoreCase("communications")) {
			// nothing to do for the container element
		} else if(qName.equalsIgnoreCase("communication")) {
			// Resets the object most recently built in parseCommunication, which is the same
			// instance the listener already received at the start tag.
			communication.reset();
		}
	} 

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if(qName.equalsIgnoreCase("plink_perscommunications")) {
			// nothing to do for the container element
		} else if(qName.equalsIgnoreCase("communications")) {
			// nothing to do for the container element
		} else if(qName.equalsIgnoreCase("communication")) {
			parseCommunication(uri, localName, qName, attributes);
		}
	}

	private void parseCommunication(String uri, String localName, String qName,
			Attributes atts) {
		try {
			// A new record per element; its end tag clears it, so the writer stores it when it
			// receives it.
			communication = new ActivityEntity();
			String attributeName = "";
			String attributeValue = "";
			
			attributeName = "comm_action";
			// Attributes.getValue returns null for an absent attribute, and that null is passed
			// straight to the setter.
			attributeValue = atts.getValue(attributeName);
			// Attribute names map onto fields with different names: comm_action to subject,
			// comm_status to date, comm_subject to data, comm_note to visited and comm_createddate
			// to type.
			communication.setSubject(attributeValue);
			
			attributeName = "comm_status";
			attributeValue = atts.getValue(attributeName);
			communication.setDate(attributeValue);
			
			attributeName = "comm_subject";
			attributeValue = atts.getValue(attributeName);
			communication.setData(attributeValue);
			
			attributeName = "comm_note";
			attributeValue = atts.getValue(attributeName);
			communication.setVisited(attributeValue);
			
			attributeName = "comm_createddate";
			attributeValue = atts.getValue(attributeName);
			communication.setType(attributeValue);
			
			communication.setId(contactId);
			
			Logger.log("XMLContactSyncDataHandler","timelin communication is :"+communication.getData());
			
	
			listener.writeAttribute(qName,communication);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
