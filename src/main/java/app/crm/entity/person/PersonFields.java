/*
 * Builds one person record as a JSONObject in which every key carries the "pers_" prefix. Each
 * instance field holds a key name, and each package-private setter passes that key and its
 * argument to FieldAccessor against the shared data object. Values go in as given, with no parsing
 * of dates, flags or ids. The filled record leaves the class only as JSON text through toString.
 */
package app.crm.entity.person;

import app.util.FieldAccessor;
import org.json.JSONObject;

/**
 * Builds a person record as a JSONObject whose keys all carry the "pers_" prefix. The setters are
 * package-private, so only classes in app.crm.entity.person can fill a record. The record is read
 * only through toString.
 */
public class PersonFields {

	/**
	 * The only value store. The String fields below hold key names, not data, and no setter
	 * reassigns them.
	 */
	private JSONObject data;
	/**
	 * Each field is named like its setter's parameter, so the setters must write this.<field> to
	 * get the key. Without the this. prefix, the argument value would be used as the key instead.
	 */
	private String emailAddress = "pers_emailaddress";
	/**
	 * A phone number is split over country code, area code and number under three separate keys,
	 * and each part is set on its own. The fax fields below follow the same split.
	 */
	private String phoneCountryCode = "pers_phonecountrycode";
	private String phoneAreaCode = "pers_phoneareacode";
	private String phoneNumber = "pers_phonenumber";
	private String faxCountryCode = "pers_faxcountrycode";
	private String faxAreaCode = "pers_faxareacode";
	private String faxNumber = "pers_faxnumber";
	/**
	 * Ids such as person, company and primary address are kept as strings, exactly as the caller
	 * supplies them.
	 */
	private String personId = "pers_personid";
	private String companyId = "pers_companyid";
	private String primaryAddressId = "pers_primaryaddressid";
	private String primaryUserId = "pers_primaryuserid";
	private String salutation = "pers_salutation";
	private String firstName = "pers_firstname";
	private String lastName = "pers_lastname";
	private String middleName = "pers_middlename";
	private String suffix = "pers_suffix";
	private String gender = "pers_gender";
	private String title = "pers_title";
	private String titleCode = "pers_titlecode";
	private String department = "pers_department";
	private String status = "pers_status";
	private String source = "pers_source";
	private String territory = "pers_territory";
	private String website = "pers_website";
	private String mailRestriction = "pers_mailrestriction";
	private String createdBy = "pers_createdby";
	/**
	 * The created, updated, upload, sync and conflict dates are stored as the strings given;
	 * nothing here checks their format.
	 */
	private String createdDate = "pers_createddate";
	private String updatedBy = "pers_updatedby";
	private String updatedDate = "pers_updateddate";
	private String timestamp = "pers_timestamp";
	private String deleted = "pers_deleted";
	private String libraryDir = "pers_librarydir";
	private String channelId = "pers_channelid";
	private String uploadDate = "pers_uploaddate";
	private String secTerr = "pers_secterr";
	private String workflowId = "pers_workflowid";
	private String intForeignId = "pers_intforeignid";
	private String intId = "pers_intid";
	private String intLastSyncDate = "pers_intlastsyncdate";
	private String promote = "pers_promote";
	private String conflictResDate = "pers_conflictresdate";
	private String departmentCode = "pers_departmentcode";
	private String optOut = "pers_optout";
	private String manager = "pers_manager";
	private String twitter = "pers_twitter";

	/**
	 * Starts with an empty JSONObject, so a freshly built instance prints as an empty object until
	 * a setter runs.
	 */
	public PersonFields() {
		init();
	}

	private void init() {
		// Only the constructor calls this, so each instance starts with its own fresh record.
		data = new JSONObject();
	}

	void setPhoneNumber(String phoneNumber) {
		// For example, setPhoneNumber("555") stores "555" under "pers_phonenumber", taking the key
		// from the field and the value from the argument.
		FieldAccessor.set(data, this.phoneNumber, phoneNumber);
	}
	
	void setPrimaryAddressId(String primaryAddressId) {
		FieldAccessor.set(data, this.primaryAddressId, primaryAddressId);
	}

	void setPrimaryUserId(String primaryUserId) {
		FieldAccessor.set(data, this.primaryUserId, primaryUserId);
	}

	void setPromote(String promote) {
		FieldAccessor.set(data, this.promote, promote);
	}

	void setSalutation(String salutation) {
		FieldAccessor.set(data, this.salutation, salutation);
	}

	void setSecTerr(String secTerr) {
		FieldAccessor.set(data, this.secTerr, secTerr);
	}

	void setSource(String source) {
		FieldAccessor.set(data, this.source, source);
	}

	void setStatus(String status) {
		FieldAccessor.set(data, this.status, status);
	}

	void setSuffix(String suffix) {
		FieldAccessor.set(data, this.suffix, suffix);
	}

	void setTerritory(String territory) {
		FieldAccessor.set(data, this.territory, territory);
	}

	void setTimestamp(String timestamp) {
		FieldAccessor.set(data, this.timestamp, timestamp);
	}

	void setTitle(String title) {
		FieldAccessor.set(data, this.title, title);
	}

	void setTitleCode(String titleCode) {
		FieldAccessor.set(data, this.titleCode, titleCode);
	}

	void setTwitter(String twitter) {
		FieldAccessor.set(data, this.twitter, twitter);
	}

	void setUpdatedBy(String updatedBy) {
		FieldAccessor.set(data, this.updatedBy, updatedBy);
	}

	void setUpdatedDate(String updatedDate) {
		FieldAccessor.set(data, this.updatedDate, updatedDate);
	}

	void setUploadDate(String uploadDate) {
		// The upload date goes under "pers_uploaddate" as is; unlike the contact facades, this
		// class has no separate upload-status key.
		FieldAccessor.set(data, this.uploadDate, uploadDate);
	}

	void setWebsite(String website) {
		FieldAccessor.set(data, this.website, website);
	}

	void setWorkflowId(String workflowId) {
		FieldAccessor.set(data, this.workflowId, workflowId);
	}

	void setChannelId(String channelId) {
		FieldAccessor.set(data, this.channelId, channelId);
	}

	void setCompanyId(String companyId) {
		FieldAccessor.set(data, this.companyId, companyId);
	}

	void setConflictResDate(String conflictResDate) {
		FieldAccessor.set(data, this.conflictResDate, conflictResDate);
	}

	void setCreatedBy(String createdBy) {
		FieldAccessor.set(data, this.createdBy, createdBy);
	}

	void setCreatedDate(String createdDate) {
		FieldAccessor.set(data, this.createdDate, createdDate);
	}

	void setDeleted(String deleted) {
		// The deleted flag is a string here too, so any value the caller passes, such as "Y" or
		// "1", is stored unchanged.
		FieldAccessor.set(data, this.deleted, deleted);
	}

	void setDepartment(String department) {
		FieldAccessor.set(data, this.department, department);
	}

	void setDepartmentCode(String departmentCode) {
		FieldAccessor.set(data, this.departmentCode, departmentCode);
	}

	void setEmailAddress(String emailAddress) {
		FieldAccessor.set(data, this.emailAddress, emailAddress);
	}

	void setFaxAreaCode(String faxAreaCode) {
		FieldAccessor.set(data, this.faxAreaCode, faxAreaCode);
	}

	void setFaxCountryCode(String faxCountryCode) {
		FieldAccessor.set(data, this.faxCountryCode, faxCountryCode);
	}

	void setFaxNumber(String faxNumber) {
		FieldAccessor.set(data, this.faxNumber, faxNumber);
	}

	void setFirstName(String firstName) {
		FieldAccessor.set(data, this.firstName, firstName);
	}

	void setGender(String gender) {
		FieldAccessor.set(data, this.gender, gender);
	}

	void setIntForeignId(String intForeignId) {
		FieldAccessor.set(data, this.intForeignId, intForeignId);
	}

	void setIntId(String intId) {
		FieldAccessor.set(data, this.intId, intId);
	}

	void setIntLastSyncDate(String intLastSyncDate) {
		FieldAccessor.set(data, this.intLastSyncDate, intLastSyncDate);
	}

	void setLastName(String lastName) {
		FieldAccessor.set(data, this.lastName, lastName);
	}

	void setLibraryDir(String libraryDir) {
		FieldAccessor.set(data, this.libraryDir, libraryDir);
	}

	void setMailRestriction(String mailRestriction) {
		FieldAccessor.set(data, this.mailRestriction, mailRestriction);
	}

	@Override
	public String toString() {
		// Gives the compact JSON text of everything set so far, or {} if no setter has run. Key
		// order follows the JSONObject, not the order the setters ran.
		return data.toString();
	}

	void setManager(String manager) {
		FieldAccessor.set(data, this.manager, manager);
	}

	void setMiddleName(String middleName) {
		FieldAccessor.set(data, this.middleName, middleName);
	}

	void setOptOut(String optOut) {
		// The opt-out value is stored as a plain string like every other field; no boolean
		// conversion happens here.
		FieldAccessor.set(data, this.optOut, optOut);
	}
	
	void setPersonId(String personId) {
		// The person id is just one more key in the record; nothing here ties it to a company or
		// an address.
		FieldAccessor.set(data, this.personId, personId);
	}
	
	void setPhoneAreaCode(String phoneAreaCode) {
		FieldAccessor.set(data, this.phoneAreaCode, phoneAreaCode);
	}
	
	void setPhoneCountryCode(String phoneCountryCode) {
		// Country code fills the first of the three phone keys, alongside setPhoneAreaCode and
		// setPhoneNumber.
		FieldAccessor.set(data, this.phoneCountryCode, phoneCountryCode);
	}
}
