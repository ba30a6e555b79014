/*
 * Parses an opportunities response for one contact. It unescapes angle brackets in the raw string,
 * logs the result and runs a SAX parse with an OpportunitiesSaxHandler, which stamps each
 * opportunity with the parent id.
 */
package app.xml.parser.opportunities;

import app.common.XmlUtils;
import app.xml.parser.BaseXmlParser;
import app.xml.parser.XmlWriter;
import app.util.Logger;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class OpportunitiesXmlParser extends BaseXmlParser {
   private XmlWriter callback;
   /**
    * The handler passes this id on as the ContactID of each opportunity built during the parse.
    */
   private String parentId;

   public OpportunitiesXmlParser(XmlWriter callback, String parentId) {
      this.callback = callback;
      this.parentId = parentId;
   }

   public void parse(String responseString) {
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         SAXParser parser = factory.newSAXParser();
         // The unescaping must come before parsing, because the parser reads this converted string
         // and not responseString.
         String unescaped = XmlUtils.unescapeAngleBrackets(responseString);
         Logger.debug("XMLContactOpportunitiesParsor", "timelline aftr replacement is :" + unescaped);
         InputSource inputSource = new InputSource();
         inputSource.setCharacterStream(new StringReader(unescaped));
         parser.parse(inputSource, new OpportunitiesSaxHandler(this.callback, this.parentId));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
