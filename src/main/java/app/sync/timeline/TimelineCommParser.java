/*
 * Parses a timeline XML string with SAX and feeds each communication element to a
 * TimelineCommHandler bound to the given listener and contactId.
 */
package app.sync.timeline;

import app.common.XmlUtils;
import app.xml.parser.BaseXmlParser;
import app.xml.parser.XmlWriter;
import app.util.Logger;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class TimelineCommParser  extends BaseXmlParser{

	private String logTag = "XMLContactTimeLineCommunicationParsor";
	private XmlWriter listener;
	String contactId;

	public TimelineCommParser(XmlWriter listener,String contactId) {
		this.listener = listener;
		this.contactId=contactId;
	}

	/**
	 * Each call builds a new factory, parser and handler, so no parse state is shared between
	 * calls. Any failure is printed and swallowed, which leaves the caller with no error signal.
	 */
	public void parse(String xml) {
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();  
			try {
				// Turning off external entities stops the parser from loading outside resources
				// that the document references.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features; keep its defaults
			}
			SAXParser sp = spf.newSAXParser();
			// The string goes through XmlUtils.unescapeAngleBrackets before parsing, and the
			// logged text is the result of that call.
			xml = XmlUtils.unescapeAngleBrackets(xml);
			Logger.log(logTag,"timelline aftr replacement is :"+xml);

			InputSource is = new InputSource(); 
			is.setCharacterStream(new StringReader(xml));

			sp.parse(is, new TimelineCommHandler(listener,contactId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
