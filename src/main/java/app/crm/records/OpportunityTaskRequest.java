package app.crm.records;

import app.common.XmlUtils;
import app.crm.opportunity.api.ActivityModel;

public class OpportunityTaskRequest extends EntityRequest {
    private String userId = "";
    private ActivityModel activity;

    public OpportunityTaskRequest(String authToken, String userId, ActivityModel activity) {
        super(authToken, "communication");
        this.activity = activity;
        this.userId = userId;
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
        // Elements are emitted in a fixed order. companyId and personId are appended only when
        // non-null and non-empty, so blank ids leave the element out entirely.
        StringBuilder request = new StringBuilder();
        request.append(XmlUtils.wrapElement("action", activity.getAction()));
        request.append(XmlUtils.wrapElement("type", "Task"));
        request.append(XmlUtils.wrapElement("datetime", this.activity.getDateTime()));
        request.append(XmlUtils.wrapElement("note", XmlUtils.nullToEmpty(XmlUtils.escapeXml(this.activity.getNote()))));
        request.append(XmlUtils.wrapElement("status", XmlUtils.nullToEmpty(XmlUtils.escapeXml(this.activity.getStatus()))));
        request.append(XmlUtils.wrapElement("subject", XmlUtils.nullToEmpty(XmlUtils.escapeXml(this.activity.getSubject()))));
        request.append(XmlUtils.wrapElement("userid", this.userId));
        request.append(XmlUtils.wrapElement("opportunityId", this.activity.getOpportunityId()));

        if (this.activity.getCompanyId() != null && !this.activity.getCompanyId().isEmpty()) {
            request.append(XmlUtils.wrapElement("companyId", this.activity.getCompanyId()));
        }

        if (this.activity.getPersonId() != null && !this.activity.getPersonId().isEmpty()) {
            request.append(XmlUtils.wrapElement("personId", this.activity.getPersonId()));
        }

        return request.toString();
    }
}
