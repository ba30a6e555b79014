/*
 * Turns one activity and a user id into the XML body of a communication request of type Task.
 * Elements are appended in a fixed order, and both body and header are marked as required.
 */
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
        // Elements are appended in this exact order. Action, datetime, userid and opportunityId go
        // in as returned, while note, status and subject are escaped and then passed through
        // nullToEmpty.
        StringBuilder request = new StringBuilder();
        request.append(XmlUtils.wrapElement("action", activity.getAction()));
        request.append(XmlUtils.wrapElement("type", "Task"));
        request.append(XmlUtils.wrapElement("datetime", this.activity.getDate()));
        request.append(XmlUtils.wrapElement("note", XmlUtils.nullToEmpty(XmlUtils.escapeXml(this.activity.getNote()))));
        request.append(XmlUtils.wrapElement("status", XmlUtils.nullToEmpty(XmlUtils.escapeXml(this.activity.getStatus()))));
        request.append(XmlUtils.wrapElement("subject", XmlUtils.nullToEmpty(XmlUtils.escapeXml(this.activity.getSubject()))));
        request.append(XmlUtils.wrapElement("userid", this.userId));
        request.append(XmlUtils.wrapElement("opportunityId", this.activity.getOppoId()));

        // companyId and personId are optional and are written only when their value is non-null
        // and non-empty. For example, an activity whose company is "" produces no companyId
        // element at all.
        if (this.activity.getCompany() != null && !this.activity.getCompany().isEmpty()) {
            request.append(XmlUtils.wrapElement("companyId", this.activity.getCompany()));
        }

        if (this.activity.getId() != null && !this.activity.getId().isEmpty()) {
            request.append(XmlUtils.wrapElement("personId", this.activity.getId()));
        }

        return request.toString();
    }
}
