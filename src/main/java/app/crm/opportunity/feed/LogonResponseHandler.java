/*
 * Extracts the session id from a logon response and hands it to an XmlWriter, which is bracketed
 * by beginDocument and endDocument. Case-sensitive start and end tags set and clear flags for
 * logonresponsetype, result and sessionid. Text is kept only while all three are open, and the
 * closing sessionid tag writes it to the listener.
 */
package app.crm.opportunity.feed;

import app.xml.parser.XmlWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Handle logon responses
 *
 */

public class LogonResponseHandler extends DefaultHandler {
	private XmlWriter listener;
	private boolean inLogonResponse = false;
	private boolean inResult = false;
	private boolean inSessionId = false;
	/**
	 * Starts empty and is never reset, so an empty sessionid element writes either an empty string
	 * or the previous id.
	 */
	private String text = "";

	public LogonResponseHandler(XmlWriter listener) {
		this.listener = listener;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		super.characters(ch, start, length);
		if(inLogonResponse && inResult && inSessionId) {
			// Each chunk replaces the one before it, so if SAX splits the id across calls, only
			// the last chunk survives.
			text = new String(ch, start, length);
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
		if(qName.equals("logonresponsetype")) {
			inLogonResponse = false;
		} else if(qName.equals("result")) {
			inResult = false;
		} else if(qName.equals("sessionid")) {
			inSessionId = false;
			listener.writeAttribute(qName, text);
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
		if(qName.equals("logonresponsetype")) {
			inLogonResponse = true;
		} else if(qName.equals("result")) {
			inResult = true;
		} else if(qName.equals("sessionid")) {
			inSessionId = true;
		}
	}
}
