package app.xml.parser;

/**
 * Receiver for parse events. The note and opportunity handlers pass each built entity to
 * writeAttribute.
 */
public interface XmlWriter {
   void beginDocument();

   void startTag(String localName);

   void writeAttribute(String qName, Object value);

   void endDocument();
}
