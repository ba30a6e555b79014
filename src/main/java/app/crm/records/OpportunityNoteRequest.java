/*
 * Builds the XML body of a notes request for one lead. The body holds the lead's opportunity id as
 * foreignid, a fixed foreigntableid of "10", and the lead's note text. Both body and header are
 * marked as required.
 */
package app.crm.records;

import app.common.XmlUtils;
import app.crm.opportunity.api.LeadModel;

public class OpportunityNoteRequest extends EntityRequest {
    private LeadModel lead;

    public OpportunityNoteRequest(String authToken, LeadModel lead) {
        super(authToken, "notes");
        this.lead = lead;
    }

    @Override
    public boolean isBodyRequired() {
        return true;
    }

    @Override
    public boolean isHeaderRequired() {
        return true;
    }

    @Override
    public String assemble() {
        String whole = "";
        whole = whole + XmlUtils.wrapElement("foreignid", this.lead.getOppoId());
        whole = whole + XmlUtils.wrapElement("foreigntableid", "10");
        // Only the note is escaped and passed through nullToEmpty; the opportunity id goes in
        // exactly as the lead returns it.
        return (whole + XmlUtils.wrapElement("note", XmlUtils.nullToEmpty(XmlUtils.escapeXml(this.lead.getNote()))));
    }
}
