/*
 * A SAX handler that turns every note element into a NoteEntity. On a note start tag it reads two
 * attributes, stamps the entity with the parent id fixed at construction, and hands it to the
 * XmlWriter through writeAttribute. On the matching end tag it resets that same entity. The other
 * overrides only defer to DefaultHandler.
 */
package app.xml.parser.notes;

import app.contact.facade.NoteEntity;
import app.xml.parser.XmlWriter;
import app.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NotesSaxHandler extends DefaultHandler {
   private XmlWriter callback;
   /**
    * Log tag for the debug line in handleNote.
    */
   private String tag = "XMLContactNotesHandler";
   /**
    * Holds the entity for the note that is currently open. It is null before the first note start
    * tag, and each note start tag replaces it.
    */
   private NoteEntity note;
   private String parentId;

   public NotesSaxHandler(XmlWriter pageHandler, String parentId) {
      this.callback = pageHandler;
      this.parentId = parentId;
   }

   public void characters(char[] ch, int start, int length) throws SAXException {
      super.characters(ch, start, length);
   }

   private void handleNote(String uri, String localName, String name, Attributes attributes) {
      try {
         this.note = new NoteEntity();
         // getValue returns null for an absent attribute, so a missing date or text reaches the
         // entity as null and does not fail.
         String createdDate = attributes.getValue("note_createddate");
         // The created date goes into the entity's name and the note text into its stage. The
         // parent id becomes its id.
         this.note.setName(createdDate);
         String noteDesc = attributes.getValue("Note_Note");
         Logger.debug(this.tag, ">>>>note description :" + noteDesc);
         this.note.setStage(noteDesc);
         this.note.setId(this.parentId);
         // The qualified name is passed, not localName. The parser is not namespace-aware by
         // default, so localName may hold nothing useful.
         this.callback.writeAttribute(name, this.note);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void endDocument() throws SAXException {
      super.endDocument();
   }

   public void endElement(String uri, String localName, String name) throws SAXException {
      super.endElement(uri, localName, name);
      // wrapper elements carry no data of their own
      name.equalsIgnoreCase("plink_persnotes");
      name.equalsIgnoreCase("notes");
      if (name.equalsIgnoreCase("note")) {
         // Calls reset on the same object that was handed to writeAttribute at this note's start
         // tag.
         this.note.reset();
      }

   }

   public void startDocument() throws SAXException {
      super.startDocument();
   }

   public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
      super.startElement(uri, localName, name, attributes);
      // wrapper elements carry no data of their own
      name.equalsIgnoreCase("plink_persnotes");
      name.equalsIgnoreCase("notes");
      // equalsIgnoreCase also matches Note or NOTE, so any casing starts a new entity.
      if (name.equalsIgnoreCase("note")) {
         this.handleNote(uri, localName, name, attributes);
      }

   }
}
