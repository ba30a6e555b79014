package app.crm.records;

import app.common.XmlAttribute;
import app.common.XmlUtils;

import java.util.ArrayList;

/**
 * Provides support for the creation of and addition of Types or Entities
 * 
 */
public abstract class EntityRequest extends SoapEnvelope {

    // SessionId for the session header
    private String sessionId;
    /**
     * Read by wrapInAdd during build. Subclasses may change it from assemble.
     */
    private String entityType;

    /**
     * Constructor
     * 
     * @param sessionId the sessionId
     * @param entityType the type of the Entity to add (generally in the header)
     */
    public EntityRequest(String sessionId, String entityType) {

        super();

        this.sessionId = sessionId;
        this.entityType = entityType;
    }

    /**
     * Constructs the various Xml strings, and concatenates them to their
     * respective layer If only the general format changes you can amend here.
     * Specifics are abstracted to the assemble() method.
     */
    private void wrapInAdd(String record) {

        // Produces an add element in the tempuri type namespace, holding an entityname followed by
        // records with a matching xsi:type.
        ArrayList<XmlAttribute> type = new ArrayList<XmlAttribute>();

        type.add(new XmlAttribute("xsi:type", entityType));
        // the type of the entity being added

        // Append an xsi type
        String fields = XmlUtils.wrapElementWithAttributes("records", record, type);

        // Add the new type identifier, off the back of the record
        fields = XmlUtils.wrapElement("entityname", entityType) + fields;

        ArrayList<XmlAttribute> xmlns = new ArrayList<XmlAttribute>();
        xmlns.add(new XmlAttribute("xmlns", "http://tempuri.org/type"));
        // The body is appended to, not replaced.
        addBody("" + XmlUtils.wrapElementWithAttributes("add", fields, xmlns));

    }

    /**
     * Append a new sessionid to the header section of the Xml string
     */
    private void appendSessionHeader() {

        // Create a sessionHeader
        String header = XmlUtils.wrapElement("sessionId", sessionId);
        ArrayList<XmlAttribute> xmlns = new ArrayList<XmlAttribute>();
        xmlns.add(new XmlAttribute("xmlns", "http://tempuri.org/type"));
        // The session id sits in a SessionHeader in the same namespace as the add element.
        addHeader("" + XmlUtils.wrapElementWithAttributes("SessionHeader", header, xmlns));

    }

    /**
     * Builds an EntityRequest, overrides super.build and calls wrapInAdd and
     * then super.build
     * 
     */
    @Override
    public String build() {

        // Each call appends another header and body, so build is meant to run once per instance.
        appendSessionHeader();
        // assemble runs before wrapInAdd reads entityType, so a setEntityType call inside assemble
        // is honoured.
        wrapInAdd(assemble());
        return super.build();
    }

    /**
     * Set the Entity type
     * 
     * @param entityType the Entity to operate on (in the header)
     */
    public void setEntityType(String entityType) {
        this.entityType = entityType;

    }

    /**
     * A setup interface for classes extending this one to provide additional
     * Xml
     */
    public abstract String assemble();
}
