/*
 * Parses an opportunity XML string. Each call builds a new SAX parser and streams its events into
 * an OpportunityFeedHandler, which reports to the XmlWriter given at construction.
 */
package app.xml.parser;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.crm.opportunity.feed.OpportunityFeedHandler;

import org.xml.sax.InputSource;

public class OpportunityFeedParser extends BaseXmlParser {
   private XmlWriter writer;

   public OpportunityFeedParser(XmlWriter callback) {
      this.writer = callback;
   }

   public void parse(String xml) {
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         SAXParser parser = factory.newSAXParser();
         InputSource inputSource = new InputSource();
         inputSource.setCharacterStream(new StringReader(xml));
         parser.parse(inputSource, new OpportunityFeedHandler(this.writer));
      } catch (Exception e) {
         // Any failure is printed and then rethrown unchecked. The new exception carries only the
         // message and not the cause.
         e.printStackTrace();
         throw new RuntimeException(e.getMessage());
      }

   }
}
