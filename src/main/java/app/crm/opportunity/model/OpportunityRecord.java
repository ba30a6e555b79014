/*
 * Builds one opportunity as a JSON object keyed by column names. Each String field holds a key
 * name, set once in the constructor. Each package-private setter writes its value under that key
 * into the shared json through FieldAccessor.set. toString is the only public method besides the
 * constructor, so code in this package fills a record with the setters and then reads it out as
 * JSON text.
 */
package app.crm.opportunity.model;

import app.util.FieldAccessor;
import org.json.JSONObject;

public class OpportunityRecord
{
	/**
	 * Created empty in the constructor after the keys are set, and written only by the setters; a
	 * record with nothing set prints as {}.
	 */
	private JSONObject json;
	/**
	 * Each field from here on holds a JSON key, not a value, and is assigned only in the
	 * constructor, so a given setter always writes to the same key.
	 */
	private String opportunityId;
	private String primaryCompanyId;
	private String primaryPersonId;
	private String assignedUserId;
	private String channelId;
	private String description;
	private String type;
    private String product;
    private String source;
    private String note;
    private String customerRef;
    private String opened;
    private String closed;
    private String status;
    private String stage;
    private String forecast;
    private String certainty;
    private String priority;
    private String targetClose;
    private String createdBy;
    private String createdDate;
    private String updatedBy;
    private String updatedDate;
    private String timestamp;
    private String deleted;
    private String total;
    private String notifyTime;
    private String smsSent;
    private String waveItemId;
    private String secterr;
    private String workflowId;
    private String leadId;
    private String forecastCid;
    private String totalCid;
    private String scenario;
    private String decisionTimeframe;
    private String currency;
    private String totalOrdersCid;
    private String totalOrders;
    private String totalQuotesCid;
    private String totalQuotes;
    private String noDiscAmtSum;
    private String noDiscAmtSumCid;
    private String opportunityKey;
	private String oppoPrimaryUserId;
	private String oppoChannelId;
	private String oppoCompanyId;
	private String notes;
	private String scrmCompetitor;
	private String scrmIsCrossSell;
	private String scrmOriginalOppoId;
	private String scrmReasonForLoss;
	private String scrmWinner;

	public OpportunityRecord()
	{
		// Every key is given here; a field left out of this list would make its setter pass a null
		// key.
		opportunityId = "oppo_opportunityid";
		primaryCompanyId = "oppo_primarycompanyid";
		primaryPersonId = "oppo_primarypersonid";
		assignedUserId = "oppo_assigneduserid";
		channelId = "oppo_channelid";
		description = "oppo_description";
		type = "oppo_type";
		product = "oppo_product";
		source = "oppo_source";
		note = "oppo_note";
		customerRef = "oppo_customerref";
		opened = "oppo_opened";
		closed = "oppo_closed";
		status = "oppo_status";
		stage = "oppo_stage";
		forecast = "oppo_forecast";
		certainty = "oppo_certainty";
		priority = "oppo_priority";
		targetClose = "oppo_targetclose";
		createdBy = "oppo_createdby";
		createdDate = "oppo_createddate";
		updatedBy = "oppo_updatedby";
		updatedDate = "oppo_updateddate";
		timestamp = "oppo_timestamp";
		deleted = "oppo_deleted";
		total = "oppo_total";
		notifyTime = "oppo_notifytime";
		smsSent = "oppo_smssent";
		waveItemId = "oppo_waveitemid";
		secterr = "oppo_secterr";
		workflowId = "oppo_workflowid";
		leadId = "oppo_leadid";
		forecastCid = "oppo_forecast_cid";
		totalCid = "oppo_total_cid";
		scenario = "oppo_scenario";
		decisionTimeframe = "oppo_decisiontimeframe";
		currency = "oppo_currency";
		totalOrdersCid = "oppo_totalorders_cid";
		totalOrders = "oppo_totalorders";
		totalQuotesCid = "oppo_totalquotes_cid";
		totalQuotes = "oppo_totalquotes";
		noDiscAmtSum = "oppo_nodiscamtsum";
		noDiscAmtSumCid = "oppo_nodiscamtsum_cid";
		// opportunityKey gets the same key as opportunityId, so setOpportunityId and
		// setOpportunityKey both write one and the same entry.
		opportunityKey = "oppo_opportunityid";
		oppoPrimaryUserId = "oppo_oppoprimaryuserid";
		oppoChannelId = "oppo_oppochannelid";
		oppoCompanyId = "oppo_oppocompanyid";
		notes = "oppo_notes";
		scrmCompetitor = "oppo_scrmcompetitor";
		scrmIsCrossSell = "oppo_scrmiscrosssell";
		scrmOriginalOppoId = "oppo_scrmoriginaloppoid";
		scrmReasonForLoss = "oppo_scrmreasonforloss";
		scrmWinner = "oppo_scrmwinner";

		createRecord();
	}

	/**
	 * Called only from the constructor, where it gives the record a fresh empty json.
	 */
	private void createRecord()
	{
		json = new JSONObject();
	}

	/**
	 * Setters are package-private, so only code in this package can fill a record; each one passes
	 * json, its key and the value to FieldAccessor.set without checking the value.
	 */
	void setOppoCompanyId(String oppoCompanyId)
	{
		FieldAccessor.set(json, this.oppoCompanyId, oppoCompanyId);
	}
	
	void setOppoPrimaryUserId(String oppoPrimaryUserId)
	{
		FieldAccessor.set(json, this.oppoPrimaryUserId, oppoPrimaryUserId);
	}
	
	/**
	 * Writes under the same key as setOpportunityKey below.
	 */
	void setOpportunityId(String value)
	{
		FieldAccessor.set(json, this.opportunityId, value);
	}
	void setOpportunityKey(String value)
	{
		FieldAccessor.set(json, this.opportunityKey, value);
	}

	/**
	 * primaryCompanyId and oppoCompanyId are separate keys, so setPrimaryCompanyId does not fill
	 * the entry written by setOppoCompanyId.
	 */
	void setPrimaryCompanyId(String value)
	{
		FieldAccessor.set(json, this.primaryCompanyId, value);
	}

	void setPrimaryPersonId(String value)
	{
		FieldAccessor.set(json, this.primaryPersonId, value);
	}

	void setPriority(String value)
	{
		FieldAccessor.set(json, this.priority, value);
	}

	void setProduct(String value)
	{
		FieldAccessor.set(json, this.product, value);
	}

	void setScenario(String value)
	{
		FieldAccessor.set(json, this.scenario, value);
	}

	void setSecterr(String value)
	{
		FieldAccessor.set(json, this.secterr, value);
	}

	void setSmsSent(String value)
	{
		FieldAccessor.set(json, this.smsSent, value);
	}

	void setSource(String value)
	{
		FieldAccessor.set(json, this.source, value);
	}

	void setStage(String value)
	{
		FieldAccessor.set(json, this.stage, value);
	}

	void setStatus(String value)
	{
		FieldAccessor.set(json, this.status, value);
	}

	void setTargetClose(String value)
	{
		FieldAccessor.set(json, this.targetClose, value);
	}

	void setTimestamp(String value)
	{
		FieldAccessor.set(json, this.timestamp, value);
	}

	/**
	 * Writes only the amount key; the matching _cid key has its own setter, setTotalCid, and this
	 * call does not fill it.
	 */
	void setTotal(String value)
	{
		FieldAccessor.set(json, this.total, value);
	}

	void setTotalCid(String value)
	{
		FieldAccessor.set(json, this.totalCid, value);
	}

	/**
	 * Orders and quotes follow the same pairing: setTotalOrders and setTotalOrdersCid, and
	 * setTotalQuotes and setTotalQuotesCid, each write one of two keys.
	 */
	void setTotalOrders(String value)
	{
		FieldAccessor.set(json, this.totalOrders, value);
	}

	void setTotalOrdersCid(String value)
	{
		FieldAccessor.set(json, this.totalOrdersCid, value);
	}

	void setTotalQuotes(String value)
	{
		FieldAccessor.set(json, this.totalQuotes, value);
	}

	void setTotalQuotesCid(String value)
	{
		FieldAccessor.set(json, this.totalQuotesCid, value);
	}

	void setType(String value)
	{
		FieldAccessor.set(json, this.type, value);
	}

	void setUpdatedBy(String value)
	{
		FieldAccessor.set(json, this.updatedBy, value);
	}

	void setUpdatedDate(String value)
	{
		FieldAccessor.set(json, this.updatedDate, value);
	}

	void setWaveItemId(String value)
	{
		FieldAccessor.set(json, this.waveItemId, value);
	}

	/**
	 * setAssignedUserId and setOppoPrimaryUserId write separate keys, so filling one leaves the
	 * other unset.
	 */
	void setAssignedUserId(String value)
	{
		FieldAccessor.set(json, this.assignedUserId, value);
	}

	void setWorkflowId(String value)
	{
		FieldAccessor.set(json, this.workflowId, value);
	}

	void setCertainty(String value)
	{
		FieldAccessor.set(json, this.certainty, value);
	}

	/**
	 * channelId and oppoChannelId are distinct keys, so setChannelId and setOppoChannelId fill
	 * different entries.
	 */
	void setChannelId(String value)
	{
		FieldAccessor.set(json, this.channelId, value);
	}

	void setClosed(String value)
	{
		FieldAccessor.set(json, this.closed, value);
	}

	void setCreatedBy(String value)
	{
		FieldAccessor.set(json, this.createdBy, value);
	}

	void setCreatedDate(String value)
	{
		FieldAccessor.set(json, this.createdDate, value);
	}

	void setCurrency(String value)
	{
		FieldAccessor.set(json, this.currency, value);
	}

	void setCustomerRef(String value)
	{
		FieldAccessor.set(json, this.customerRef, value);
	}

	void setDecisionTimeframe(String value)
	{
		FieldAccessor.set(json, this.decisionTimeframe, value);
	}

	void setDeleted(String value)
	{
		FieldAccessor.set(json, this.deleted, value);
	}

	void setDescription(String value)
	{
		FieldAccessor.set(json, this.description, value);
	}

	/**
	 * setForecast and setForecastCid likewise write separate keys.
	 */
	void setForecast(String value)
	{
		FieldAccessor.set(json, this.forecast, value);
	}

	void setForecastCid(String value)
	{
		FieldAccessor.set(json, this.forecastCid, value);
	}

	void setLeadId(String value)
	{
		FieldAccessor.set(json, this.leadId, value);
	}

	/**
	 * setNoDiscAmtSum writes only its amount key; setNoDiscAmtSumCid fills the matching _cid key.
	 */
	void setNoDiscAmtSum(String value)
	{
		FieldAccessor.set(json, this.noDiscAmtSum, value);
	}

	void setNoDiscAmtSumCid(String value)
	{
		FieldAccessor.set(json, this.noDiscAmtSumCid, value);
	}

	/**
	 * Writes oppo_note, which setNotes does not touch; the two setters fill different keys.
	 */
	void setNote(String value)
	{
		FieldAccessor.set(json, this.note, value);
	}

	void setNotifyTime(String value)
	{
		FieldAccessor.set(json, this.notifyTime, value);
	}

	void setOpened(String value)
	{
		FieldAccessor.set(json, this.opened, value);
	}

	void setNotes(String value)
	{
		FieldAccessor.set(json, this.notes, value);
	}
	/**
	 * Each scrm setter writes one key with no check on the value, the same as the other setters.
	 */
	void setScrmCompetitor(String value)
	{
		FieldAccessor.set(json, this.scrmCompetitor, value);
	}
	void setScrmIsCrossSell(String value)
	{
		FieldAccessor.set(json, this.scrmIsCrossSell, value);
	}
	void setScrmOriginalOppoId(String value)
	{
		FieldAccessor.set(json, this.scrmOriginalOppoId, value);
	}
	void setScrmReasonForLoss(String value)
	{
		FieldAccessor.set(json, this.scrmReasonForLoss, value);
	}
	void setScrmWinner(String value)
	{
		FieldAccessor.set(json, this.scrmWinner, value);
	}
	
	void setOppoChannelId(String oppoChannelId)
	{
		FieldAccessor.set(json, this.oppoChannelId, oppoChannelId);
	}
	
	/**
	 * Returns the JSON text of the values set so far; JSONObject keeps no fixed key order, so
	 * callers should not depend on the order of keys.
	 */
	@Override
	public String toString()
	{
		return json.toString();
	}

}
