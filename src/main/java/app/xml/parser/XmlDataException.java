package app.xml.parser;

import org.xml.sax.SAXException;

/**
 * Thrown by a SAX handler for data it cannot use; its parser reports it as "Data Is Not Proper!".
 */
public class XmlDataException extends SAXException {

    /**
     * Extends SAXException so that handler callbacks can throw it out through the SAX parser.
     */
    public XmlDataException(String message) {
        super(message);
    }
}
