/*
 * Parses a contact XML string with a new SAX parser for each call. It feeds a ContactFeedHandler
 * that reports to the given XmlWriter, and it turns every failure into an unchecked exception.
 */
package app.xml.parser;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.xml.parser.feed.ContactFeedHandler;

import org.xml.sax.InputSource;

public class ContactFeedParser extends BaseXmlParser {
   private XmlWriter callback;

   public ContactFeedParser(XmlWriter callback) {
      this.callback = callback;
   }

   public void parse(String xml) {
      try {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         SAXParser parser = spf.newSAXParser();
         InputSource is = new InputSource();
         is.setCharacterStream(new StringReader(xml));
         parser.parse(is, new ContactFeedHandler(this.callback));
      } catch (XmlDataException e) {
         e.printStackTrace();
         throw new RuntimeException("Data Is Not Proper!");
      } catch (Exception e) {
         e.printStackTrace();
         throw new RuntimeException(e.getMessage());
      }

   }
}
