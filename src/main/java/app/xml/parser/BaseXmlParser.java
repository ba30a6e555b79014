/*
 * Abstract base for the XML parsers; it adds nothing to XmlParserContract.
 */
package app.xml.parser;

public abstract class BaseXmlParser implements XmlParserContract {
}
