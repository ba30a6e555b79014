/*
 * Maps the one person of a vPerson feed onto PersonFields. SingleEntryHandler walks the SAX events
 * and makes the record through newRecord when vperson opens. It then calls setField once for each
 * direct child as it closes, with the child's lowercased name and its collected text. When vperson
 * closes, a person whose pers_personid was missing or blank is refused with an XmlDataException;
 * otherwise the filled record goes to the writer.
 */
package app.crm.entity.person;

import app.xml.parser.SingleEntryHandler;
import app.xml.parser.XmlWriter;

/**
 * Handles the vPerson feed of one person: each child of the vperson entry is named like a
 * PersonFields key and its text goes to the setter of that key. The person is handed to the
 * writer, or an empty PersonFields when the feed holds no person.
 */
public class XmlContactHandler extends SingleEntryHandler<PersonFields> {

	public XmlContactHandler(XmlWriter writer) {
		// The id name must stay lowercase, because the base class lowercases each child name
		// before comparing it with this one; the kind only fills the error text, as in "Person
		// without pers_personid".
		super(writer, "vperson", "pers_personid", "Person");
	}

	@Override
	protected PersonFields newRecord() {
		// Called for the vperson element and again at the end of a feed that had none, so the
		// writer receives a record either way.
		return new PersonFields();
	}

	@Override
	protected void setField(String key, String value) {
		// The key already arrives lowercase, and the value is the untrimmed text of the element,
		// so " Smith " keeps its spaces; only the id test in the base class trims. A name that
		// appears twice calls its setter twice, in document order.
		switch (key) {
		case "pers_personid": record.setPersonId(value); break;
		case "pers_emailaddress": record.setEmailAddress(value); break;
		case "pers_phonecountrycode": record.setPhoneCountryCode(value); break;
		case "pers_phoneareacode": record.setPhoneAreaCode(value); break;
		case "pers_phonenumber": record.setPhoneNumber(value); break;
		case "pers_faxcountrycode": record.setFaxCountryCode(value); break;
		case "pers_faxareacode": record.setFaxAreaCode(value); break;
		case "pers_faxnumber": record.setFaxNumber(value); break;
		case "pers_companyid": record.setCompanyId(value); break;
		case "pers_primaryaddressid": record.setPrimaryAddressId(value); break;
		case "pers_primaryuserid": record.setPrimaryUserId(value); break;
		case "pers_salutation": record.setSalutation(value); break;
		case "pers_firstname": record.setFirstName(value); break;
		case "pers_lastname": record.setLastName(value); break;
		case "pers_middlename": record.setMiddleName(value); break;
		case "pers_suffix": record.setSuffix(value); break;
		case "pers_gender": record.setGender(value); break;
		case "pers_title": record.setTitle(value); break;
		case "pers_titlecode": record.setTitleCode(value); break;
		case "pers_department": record.setDepartment(value); break;
		case "pers_status": record.setStatus(value); break;
		case "pers_source": record.setSource(value); break;
		case "pers_territory": record.setTerritory(value); break;
		case "pers_website": record.setWebsite(value); break;
		case "pers_mailrestriction": record.setMailRestriction(value); break;
		case "pers_createdby": record.setCreatedBy(value); break;
		case "pers_createddate": record.setCreatedDate(value); break;
		case "pers_updatedby": record.setUpdatedBy(value); break;
		case "pers_updateddate": record.setUpdatedDate(value); break;
		case "pers_timestamp": record.setTimestamp(value); break;
		case "pers_deleted": record.setDeleted(value); break;
		case "pers_librarydir": record.setLibraryDir(value); break;
		case "pers_channelid": record.setChannelId(value); break;
		case "pers_uploaddate": record.setUploadDate(value); break;
		case "pers_secterr": record.setSecTerr(value); break;
		case "pers_workflowid": record.setWorkflowId(value); break;
		case "pers_intforeignid": record.setIntForeignId(value); break;
		case "pers_intid": record.setIntId(value); break;
		case "pers_intlastsyncdate": record.setIntLastSyncDate(value); break;
		case "pers_promote": record.setPromote(value); break;
		case "pers_conflictresdate": record.setConflictResDate(value); break;
		case "pers_departmentcode": record.setDepartmentCode(value); break;
		case "pers_optout": record.setOptOut(value); break;
		case "pers_manager": record.setManager(value); break;
		case "pers_twitter": record.setTwitter(value); break;
		// Names with no case, such as columns added to the feed later, leave the record unchanged.
		default: break;
		}
	}
}
