/*
 * Parses a logon-response XML string with SAX. The events go to a LogonResponseHandler, which
 * writes through the XmlWriter given at construction.
 */
package app.xml.parser;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.crm.opportunity.feed.LogonResponseHandler;

import org.xml.sax.InputSource;

public class LogonResponseParser extends BaseXmlParser {
   private XmlWriter writer;

   public LogonResponseParser(XmlWriter w) {
      this.writer = w;
   }

   public void parse(String xml) {
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         SAXParser parser = factory.newSAXParser();
         InputSource inputSource = new InputSource();
         inputSource.setCharacterStream(new StringReader(xml));
         parser.parse(inputSource, new LogonResponseHandler(this.writer));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
