package app.xml.parser;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles a feed of one record: each child of the payload's entry element is named like a key of
 * the record, and its text goes to setField. The record is handed to the writer, or an empty one
 * when the feed holds none; a record without a value for its id field is an XmlDataException.
 */
public abstract class SingleEntryHandler<T> extends DefaultHandler {

	private final XmlWriter writer;
	private final String entry;
	private final String idField;
	private final String kind;
	/**
	 * The flags follow the nesting feed > entry > sdata:payload > entry element, and each opens
	 * only inside the one before it.
	 */
	private boolean inFeed = false;
	private boolean inEntry = false;
	private boolean inPayload = false;
	private boolean inRecord = false;
	private boolean hasId = false;
	/** Element depth below the entry element; the fields are its children, at depth 1. */
	private int depth = 0;
	private String field;
	private StringBuilder text = new StringBuilder();
	protected T record;

	protected SingleEntryHandler(XmlWriter writer, String entry, String idField, String kind) {
		super();
		this.writer = writer;
		this.entry = entry;
		this.idField = idField;
		this.kind = kind;
	}

	protected abstract T newRecord();

	/**
	 * Passes the value to the record's setter that writes the given key; other names are ignored.
	 */
	protected abstract void setField(String key, String value);

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (writer != null) {
			writer.beginDocument();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (inRecord) {
			// Only starts at depth 0 name a field. Deeper elements just raise depth, so their text
			// joins the enclosing field's text.
			if (depth++ == 0) {
				// Lower-cased so that setField labels match whatever casing the feed uses, e.g.
				// PERS_FIRSTNAME becomes pers_firstname.
				field = qName.toLowerCase(Locale.ENGLISH);
				text.setLength(0);
			}
		} else if (qName.equalsIgnoreCase("feed")) {
			inFeed = true;
		} else if (inFeed && qName.equalsIgnoreCase("entry")) {
			inEntry = true;
		} else if (inEntry && qName.equalsIgnoreCase("sdata:payload")) {
			inPayload = true;
		} else if (inPayload && qName.equalsIgnoreCase(entry)) {
			record = newRecord();
			inRecord = true;
			// The writer gets the element name as spelled in the feed.
			writer.startTag(qName);
		}
	}

	/**
	 * Collects the text of the current field over all calls, so split text and CDATA arrive whole.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (inRecord && depth > 0) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (inRecord) {
			// Depth 0 at an end tag means the entry element itself is closing.
			if (depth == 0) {
				inRecord = false;
				if (!hasId) {
					throw new XmlDataException(kind + " without " + idField);
				}
				writer.writeAttribute(qName, record);
			} else if (--depth == 0) {
				String value = text.toString();
				// Only a non-blank id counts, so an id of "  " fails the check.
				if (field.equals(idField)) {
					hasId = !value.trim().isEmpty();
				}
				// The value is passed untrimmed.
				setField(field, value);
			}
		} else if (qName.equalsIgnoreCase("feed")) {
			inFeed = false;
		} else if (qName.equalsIgnoreCase("entry")) {
			inEntry = false;
		} else if (qName.equalsIgnoreCase("sdata:payload")) {
			inPayload = false;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// When no entry was seen, an empty record is still written, under the configured entry
		// name.
		if (record == null) {
			record = newRecord();
			writer.writeAttribute(entry, record);
		}
		if (writer != null) {
			writer.endDocument();
		}
	}
}
