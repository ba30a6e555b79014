/*
 * Holds one opportunity as a single JSONObject and exposes it as string properties, each read or
 * written through FieldAccessor under a fixed key. The constructor starts with an empty object,
 * and setData can swap in a whole object later. All getters and setters then act on whichever
 * object the field currently holds. getData hands that same object back, so writes made through
 * the setters show up in it. Each getter casts the stored value to String, so a non-string value
 * under a key makes that getter throw ClassCastException.
 */
package app.crm.opportunity;

import app.crm.opportunity.api.OpportunityModel;
import org.json.JSONObject;
import app.util.FieldAccessor;

/**
 * Opportunity record kept as one JSONObject; every property lives under a fixed key in it, and
 * each setter writes through FieldAccessor, so setters and getters for the same property must use
 * the identical key string.
 */
public class OpportunityImpl implements OpportunityModel {
    /**
     * The single store for every property. It is replaced by reference in setData and returned by
     * reference from getData, so the class and its callers share one object.
     */
    private JSONObject data;

    /**
     * Starts from an empty object, so any getter called before its setter reads a key that was
     * never written.
     */
    public OpportunityImpl() {
        initData();
    }

    /**
     * Called only from the constructor. setData bypasses it and installs the caller's object
     * instead.
     */
    private void initData() {
        this.data = new JSONObject();
    }

    @Override
    public void setStatus(String status) {
        FieldAccessor.set(this.data, "status", status);
    }

    @Override
    public void setNote(String note) {
        FieldAccessor.set(this.data, "note", note);
    }

    /**
     * Returns the live object typed as Object, so callers must cast it to JSONObject. Later setter
     * calls on this instance also change what the caller holds.
     */
    @Override
    public Object getData() {
        return this.data;
    }

    @Override
    public void setOppoId(String oppoId) {
        // JSONObject keys are case-sensitive, so "oppoID" and "oppoId" would be separate entries.
        // getOppoId reads the same "oppoID" spelling.
        FieldAccessor.set(this.data, "oppoID", oppoId);
    }

    @Override
    public String getType() {
        return (String) FieldAccessor.get(this.data, "type");
    }

    @Override
    public void setAssignedUser(String assignedUser) {
        FieldAccessor.set(this.data, "assignedUser", assignedUser);
    }

    @Override
    public void setCertainty(String certainty) {
        FieldAccessor.set(this.data, "certainty", certainty);
    }

    @Override
    public void setReference(String reference) {
        FieldAccessor.set(this.data, "reference", reference);
    }

    @Override
    public void setStage(String stage) {
        FieldAccessor.set(this.data, "stage", stage);
    }

    @Override
    public String getContactId() {
        return (String) FieldAccessor.get(this.data, "contactID");
    }

    /**
     * Replaces the whole store without merging. Values set earlier on the old object no longer
     * reach the getters, and later setters write into the caller's object directly.
     */
    @Override
    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public void setContactId(String contactId) {
        FieldAccessor.set(this.data, "contactID", contactId);
    }

    @Override
    public void setPriority(String priority) {
        FieldAccessor.set(this.data, "priority", priority);
    }

    @Override
    public String getCompany() {
        return (String) FieldAccessor.get(this.data, "company");
    }

    @Override
    public void setCompany(String company) {
        FieldAccessor.set(this.data, "company", company);
    }

    @Override
    public void setOpeningDate(String openingDate) {
        FieldAccessor.set(this.data, "openingDate", openingDate);
    }

    @Override
    public String getNote() {
        return (String) FieldAccessor.get(this.data, "note");
    }

    @Override
    public void setTotalQuoteValue(String totalQuoteValue) {
        // The value is stored as given, with no numeric parsing. For example, "1500.00" stays the
        // text "1500.00", and getTotalQuoteValue returns exactly that text.
        FieldAccessor.set(this.data, "totalQuoteValue", totalQuoteValue);
    }

    @Override
    public String getStatus() {
        return (String) FieldAccessor.get(this.data, "status");
    }

    @Override
    public String getTotalOrderValue() {
        return (String) FieldAccessor.get(this.data, "totalOrderValue");
    }

    @Override
    public void setForecast(String forecast) {
        FieldAccessor.set(this.data, "forecast", forecast);
    }

    @Override
    public String getOppoId() {
        return (String) FieldAccessor.get(this.data, "oppoID");
    }

    @Override
    public void setSource(String source) {
        FieldAccessor.set(this.data, "source", source);
    }

    @Override
    public String getPriority() {
        return (String) FieldAccessor.get(this.data, "priority");
    }

    @Override
    public void setCompanyId(String companyId) {
        // Uses the "companyID" key, which is separate from the "company" key written by
        // setCompany.
        FieldAccessor.set(this.data, "companyID", companyId);
    }

    @Override
    public String getOpeningDate() {
        return (String) FieldAccessor.get(this.data, "openingDate");
    }

    @Override
    public void setOwnerId(String ownerId) {
        FieldAccessor.set(this.data, "ownerID", ownerId);
    }

    /**
     * The key here is all lowercase, unlike most keys in this class. setOppoChannelId writes the
     * same lowercase "oppochannelid".
     */
    public String getOppoChannelId() {
        return (String) FieldAccessor.get(this.data, "oppochannelid");
    }

    @Override
    public void setDeleted(String deleted) {
        FieldAccessor.set(this.data, "deleted", deleted);
    }

    @Override
    public void setType(String type) {
        FieldAccessor.set(this.data, "type", type);
    }

    /**
     * Returns whatever string setDeleted stored. The code applies no parsing or boolean
     * conversion.
     */
    public String getDeleted() {
        return (String) FieldAccessor.get(this.data, "deleted");
    }

    @Override
    public void setOppoChannelId(String oppoChannelId) {
        FieldAccessor.set(this.data, "oppochannelid", oppoChannelId);
    }

    @Override
    public String getIsFavourite() {
        return (String) FieldAccessor.get(this.data, "isFavourite");
    }

    @Override
    public void setIsFavourite(String isFavourite) {
        FieldAccessor.set(this.data, "isFavourite", isFavourite);
    }

    @Override
    public String getReference() {
        return (String) FieldAccessor.get(this.data, "reference");
    }

    /**
     * The key is "opportunityDescription", not the parameter name "description".
     * getOpportunityDescription reads the same longer key.
     */
    @Override
    public void setOpportunityDescription(String description) {
        FieldAccessor.set(this.data, "opportunityDescription", description);
    }

    @Override
    public String getUpdatedDate() {
        // The key "updateddate" is lowercase, and setUpdatedDate must keep this exact spelling for
        // the pair to meet.
        return (String) FieldAccessor.get(this.data, "updateddate");
    }

    @Override
    public void setOppoPrimaryUserId(String oppoPrimaryUserId) {
        // The lowercase key "oppoprimaryuserid" matches the one read in getOppoPrimaryUserId.
        FieldAccessor.set(this.data, "oppoprimaryuserid", oppoPrimaryUserId);
    }

    @Override
    public String getCloseDate() {
        return (String) FieldAccessor.get(this.data, "closeDate");
    }

    @Override
    public void setCloseDate(String closeDate) {
        FieldAccessor.set(this.data, "closeDate", closeDate);
    }

    @Override
    public String getOpportunityDescription() {
        return (String) FieldAccessor.get(this.data, "opportunityDescription");
    }

    @Override
    public void setUpdatedDate(String updatedDate) {
        FieldAccessor.set(this.data, "updateddate", updatedDate);
    }

    @Override
    public String getTeam() {
        return (String) FieldAccessor.get(this.data, "team");
    }

    @Override
    public void setTotalOrderValue(String totalOrderValue) {
        FieldAccessor.set(this.data, "totalOrderValue", totalOrderValue);
    }

    @Override
    public String getStage() {
        return (String) FieldAccessor.get(this.data, "stage");
    }

    @Override
    public String getSource() {
        return (String) FieldAccessor.get(this.data, "source");
    }

    @Override
    public void setTeam(String team) {
        FieldAccessor.set(this.data, "team", team);
    }

    @Override
    public String getForecast() {
        return (String) FieldAccessor.get(this.data, "forecast");
    }

    @Override
    public void setCurrencySymbol(String currencySymbol) {
        // Stored as a plain string under "currencySymbol", separately from the value fields such
        // as totalQuoteValue and totalOrderValue.
        FieldAccessor.set(this.data, "currencySymbol", currencySymbol);
    }

    public String getOppoPrimaryUserId() {
        return (String) FieldAccessor.get(this.data, "oppoprimaryuserid");
    }

    @Override
    public String getCertainty() {
        return (String) FieldAccessor.get(this.data, "certainty");
    }

    @Override
    public String getTotalQuoteValue() {
        return (String) FieldAccessor.get(this.data, "totalQuoteValue");
    }

    @Override
    public String getAssignedUser() {
        // Like every getter here, this casts the stored value to String, so a non-string value
        // under "assignedUser" fails at the cast.
        return (String) FieldAccessor.get(this.data, "assignedUser");
    }

}
