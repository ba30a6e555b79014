package app.crm.records;

/**
 * Base structure for elements that form part of a SoapEnvelope
 */
public interface XmlNode {

}
