/*
 * Pulls the crmid value out of an add response and passes it to an XmlWriter, between the
 * listener's beginDocument and endDocument calls. Text is captured only while addresponse, result,
 * records and crmid are all open. Element names are matched case-sensitively, and the closing
 * crmid tag writes the captured value.
 */
package app.crm.opportunity.feed;

import app.xml.parser.XmlWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Handle Add Responses
 *
 */

public class CrmAddResponseHandler extends DefaultHandler {
	private XmlWriter listener;

	private boolean inAddResponse = false;
	private boolean inResult = false;
	private boolean inRecords = false;
	private boolean inCrmId = false;
	/**
	 * Starts empty and is never reset, so a crmid element with no captured text writes either an
	 * empty string or the value kept from an earlier crmid.
	 */
	private String crmId = "";

	public CrmAddResponseHandler(XmlWriter listener) {
		this.listener = listener;
 	}
 
	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		super.characters(ch, start, length);
		if(inAddResponse && inResult && inRecords && inCrmId) {
			crmId = new String(ch, start, length);
			// Clearing the flag keeps only the first text chunk of the element.
			inCrmId = false;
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
		if(qName.equals("addresponse")) {
			inAddResponse = false;
		} else if(qName.equals("result")) {
			inResult = false;
		} else if(qName.equals("records")) {
			inRecords = false;
		} else if(qName.equals("crmid")) {
			inCrmId = false;
			// Written on every crmid end tag, including crmid elements outside the expected
			// nesting.
			listener.writeAttribute(qName, crmId);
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
		if(qName.equals("addresponse")) {
			inAddResponse = true;
		} else if(qName.equals("result")) {
			inResult = true;
		} else if(qName.equals("records")) {
			inRecords = true;
		} else if(qName.equals("crmid")) {
			inCrmId = true;
		}
	}
}
