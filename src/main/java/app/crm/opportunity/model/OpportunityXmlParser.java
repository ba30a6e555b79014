/*
 * Parses an XML string with SAX, sending the events to an OpportunityXmlHandler built around the
 * given XmlWriter, and turns any failure into a RuntimeException.
 */
package app.crm.opportunity.model;

import app.xml.parser.BaseXmlParser;
import app.xml.parser.XmlWriter;
import app.xml.parser.XmlDataException;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class OpportunityXmlParser extends BaseXmlParser
{
	/**
	 * Every parse on this instance wraps the same writer, so one writer is shared by all of them.
	 */
	private XmlWriter handler;

	public OpportunityXmlParser(XmlWriter handler)
	{
		this.handler = handler;
	}

	@Override
	public void parse(String xmlData)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try
			{
				// keep external entities out of the parsed data
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ignored)
			{
				// the platform parser may not support these features
			}
			SAXParser parser = factory.newSAXParser();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlData));

			parser.parse(is, new OpportunityXmlHandler(handler));
		}
		catch (XmlDataException e)
		{
			e.printStackTrace();

			// A data error gets a fixed message. This catch must stay before the general one,
			// which passes on only the message.
			throw new RuntimeException("Data Is Not Proper!");
		}
		catch (Exception e)
		{
			e.printStackTrace();

			throw new RuntimeException(e.getMessage());
		}
	}

}
