package app.common;

import java.util.ArrayList;

/**
 * Helpers for working with XML data.
 */
public class XmlUtils {

	/**
	 * Convert null values to empty string.
	 *
	 * @param value
	 *            the value to check if it is null
	 * @return the string value
	 */
	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Wraps the xml element with the given tag name and the value.
	 *
	 * @param tag
	 *            the tag name
	 * @param value
	 *            value which needs to be within the tag
	 * @return the xml string
	 */
	public static String wrapElement(String tag, Object value) {
		if (value == null) {
			// A null value gives an empty element, e.g. wrapElement("a", null) returns "<a></a>".
			value = new String("");
		}
		StringBuilder xmlBuilder = new StringBuilder();
		// The value is inserted as is, with no escaping.
		xmlBuilder.append("<").append(tag).append(">").append(value.toString())
				.append("</").append(tag).append(">");
		return xmlBuilder.toString();
	}

	/**
	 * Wraps the xml element with the given tag name, attributes and the value.
	 *
	 * @param tag the tag name
	 * @param attributes xml attributes
	 * @param value value which needs to be within the tag
	 * @return the xml string
	 */
	public static String wrapElementWithAttributes(String tag, Object value,
			ArrayList<XmlAttribute> attributes) {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append("<").append(tag);

		// If attribute is available append the attribute information.
		if (attributes != null && attributes.size() > 0) {
			for (int i = 0; i < attributes.size(); i++) {
				xmlBuilder.append(" ");
				XmlAttribute currentAttr = attributes.get(i);
				// A null name gives " =\"v\"". A null value gives "n=" with no quotes.
				if (currentAttr.getName() != null) {
					xmlBuilder.append(currentAttr.getName());
				}

				xmlBuilder.append("=");

				if (currentAttr.getValue() != null) {
					xmlBuilder.append("\"").append(currentAttr.getValue())
							.append("\"");
				}
			}
		}

		// Unlike wrapElement, a null value is written as the text "null".
		xmlBuilder.append(">").append(value).append("</").append(tag)
				.append(">");
		return xmlBuilder.toString();
	}

	/**
	 * Unescape < and > character.
	 *
	 * @param xml
	 *            the xml string
	 * @return the xml string which has &lt; and &gt; converted into < and >
	 */
	public static String unescapeAngleBrackets(String xml) {
		// A null input throws NullPointerException, unlike the other unescape helpers.
		xml = xml.replace("&lt;", "<");
		xml = xml.replace("&gt;", ">");
		return xml;
	}

	/**
	 * Convert each &#x0A; into \n and &#x0D; character into \r.
	 *
	 * @param xml
	 *            the xml string
	 * @return the xml string which has &#x0A; and &#x0D; converted into \n and
	 *         \r respectively
	 */
	public static String unescapeNewlines(String xml) {
		if (xml != null) {
			// replaceAll takes a regex. These patterns have no special characters, so they match
			// literally.
			xml = xml.replaceAll("&#x0D;", "\r");
			xml = xml.replaceAll("&#x0A;", "\n");
		}
		return xml;
	}

	/**
	 * Simple method to handle basic XML unescaping using known XML escape sequences.
	 *
	 * @param xml
	 *            the xml string
	 * @return the xml string with &amp; converted into & and &quot; into "
	 */
	public static String unescapeQuotes(String xml) {
		if (xml != null) {
			// &amp; is undone first, so "&amp;quot;" ends up as "\"" rather than "&quot;".
			xml = xml.replace("&amp;", "&");
			xml = xml.replace("&quot;", "\"");
		}
		return xml;
	}
	
	/**
	 * Escapes the XML string.
	 *
	 * @param xml the xml string
	 * @return the xml string with " converted into "&quot;", & into "&amp;", < into "&lt;" and > into "&gt;"
	 */
	public static String escapeXml(String xml) {
		if (xml != null) {
			// & must be replaced first, or the &quot; added next would become "&amp;quot;".
			xml = xml.replace("&", "&amp;");
			xml = xml.replace("\"", "&quot;");
			xml = xml.replace("<", "&lt;");
			xml = xml.replace(">", "&gt;");
		}
		return xml;
	}
}
