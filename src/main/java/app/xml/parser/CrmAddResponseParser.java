/*
 * Parses a CRM add-response XML string with SAX. The events go to a CrmAddResponseHandler, which
 * writes through the XmlWriter given at construction.
 */
package app.xml.parser;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.crm.opportunity.feed.CrmAddResponseHandler;

import org.xml.sax.InputSource;

public class CrmAddResponseParser extends BaseXmlParser {
   private XmlWriter writer;

   public CrmAddResponseParser(XmlWriter w) {
      this.writer = w;
   }

   public void parse(String data) {
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         SAXParser parser = factory.newSAXParser();
         InputSource source = new InputSource();
         source.setCharacterStream(new StringReader(data));
         parser.parse(source, new CrmAddResponseHandler(this.writer));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
