/*
 * Parses an XML string with SAX and hands parse events to an XmlContactHandler built around the
 * XmlWriter given to the constructor. Each call creates its own factory and parser. Every failure
 * reaches the caller as an unchecked RuntimeException.
 */
package app.crm.entity.person;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import app.xml.parser.BaseXmlParser;
import app.xml.parser.XmlWriter;
import app.xml.parser.XmlDataException;

public class XmlContactParser extends BaseXmlParser {

	private XmlWriter handler;

	public XmlContactParser(XmlWriter writer) {
		this.handler = writer;
	}

	public void parse(String data) {
		try {
			InputSource source = new InputSource();
			source.setCharacterStream(new StringReader(data));

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Keep incoming data from pulling in external entities
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// the parser does not support these features; its defaults stay
			}
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(source, new XmlContactHandler(handler));
		} catch (XmlDataException e) {
			e.printStackTrace();
			throw new RuntimeException("Data Is Not Proper!");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

}
