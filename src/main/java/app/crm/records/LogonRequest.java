package app.crm.records;

import app.common.XmlAttribute;
import app.common.XmlUtils;

import java.util.ArrayList;

/**
 * Convenience class to provide support for Logging on
 * 
 */
public class LogonRequest extends SoapEnvelope {

    /**
     * Logon has no session yet, so only a body is built and there is no header.
     */
    public LogonRequest(String userName, String password) {
        // set up the logon envelope

        String user = XmlUtils.wrapElement("username", XmlUtils.escapeXml(userName));
        String account = XmlUtils.wrapElement("password", XmlUtils.escapeXml(password));

        // Add in the global namespace
        ArrayList<XmlAttribute> xmlns = new ArrayList<XmlAttribute>();
        xmlns.add(new XmlAttribute("xmlns", "http://tempuri.org/type"));
        // username comes before password inside a logon element in the tempuri type namespace.
        addBody(XmlUtils.wrapElementWithAttributes("logon", (user + account), xmlns));

    }

    @Override
    public boolean isBodyRequired() {
        return true;
    }

    @Override
    public boolean isHeaderRequired() {
        // false, so a header is never emitted even if one is added.
        return false;
    }

}
