/*
 * Parses a notes response for one parent record. It unescapes angle brackets in the raw string,
 * logs the result and runs a SAX parse with a NotesSaxHandler, which stamps each note with the
 * parent id.
 */
package app.xml.parser.notes;

import app.common.XmlUtils;
import app.xml.parser.BaseXmlParser;
import app.xml.parser.XmlWriter;
import app.util.Logger;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class NotesXmlParser extends BaseXmlParser {
   private XmlWriter callback;
   private String tag = "XMLContactNotesParsor";
   /**
    * Package-private, unlike the other fields, so code in the same package can read or change it
    * before parse.
    */
   String parentId;

   public NotesXmlParser(XmlWriter callback, String parentId) {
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
         Logger.debug(this.tag, "timelline aftr replacement is :" + unescaped);
         InputSource inputSource = new InputSource();
         inputSource.setCharacterStream(new StringReader(unescaped));
         parser.parse(inputSource, new NotesSaxHandler(this.callback, this.parentId));
      } catch (Exception e) {
         // Errors are only printed, so a failed parse returns normally after the writer may have
         // received some notes.
         e.printStackTrace();
      }

   }
}
