/*
 * Parses a calendar XML string. Each call builds a new SAX parser and streams its events into a
 * CalendarFeedHandler, which reports to the XmlWriter given at construction.
 */
package app.xml.parser;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.crm.opportunity.feed.CalendarFeedHandler;

import org.xml.sax.InputSource;

public class CalendarFeedParser extends BaseXmlParser {
   private XmlWriter callback;

   public CalendarFeedParser(XmlWriter callback) {
      this.callback = callback;
   }

   public void parse(String xml) {
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         SAXParser parser = factory.newSAXParser();
         InputSource inputSource = new InputSource();
         inputSource.setCharacterStream(new StringReader(xml));
         parser.parse(inputSource, new CalendarFeedHandler(this.callback));
      } catch (Exception e) {
         e.printStackTrace();
         throw new RuntimeException(e.getMessage());
      }

   }
}
