package app.xml.parser;

/**
 * Empty interface that XmlParserContract extends; it adds no methods.
 */
public interface XmlParserMarker {
}
