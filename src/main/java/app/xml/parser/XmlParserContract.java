/*
 * Contract for parsers that take a whole XML document as one string.
 */
package app.xml.parser;

public interface XmlParserContract extends XmlParserMarker {

    void parse(String xml);
}
