package app.crm.records;

/**
 * A simple builder for an XML Envelope
 * 
 */
public abstract class SoapEnvelope implements SoapRequest {

    // Strings used for constructing the XML envelope(s)
    private StringBuilder envelope;
    /**
     * All buffers are append-only. build appends to envelope and document, so a second build call
     * repeats content.
     */
    private StringBuilder header;
    private StringBuilder body;
    private StringBuilder document;

    // The XML namespaces
    private String envelopeNs;
    private String instanceNs;
    private String schemaNs;

    /**
     * Returns the default set of namespaces used in the Envelope Uses standard
     * Namespaces
     */
    public SoapEnvelope() {

        // The standard SOAP 1.1 envelope, XML Schema instance and XML Schema namespaces.
        this("http://schemas.xmlsoap.org/soap/envelope/",
                "http://www.w3.org/2001/XMLSchema-instance",
                "http://www.w3.org/2001/XMLSchema");
    }

    /**
     * Constructor
     * 
     * @param envelopeNs the envelope Namespace
     * @param instanceNs the Instance Namespace
     * @param schemaNs the Schema Namespace
     */
    public SoapEnvelope(String envelopeNs, String instanceNs, String schemaNs) {

        envelope = new StringBuilder();
        header = new StringBuilder();
        body = new StringBuilder();
        document = new StringBuilder();

        // Set the namespaces
        this.envelopeNs = envelopeNs;
        this.instanceNs = instanceNs;
        this.schemaNs = schemaNs;

    }

    /**
     * Pulls the document together
     */
    private void finishDocument() {

        // Build the document back to front, though at least it's easier to
        // understand this way!

        document.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        // The closing tag goes last; the open tag, header and body are already in envelope by now.
        envelope.append("</soapenv:Envelope>");

        document.append(envelope.toString());

    }

    // Append the body if necessary
    private void appendBody() {

        // The body is skipped when it is not required or nothing was added, which leaves the
        // Envelope without a Body.
        if (isBodyRequired() && !body.toString().equals("")) {

            envelope.append("<soapenv:Body>");
            envelope.append(body.toString());
            envelope.append("</soapenv:Body>");

        }

    }

    /**
     * Open the envelope Tag
     */
    private void appendEnvelopeOpen() {

        // The soapenv, xsi and xsd prefixes are declared here. xsi:type attributes added by
        // subclasses depend on this xsi declaration.
        envelope.append(String.format("<soapenv:Envelope xmlns:soapenv=\"%s\" xmlns:xsi=\"%s\" xmlns:xsd=\"%s\" >",
                envelopeNs, instanceNs, schemaNs));

    }

    // Append Header section if necessary
    private void appendHeader() {

        // The header is skipped when it is not required or empty, which is how LogonRequest omits
        // it.
        if (isHeaderRequired() && !header.toString().equals("")) {

            envelope.append("<soapenv:Header>");
            envelope.append(header.toString());
            envelope.append("</soapenv:Header>");

        }

    }

    /**
     * Builds, finalises the XML and returns it as a String
     * 
     * @return a String of XML
     */
    public String build() {

        //Pull together the document, this is where the magic happens
        appendEnvelopeOpen();
        // The header must be appended before the body so the envelope children come out in that
        // order.
        appendHeader();
        appendBody();
        finishDocument();

        return document.toString();

    }

    /**
     * Add a section to the SoapBody
     * 
     * @param xml
     */
    public void addBody(String xml) {

        body.append(xml);

    }

    /**
     * Add a section to the Soap Header
     * 
     * @param xml
     */
    public void addHeader(String xml) {

        header.append(xml);

    }

    // Support to allow Body to be switched on/off
    // Override if you'd like an empty Envelope/ Header
    public abstract boolean isBodyRequired();

    // Support to allow Header to be switched on/off

    public abstract boolean isHeaderRequired();

}
