/*
 * A SAX handler that turns every opportunity element into an OpportunityEntity. The start tag
 * supplies six attributes, and the contact id comes from the constructor. The handler logs the
 * entity and passes it to the XmlWriter through writeAttribute, and the matching end tag resets
 * it. The other overrides only defer to DefaultHandler.
 */
package app.xml.parser.opportunities;

import app.contact.facade.OpportunityEntity;
import app.xml.parser.XmlWriter;
import app.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OpportunitiesSaxHandler extends DefaultHandler {
   private XmlWriter callback;
   /**
    * Holds the entity for the opportunity that is currently open. It is null before the first
    * start tag, and each opportunity start tag replaces it.
    */
   private OpportunityEntity opportunity;
   private String parentId;

   public OpportunitiesSaxHandler(XmlWriter pageHandler, String parentId) {
      this.callback = pageHandler;
      this.parentId = parentId;
   }

   public void characters(char[] ch, int start, int length) throws SAXException {
      super.characters(ch, start, length);
   }

   private void handleOpportunity(String uri, String localName, String name, Attributes attributes) {
      try {
         this.opportunity = new OpportunityEntity();
         // getValue returns null for an absent attribute, so every missing field reaches the
         // entity as null and no error is raised.
         String opportunityDesc = attributes.getValue("oppo_description");
         this.opportunity.setOpportunityDescription(opportunityDesc);
         String forecast = attributes.getValue("oppo_forecast");
         this.opportunity.setForecast(forecast);
         String note = attributes.getValue("oppo_note");
         this.opportunity.setNote(note);
         String currentStage = attributes.getValue("oppo_stage");
         this.opportunity.setCurrentStage(currentStage);
         String status = attributes.getValue("oppo_status");
         this.opportunity.setStatus(status);
         // This attribute has no oppo_ prefix, unlike the other five.
         String creationDate = attributes.getValue("createddate");
         this.opportunity.setCreationDate(creationDate);
         // The contact id comes from the constructor and not from the XML, so every opportunity in
         // one parse gets the same id.
         this.opportunity.setContactID(this.parentId);
         Logger.debug("XMLcontactSyncDataHandler", "opp is " + this.opportunity.toString());
         // The qualified element name is passed because the default parser is not namespace-aware.
         this.callback.writeAttribute(name, this.opportunity);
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
      name.equalsIgnoreCase("plink_persopportunities");
      name.equalsIgnoreCase("opportunities");
      if (name.equalsIgnoreCase("opportunity")) {
         // Calls reset on the same object that was handed to writeAttribute at this opportunity's
         // start tag.
         this.opportunity.reset();
      }

   }

   public void startDocument() throws SAXException {
      super.startDocument();
   }

   public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
      super.startElement(uri, localName, name, attributes);
      // wrapper elements carry no data of their own
      name.equalsIgnoreCase("plink_persopportunities");
      name.equalsIgnoreCase("opportunities");
      // equalsIgnoreCase matches any casing of opportunity, so Opportunity also starts a new
      // entity.
      if (name.equalsIgnoreCase("opportunity")) {
         this.handleOpportunity(uri, localName, name, attributes);
      }

   }
}
