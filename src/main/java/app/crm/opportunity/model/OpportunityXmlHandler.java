/*
 * Fills an OpportunityRecord from the one opportunity of an mOppoList feed. SingleEntryHandler
 * tracks the feed, entry, payload and moppolist elements and creates the record through newRecord
 * when moppolist opens. It calls setField for each direct child as it closes, passing the child's
 * lowercased name and its full text. Closing moppolist checks that oppo_opportunityid carried
 * non-blank text and throws an XmlDataException otherwise; it then hands the record to the writer.
 * A feed without moppolist ends with an empty record instead.
 */
package app.crm.opportunity.model;

import app.xml.parser.SingleEntryHandler;
import app.xml.parser.XmlWriter;

/**
 * Handles the mOppoList feed of one opportunity: the text of each child of the moppolist entry goes
 * to the OpportunityRecord setter that writes the key of that name. The record is handed to the
 * writer, or an empty one when the feed holds no opportunity.
 */
public class OpportunityXmlHandler extends SingleEntryHandler<OpportunityRecord>
{
	public OpportunityXmlHandler(XmlWriter writer)
	{
		// The id name is compared with lowercased child names, so it must stay lowercase; the kind
		// only builds the message "Opportunity without oppo_opportunityid".
		super(writer, "moppolist", "oppo_opportunityid", "Opportunity");
	}

	@Override
	protected OpportunityRecord newRecord()
	{
		// Used when moppolist opens and again at the end of a feed that had none, so the writer
		// gets a record either way.
		return new OpportunityRecord();
	}

	/**
	 * Person, notes, note and other names that no setter writes are ignored.
	 */
	@Override
	protected void setField(String key, String value)
	{
		// Lowercase case labels match because the key arrives lowercased. The value keeps its
		// surrounding whitespace, since only the id check trims: an oppo_opportunityid of "  "
		// still reaches setOpportunityId here, yet the record is refused when moppolist closes.
		switch (key)
		{
		case "oppo_opportunityid": record.setOpportunityId(value); break;
		case "oppo_primarycompanyid": record.setPrimaryCompanyId(value); break;
		case "oppo_primarypersonid": record.setPrimaryPersonId(value); break;
		case "oppo_assigneduserid": record.setAssignedUserId(value); break;
		case "oppo_channelid": record.setChannelId(value); break;
		case "oppo_description": record.setDescription(value); break;
		case "oppo_type": record.setType(value); break;
		case "oppo_product": record.setProduct(value); break;
		case "oppo_source": record.setSource(value); break;
		case "oppo_note": record.setNote(value); break;
		case "oppo_customerref": record.setCustomerRef(value); break;
		case "oppo_opened": record.setOpened(value); break;
		case "oppo_closed": record.setClosed(value); break;
		case "oppo_status": record.setStatus(value); break;
		case "oppo_stage": record.setStage(value); break;
		case "oppo_forecast": record.setForecast(value); break;
		case "oppo_certainty": record.setCertainty(value); break;
		case "oppo_priority": record.setPriority(value); break;
		case "oppo_targetclose": record.setTargetClose(value); break;
		case "oppo_createdby": record.setCreatedBy(value); break;
		case "oppo_createddate": record.setCreatedDate(value); break;
		case "oppo_updatedby": record.setUpdatedBy(value); break;
		case "oppo_updateddate": record.setUpdatedDate(value); break;
		case "oppo_timestamp": record.setTimestamp(value); break;
		case "oppo_deleted": record.setDeleted(value); break;
		case "oppo_total": record.setTotal(value); break;
		case "oppo_notifytime": record.setNotifyTime(value); break;
		case "oppo_smssent": record.setSmsSent(value); break;
		case "oppo_waveitemid": record.setWaveItemId(value); break;
		case "oppo_secterr": record.setSecterr(value); break;
		case "oppo_workflowid": record.setWorkflowId(value); break;
		case "oppo_leadid": record.setLeadId(value); break;
		case "oppo_forecast_cid": record.setForecastCid(value); break;
		case "oppo_total_cid": record.setTotalCid(value); break;
		case "oppo_scenario": record.setScenario(value); break;
		case "oppo_decisiontimeframe": record.setDecisionTimeframe(value); break;
		case "oppo_currency": record.setCurrency(value); break;
		case "oppo_totalorders_cid": record.setTotalOrdersCid(value); break;
		case "oppo_totalorders": record.setTotalOrders(value); break;
		case "oppo_totalquotes_cid": record.setTotalQuotesCid(value); break;
		case "oppo_totalquotes": record.setTotalQuotes(value); break;
		case "oppo_nodiscamtsum": record.setNoDiscAmtSum(value); break;
		case "oppo_nodiscamtsum_cid": record.setNoDiscAmtSumCid(value); break;
		// The oppo_ and plink_ spellings both reach one setter; when a feed carries both, the
		// setter runs for each in document order.
		case "oppo_oppoprimaryuserid": case "plink_oppoprimaryuserid": record.setOppoPrimaryUserId(value); break;
		case "oppo_oppochannelid": case "plink_oppochannelid": record.setOppoChannelId(value); break;
		case "oppo_oppocompanyid": case "plink_oppocompanyid": record.setOppoCompanyId(value); break;
		case "oppo_notes": record.setNotes(value); break;
		case "oppo_scrmcompetitor": record.setScrmCompetitor(value); break;
		case "oppo_scrmiscrosssell": record.setScrmIsCrossSell(value); break;
		case "oppo_scrmoriginaloppoid": record.setScrmOriginalOppoId(value); break;
		case "oppo_scrmreasonforloss": record.setScrmReasonForLoss(value); break;
		case "oppo_scrmwinner": record.setScrmWinner(value); break;
		default: break;
		}
	}
}
