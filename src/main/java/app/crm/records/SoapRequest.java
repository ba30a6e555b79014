/*
 * Groups SOAP request builders under XmlNode and declares no members of its own.
 */
package app.crm.records;

public interface SoapRequest extends XmlNode {

}
