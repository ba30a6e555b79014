package app.common;

/**
 * An XML attribute with a name and a value.
 *
 */
public class XmlAttribute {
	
	/**
	 * Package-private fields, so other code in app.common can reassign them.
	 */
	String name;
	String value;
	
	public XmlAttribute(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }
	
	public String getName() {
        return name;
    }
	
	public String getValue() {
        return value;
    }
}
