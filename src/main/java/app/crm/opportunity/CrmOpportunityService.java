/*
 * Keeps opportunities, notes and outgoing call, SMS and email activities in a local database
 * through CacheGateway, and pushes notes and activities to the CRM over SOAP. Each push logs on
 * with the stored user details, builds a note or task request, sends it and parses the reply for a
 * crmid, setting the record's isUploaded key to "T" or "F". Notes and activities are then written
 * locally either way, so refresh can resend notes still marked "F". save(Object) instead fetches
 * one opportunity over HTTP and parses it through DataHandler. One shared instance comes from
 * getInstance, and sessionId, lastResult and data are fields the parser callbacks write between
 * calls.
 */
package app.crm.opportunity;

import app.common.Response;
import app.crm.opportunity.api.ActivityModel;
import app.crm.opportunity.api.CacheGateway;
import app.crm.opportunity.api.LeadModel;
import app.crm.opportunity.api.OpportunityModel;
import app.crm.opportunity.api.OpportunityRepository;
import app.crm.opportunity.api.CrmWebService;
import app.sync.model.Uploadable;
import app.crm.opportunity.model.OpportunityRecord;
import app.crm.opportunity.model.OpportunityXmlParser;
import app.crm.records.LogonRequest;
import app.crm.records.OpportunityNoteRequest;
import app.crm.records.OpportunityTaskRequest;
import app.db.schema.SqlUtils;
import app.history.api.HistoryManager;
import app.util.Logger;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.sync.model.Event;
import app.util.DateTimeUtils;
import app.xml.parser.CrmAddResponseParser;
import app.xml.parser.LogonResponseParser;
import app.xml.parser.XmlWriter;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CrmOpportunityService implements OpportunityRepository {

	/**
	 * Tag passed to Logger.log for every message from this class.
	 */
	private static final String logTag = "b.b.c.a.a.j.a.b";

	private CrmWebService webService;
	private HistoryManager historyManager;
	private CacheGateway database;
	private ContactRepository contactRepository;
	/**
	 * Result of the latest submitToCrm call. It is a field because the anonymous parser callback
	 * sets it from endDocument.
	 */
	private Response lastResult = null;
	/**
	 * Session id written by login's parser callback. It starts empty and changes only when a
	 * sessionid attribute is parsed.
	 */
	private String sessionId="";
	/**
	 * Shared instance created by the first getInstance call.
	 */
	private static OpportunityRepository instance;
	
	private DataHandler xmlHandler;
	/**
	 * Last OpportunityRecord that DataHandler received. save(Object) returns it as its response
	 * data.
	 */
	private Object data;

	private CrmOpportunityService(CrmWebService webService,
			CacheGateway database,
			HistoryManager historyManager,
			ContactRepository contactRepository) {
		
		this.webService = webService;
		this.database = database;
		this.historyManager = historyManager;
		this.contactRepository = contactRepository;

	}

	/**
	 * Inserts the activity's date and full JSON into the timeline table with visited 'T', then
	 * adds a history entry for the date. Callers ignore the returned Response.
	 */
	private Response storeTimeLine(ActivityModel timeLineCommunication) {
		Response result = null;
		try {

			String query = "INSERT INTO TBL_CONTACT_TIME_LINE_COMMUNICATION"
						+ " ( date"
						+ " , data"
						+ " , visited"
						+ " ) VALUES ( '"
						+ timeLineCommunication.getDate() + "' , '"
						+ SqlUtils.escapeQuotes(timeLineCommunication.getData().toString()) + "' , '"
						+ "T" + "');";

			Response response = database.insertTimeLine(query);
			// Runs whatever the insert returned, so history gets an entry even when the row was
			// not stored.
			historyManager.addCommunication(timeLineCommunication.getDate());
			if (response != null && response.isSuccess()) {
				result = new Response(false,
						"Contact's Time Line Is Stored Successfully!", null);
			} else {
				result = new Response(false,
						"An error has occured.Please contact your system administrator!",
						null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = new Response(false,
					"An error has occured.Please contact your system administrator!",
					null);
		}
		return result;

	}

	/**
	 * Logs on, loads user details, builds a note or task request, posts it to the SOAP endpoint
	 * and parses the reply. A reply with a crmid sets the object's crmid and isUploaded "T" and
	 * yields success. Any failure along the way becomes lastResult, which is also returned.
	 */
	private Response submitToCrm(Uploadable object) {
		try {
			Response responseLogin = login();
			if (responseLogin != null && responseLogin.isSuccess()) {
				final String sessionID = (String) responseLogin.getData();
				// User details are read a second time, because login does not hand back the JSON
				// it loaded.
				Response responseUserDetails = loadUserDetails();
				if (responseUserDetails != null && responseUserDetails.isSuccess()) {
					JSONObject jsonUserDetails = (JSONObject) responseUserDetails.getData();
					String wsURL=jsonUserDetails.getString("wsUrlConnection");
					String request = buildRequest(object, sessionID,
							jsonUserDetails);
					// The endpoint is the stored wsUrlConnection value with "SOAP" appended
					// directly.
					responseLogin = webService.sendSoapRequest(wsURL + "SOAP",
							request);
					if (responseLogin != null && responseLogin.isSuccess()) {
						final String xmlResponse = (String) responseLogin
								.getData();

						if (xmlResponse != null && !xmlResponse.isEmpty()) {
							// Only writeAttribute and endDocument do work. The last crmid
							// attribute is kept, and at the end a non-empty id marks the object
							// uploaded, while an empty one marks it "F".
							XmlWriter writer = new XmlWriter() {
								String crmId = "";

								@Override
								public void beginDocument() {

								}

								@Override
								public void startTag(String string) {

								}

								@Override
								public void writeAttribute(String key,
										Object value) {
									if (key.equals("crmid")) {
										crmId = (String) value;

									}
								}

								@Override
								public void endDocument() {
									Logger.log(logTag, 
											"localSubmitDataToCRM() parsingEndDocument() crmID: " + crmId);
									if (!crmId.isEmpty()) {
										object.setCrmId(crmId);
										object.setUploadStatus("T");
										lastResult = new Response(true,
												"Data Is Submitted To CRM Successfully!",
												null);
									} else {
										object.setUploadStatus("F");
										lastResult = new Response(false,
												"Data Is NOT Submitted To CRM !",
												null);

									}

								}
							};

							// A reply the parser cannot read to its end is a failure.
							lastResult = new Response(false,
									"Data Is Not Proper!", null);
							// The parse runs synchronously, so endDocument has set lastResult
							// before the log below reads it.
							CrmAddResponseParser xmlParser = new CrmAddResponseParser(
									writer);
							xmlParser.parse(xmlResponse);

						} else {
							lastResult = new Response(false,
									"Data Is Not Proper!", null);
						}
					} else {
						lastResult = responseLogin;
					}
				} else {
					lastResult = responseUserDetails;
				}
			} else {
				// A null login result, from missing user details or an exception in login, is
				// passed on as a null return.
				lastResult = responseLogin;
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Any exception, including JSONException from a missing wsUrlConnection key, becomes a
			// generic failure.
			lastResult = new Response(false,
					"An error has occured.Please contact your system administrator!",
					null);
		}
		

		Logger.log(logTag, "localSubmitDataToCRM() responseCommunication: "
				+ lastResult);
		return lastResult;
	}

	/**
	 * Creates the instance on the first call only. Arguments passed on later calls are ignored.
	 */
	public static OpportunityRepository getInstance(
			CrmWebService webService, CacheGateway database,
			HistoryManager historyManager,
			ContactRepository contactRepository) {
		if (instance == null) {
			instance = new CrmOpportunityService(webService, database, historyManager,
					contactRepository);
		}
		return instance;
	}

	/**
	 * Builds an OpportunityNoteRequest for a LeadModel or an OpportunityTaskRequest for an
	 * ActivityModel. LeadModel is tested first, so an object implementing both is sent as a note.
	 * An object implementing neither, or any exception, yields null.
	 */
	private String buildRequest(Uploadable object, String sessionID,
			JSONObject userDetails) {
		String request = null;
		try {
			String userId = userDetails.getString("userId");
			// The value is discarded, but getString throws when teamId is absent, so the user
			// details need the key or no request is built.
			userDetails.getString("teamId");
			if (object instanceof LeadModel) {
				LeadModel leadModel = (LeadModel) object;
				request = new OpportunityNoteRequest(sessionID,leadModel).build();
			} else if (object instanceof ActivityModel) {
				ActivityModel activityModel = (ActivityModel) object;
				request = new OpportunityTaskRequest(sessionID, userId, activityModel).build();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;

	}

	/**
	 * Parser callback for save(Object). Only writeAttribute acts: it stores each value in the
	 * outer data field, so the last attribute parsed wins.
	 */
	private class DataHandler implements XmlWriter {
		@Override
		public void beginDocument() {

		}

		@Override
		public void startTag(String string) {

		}

		@Override
		public void writeAttribute(String key, Object value) {
			// Each value must be an OpportunityRecord, or the cast throws ClassCastException out
			// of the parse.
			data = (OpportunityRecord) value;

		}

		@Override
		public void endDocument() {

		}
	}

	/**
	 * Turns an HTTP result into either a parse into data or a RuntimeException whose message
	 * save(Object) passes back. Success with a non-empty body is parsed, unless it contains one of
	 * two error markers.
	 */
	private void processResponse(Response responseCommunication) {
		if (responseCommunication != null
				&& responseCommunication.isSuccess()) {
			String response = (String) responseCommunication.getData();
			if (response != null && !response.equals("")) {
				// These checks are plain substring matches on the raw XML, done before any
				// parsing.
				if (response.contains("<sdata:severity>Fatal</sdata:severity>")) {
					throw new RuntimeException("An error has occurred while connecting to Sage CRM. Please contact your system administrator.");
				} else if (response.contains("<sdata:message>Resource kind does not exist.</sdata:message>")) {
					throw new RuntimeException("Unable to download data from Sage CRM.");
				}
				parseResponse(response);

			} else {
				throw new RuntimeException("Data Is Not Proper!");
			}
		} else {
			// A failed call with a message rethrows that message. A null or message-less result
			// gets the generic text.
			if (responseCommunication != null
					&& responseCommunication.getMessage() != null
					&& !responseCommunication.getMessage().isEmpty()) {
				Logger.log(logTag, "error message is :"
						+ responseCommunication.getMessage());
				throw new RuntimeException(responseCommunication.getMessage());
			} else {
				throw new RuntimeException("Data Is Not Proper!");
			}
		}

	}

	private void parseResponse(String response) {
		// A new handler each call. Results still land in the shared data field.
		xmlHandler = new DataHandler();
		OpportunityXmlParser parser = new OpportunityXmlParser(xmlHandler);
		parser.parse(response);
	}

	private Response submitTimeLine(ActivityModel timeLineCommunication) {
		Logger.log(logTag, "submitContactTimeLineCommunication() timeLineCommunication:" + timeLineCommunication.getData());
		// Activities take the same submit path as notes. buildRequest sends them as tasks.
		return submitToCrm(timeLineCommunication);
	}

	/**
	 * Reads the USER_DETAILS row as one JSON string. Success carries the parsed JSONObject, while
	 * an empty result or a bad parse returns a failure Response.
	 */
	private Response loadUserDetails() {
		try {
			String query = "SELECT * FROM USER_DETAILS;";
			String jsonDetails = database.queryUserDetails(query);
			if (jsonDetails != null && !jsonDetails.isEmpty()) {
				JSONObject data = new JSONObject(
						jsonDetails);

				return new Response(true, "", data);
			} else {
				return new Response(
						false,
						"An error has occured.Please contact your system administrator!",
						null);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
			return new Response(
					false,
					"An error has occured.Please contact your system administrator!",
					null);
		}
	}

	/**
	 * Loads the stored user name, password and endpoint, sends a logon request and takes the
	 * sessionid attribute from the reply. It returns null when user details fail or anything
	 * throws. A missing userName, password or wsUrlConnection key throws JSONException, which the
	 * catch turns into null.
	 */
	private Response login() {
		Response result = null;
		try {
			Response responseUserDetails = loadUserDetails();
			if (responseUserDetails != null && responseUserDetails.isSuccess()) {
				JSONObject jsonUserDetails = (JSONObject) responseUserDetails.getData();
				String userName = jsonUserDetails.getString("userName");
				String password = jsonUserDetails.getString("password");
				String wsURL = jsonUserDetails.getString("wsUrlConnection");
				String request = new LogonRequest(userName, password).build();
				Response response = webService.sendSoapRequest(wsURL + "SOAP",
						request);
				if (response != null && response.isSuccess()) {
					String xmlResponse = (String) response.getData();
										
					if (xmlResponse != null && !xmlResponse.isEmpty()) {
						// the logon response carries the session id
						XmlWriter writer = new XmlWriter() {
								
								@Override
								public void beginDocument() {

								}

								@Override
								public void startTag(String string) {

								}

								@Override
								public void writeAttribute(String key, Object value) {
									if (key.equals("sessionid")) {
										sessionId = value.toString();

									}

								}

								@Override
								public void endDocument() {

								}
						};
						
						LogonResponseParser xmlParser = new LogonResponseParser(
								writer);
						xmlParser.parse(xmlResponse);

						// Reads the field, not a local, so the value is whatever the callback or
						// an earlier call left there.
						if (!sessionId.isEmpty()) {
							result = new Response(true, "", sessionId);
						} else {
							result = new Response(false,
									"Data Is Not Proper!", null);
						}
					} else {
						result = new Response(false,
								"Data Is Not Proper!", null);
					}
				} else {
					// If sendSoapRequest returned null, getMessage throws here, and the catch
					// leaves result null.
					result = new Response(false, response.getMessage(),
							response);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * Stamps the note with the current time, records it in history and submits it. The note is
	 * inserted locally in both branches, with visited and isUploaded "T" or "F" by outcome. The
	 * call reports success whenever no exception occurs, so the CRM result shows only in the
	 * stored flags.
	 */
	@Override
	public Response save(LeadModel noteRecord) {
		Response result = null;
		try {
			noteRecord.setCreationDate(DateTimeUtils.currentTimestampWithZone());
			historyManager.addOpportunityNote(noteRecord.getCreationDate());
			Response responseCommunication = submitToCrm(noteRecord);

			if (responseCommunication != null
					&& responseCommunication.isSuccess()) {
				// Set before building the query so the stored JSON carries the final flag.
				noteRecord.setUploadStatus("T");
				String noteQuery = "INSERT INTO TBL_OPPORTUNITY_NOTES"
						+ " ( creationDate"
						+ " , data"
						+ " , visited"
						+ " ) VALUES ( '"
						+ noteRecord.getCreationDate()
						+ "' , '"
						+ SqlUtils.escapeQuotes(noteRecord.getData().toString())
						+ "' , '"
						+ "T"
						+ "');";
				database.insertNote(noteQuery);
				result = new Response(true, "", null);
			} else {
				noteRecord.setUploadStatus("F");
				String noteQuery = "INSERT INTO TBL_OPPORTUNITY_NOTES"
						+ " ( creationDate"
						+ " , data"
						+ " , visited"
						+ " ) VALUES ( '"
						+ noteRecord.getCreationDate()
						+ "' , '"
						+ SqlUtils.escapeQuotes(noteRecord.getData().toString())
						+ "' , '"
						+ "F"
						+ "');";
				database.insertNote(noteQuery);
				result = new Response(true, "", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new Response(
					false,
					"An error has occured.Please contact your system administrator!",
					null);
		}

		return result;
	}

	/**
	 * Fetches one opportunity over HTTP with the stored credentials and XML format, then parses it
	 * into data. A failure in loading user details is returned as it is. A thrown exception,
	 * including one from processResponse, becomes a failure carrying its message.
	 */
	@Override
	public Response save(Object object) {
		JSONObject inputData = new JSONObject();


		Response responseUserDetails = loadUserDetails();
		if (responseUserDetails != null && responseUserDetails.isSuccess()) {

			try {
				JSONObject userDetails = (JSONObject) responseUserDetails
						.getData();
			
				Logger.log(logTag, "userJSON : "
						+ userDetails.getString("userName"));
				String sDataURL=userDetails.getString("sDataUrl");
				String url = sDataURL;
				// For id 17 the URL becomes sDataUrl followed by
				// "-/mOppoList?where=oppo_opportunityid eq 17". An object that is neither type
				// requests sDataUrl itself.
				if (object instanceof OpportunityModel) {
					url = sDataURL
							+ "-/mOppoList?where=oppo_opportunityid eq "
							+ ((OpportunityModel) object).getOppoId();

				} else if (object instanceof Event) {
					url = sDataURL
							+ "-/mOppoList?where=oppo_opportunityid eq "
							+ ((Event) object).getEndDate();

				}

				Logger.log(logTag, "url for custom fields : " + url);

				inputData.put("serverURL", url);
				inputData.put("userName",
						userDetails.getString("userName"));

				inputData.put("password",
						userDetails.getString("password"));

				inputData.put("serverRequestMethod", "GET");

				inputData.put("requiredResponseFormat",
						"RES_FORMAT_XML");
				inputData.put("typeOfLoginEnvironment",
						"TYPE_OF_LOGIN_ENVIRONMENT_PREMISE");

				Response responseCommunication = webService.sendHttpRequest(inputData);
				processResponse(responseCommunication);

			} catch (Exception e) {

				e.printStackTrace();
				return new Response(false, e.getMessage(), null);
			}
		} else {
			return responseUserDetails;
		}
		// Returns whatever data holds after the parse. This is the value from an earlier call if
		// this parse set nothing.
		return new Response(true, "Success", data);
	}
	
	/**
	 * Fills in a completed "PhoneOut" task for the opportunity, with the contact's first name and
	 * id when the contact is found. It submits the task and then stores it locally. The guard
	 * checks the activity's contact id, but the lookup parses the opportunity's, which must be a
	 * decimal integer or NumberFormatException leaves this method.
	 */
	@Override
	public Response storeCall(ActivityModel timeLineCommunication,
			OpportunityImpl opportunity) {
		Response result = null;
		Logger.log(logTag, "storeCall() timeLineCommunication: " + timeLineCommunication.getData());
		if (timeLineCommunication != null && !timeLineCommunication.getContactId().isEmpty()) {

			timeLineCommunication.setAction("PhoneOut");
			timeLineCommunication.setDate(DateTimeUtils.currentTimestamp());
			timeLineCommunication.setStatus("Complete");
			timeLineCommunication.setSubject("Task");
			timeLineCommunication.setOppoId(opportunity.getOppoId());
			Contact contact = contactRepository.getContactById(Integer
					.parseInt(opportunity.getContactId()));
			if (contact != null) {
				timeLineCommunication.setCompany(contact.getFirstName());
				timeLineCommunication.setId(contact.getId());
			}
			// Submitting before storing makes the stored JSON include the crmid and isUploaded
			// flag from the submit.
			result = submitTimeLine(timeLineCommunication);
			storeTimeLine(timeLineCommunication);
		} else {
			result = new Response(false,
					"Person ID not available for this Opportunity!", null);
		}
		return result;
	}

	/**
	 * Same steps as storeCall, with action "SMSOut".
	 */
	@Override
	public Response storeSms(ActivityModel timeLineCommunication,
			OpportunityImpl opportunityDetails) {
		Response responseCommunication = null;
		if (timeLineCommunication != null
				&& !timeLineCommunication.getContactId().isEmpty()) {
			timeLineCommunication.setAction("SMSOut");
			timeLineCommunication.setDate(DateTimeUtils.currentTimestamp());
			timeLineCommunication.setStatus("Complete");
			timeLineCommunication.setSubject("Task");
			timeLineCommunication.setOppoId(opportunityDetails
					.getOppoId());
			Contact contact = contactRepository.getContactById(Integer
					.parseInt(opportunityDetails.getContactId()));
			if (contact != null) {
				timeLineCommunication.setCompany(contact.getFirstName());
				timeLineCommunication.setId(contact.getId());
			}
			responseCommunication = submitTimeLine(timeLineCommunication);
			storeTimeLine(timeLineCommunication);
		} else {
			responseCommunication = new Response(false,
					"Person ID not available for this Opportunity!", null);
		}

		return responseCommunication;
	}

	/**
	 * Same steps as storeCall, with action "EmailOut", taking the opportunity as an
	 * OpportunityModel.
	 */
	@Override
	public Response storeEmail(ActivityModel timeLineCommunication,
			OpportunityModel opportunityDetails) {
		Response responseCommunication = null;
		if (timeLineCommunication != null
				&& !timeLineCommunication.getContactId().isEmpty()) {
			timeLineCommunication.setAction("EmailOut");
			timeLineCommunication.setDate(DateTimeUtils.currentTimestamp());
			timeLineCommunication.setStatus("Complete");
			timeLineCommunication.setSubject("Task");
			timeLineCommunication.setOppoId(opportunityDetails.getOppoId());
			Contact contact = contactRepository
					.getContactById(Integer.parseInt(opportunityDetails.getContactId()));
			if (contact != null) {
				timeLineCommunication.setCompany(contact.getFirstName());
				timeLineCommunication.setId(contact.getId());
			}
			responseCommunication = submitTimeLine(timeLineCommunication);
			storeTimeLine(timeLineCommunication);
		} else {
			responseCommunication = new Response(false,
					"Person ID not available for this Opportunity!", null);
		}

		return responseCommunication;
	}

	/**
	 * Resends notes not yet uploaded, newest first by creationDate. Each success rewrites that
	 * row's JSON with isUploaded "T" and visited 'T'. It always returns null, and errors are only
	 * printed.
	 */
	@Override
	public Response refresh() {
		String query;
		// The pattern is '%"isUploaded":"F"%'. It matches because JSONObject.toString writes no
		// space after the colon.
		query = "SELECT * FROM "
				+ "TBL_OPPORTUNITY_NOTES"
				+ " WHERE "
				+ "data"
				+ " LIKE "
				+ "'%"
				+ "\"isUploaded\""
				+ ":"
				+ "\""
				+ "F"
				+ "\"" + "%'" + " ORDER BY DATETIME(creationDate) DESC" + ";";

		try {

			List<String> notesList = database.queryNotes(query);
			if (notesList != null && notesList.size() > 0) {
				List<LeadModel> pendingNotesList = new ArrayList<LeadModel>();
				for (int cnt = 0; cnt < notesList.size(); cnt++) {
					String s = notesList.get(cnt);
					if (s != null && !s.equals("")) {
						LeadModel noteRecord = new OpportunityNoteRecord();
						noteRecord.setData(new JSONObject(s));
						// Rechecks the parsed flag, since the LIKE could also match the text
						// inside another field's value.
						if(noteRecord.getUploadStatus().equals("F")){
							Response sent = submitToCrm(noteRecord);
							if (sent != null && sent.isSuccess()) {
								noteRecord.setUploadStatus("T");
								// Rows are matched by creationDate, so two notes with the same
								// timestamp would both be rewritten.
								database.insertNote("UPDATE TBL_OPPORTUNITY_NOTES SET data = ? , visited = 'T' WHERE creationDate = ?;",
										new Object[] { noteRecord.getData().toString(), noteRecord.getCreationDate() });
							}
						}
					}
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks up one opportunity row by oppoID and wraps its JSON. It returns null when no row is
	 * found or when parsing fails.
	 */
	@Override
	public OpportunityModel getOpportunity(String recordId) {
		String query = "SELECT * FROM TBL_OPPORTUNITY"
				+ " WHERE oppoID" + "= '"
				+ SqlUtils.escapeQuotes(recordId) + "' ;";
		OpportunityModel record = null;
		try {
			String recordDetails = database.queryOpportunity(query);
			if (recordDetails != null && !recordDetails.equals("")) {
				record = new OpportunityImpl();
				record.setData(new JSONObject(recordDetails));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows or the query throws. Empty
	 * strings in the result are skipped.
	 */
	@Override
	public List<OpportunityModel> getAll() {
		List<OpportunityModel> opportunitiesList = null;
		String query = "SELECT * FROM TBL_OPPORTUNITY;";
		try {
			List<String> list = database.queryOpportunities(query);
			if (list != null && list.size() > 0) {
				opportunitiesList = new ArrayList<OpportunityModel>();
				for (int cnt = 0; cnt < list.size(); cnt++) {
					String s = list.get(cnt);
					if (s != null && !s.equals("")) {
						OpportunityModel record = new OpportunityImpl();
						record.setData(new JSONObject(s));
						opportunitiesList.add(record);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return opportunitiesList;
	}

	/**
	 * Loads the opportunity, sets isFavourite and inserts the whole record again with visited 'T'.
	 */
	@Override
	public Response setFavourite(String opportunityId, String favourite) {
		Response result = null;
		try {
			OpportunityModel opportunityRecord = getOpportunity(opportunityId);
			if (opportunityRecord != null) {
				// Only a case-insensitive "T" sets favourite: "t" gives "T", while null, "" or
				// "yes" give "F".
				if (favourite != null && !favourite.isEmpty()
						&& favourite.equalsIgnoreCase("T")) {
					opportunityRecord.setIsFavourite("T");
				} else {
					opportunityRecord.setIsFavourite("F");
				}

				// contactID is written unquoted, so it goes into SQL as a bare literal and must be
				// numeric for the statement to parse.
				String contactQuery = "INSERT INTO "
						+ "TBL_OPPORTUNITY" + " ( "
						+ "oppoID" + " , "
						+ "data" + " , "
						+ "contactID" + " , "
						+ "visited" + ") VALUES ( '"
						+ SqlUtils.escapeQuotes(opportunityRecord.getOppoId()) + "' , '"
						+ SqlUtils.escapeQuotes(opportunityRecord.getData().toString())
						+ "' , " + opportunityRecord.getContactId() + " , '"
						+ "T" + "');";
				Response response = database.insertOpportunity(contactQuery);
				if (response != null && response.isSuccess()) {
					result = new Response(true,
							"Opportunity Marked Favourite Successfully!", null);
				} else {
					result = new Response(false,
							"Opportunity Details NOT Found!", null);
				}
			} else {
				result = new Response(false,
						"Opportunity Details NOT Found!", null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = new Response(
					false,
					"An error has occured.Please contact your system administrator!",
					null);
		}

		return result;
	}

	/**
	 * Returns only rows whose JSON contains "isFavourite":"T". Like getAll, it returns null when
	 * none match.
	 */
	@Override
	public List<OpportunityModel> getAllOpportunities() {
		String query = "SELECT * FROM TBL_OPPORTUNITY"
				+ " WHERE data" + " LIKE " + "'%"
				+ "\"isFavourite\"" + ":" + "\""
				+ "T" + "\"" + "%'" + ";";
		List<OpportunityModel> opportunitiesList = null;

		try {
			List<String> list = database.queryOpportunities(query);
			if (list != null && list.size() > 0) {
				opportunitiesList = new ArrayList<OpportunityModel>();
				for (int cnt = 0; cnt < list.size(); cnt++) {
					String s = list.get(cnt);
					if (s != null && !s.equals("")) {
						OpportunityModel record = new OpportunityImpl();
						record.setData(new JSONObject(s));
						opportunitiesList.add(record);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return opportunitiesList;
	}

	@Override
	public List<LeadModel> getNotes(String oppoID) {
		// For oppoID 42 the pattern is '%"oppoID":"42"%'. The closing quote keeps "420" from
		// matching.
		oppoID = "\"" + SqlUtils.escapeQuotes(oppoID) + "\"";

		String query = "SELECT * FROM TBL_OPPORTUNITY_NOTES WHERE "
				+ "data LIKE " + "'%"
				+ "\"oppoID\"" + ":" + oppoID + "%';";

		List<LeadModel> opportunityNotesList = null;

		try {
			List<String> list = database.queryNotes(query);
			if (list != null && list.size() > 0) {
				opportunityNotesList = new ArrayList<LeadModel>();
				for (int cnt = 0; cnt < list.size(); cnt++) {
					String s = list.get(cnt);
					if (s != null && !s.equals("")) {
						LeadModel record = new OpportunityNoteRecord();
						record.setData(new JSONObject(s));
						opportunityNotesList.add(record);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return opportunityNotesList;
	}

	/**
	 * Removes only the opportunity row. Its notes in TBL_OPPORTUNITY_NOTES are left in place.
	 */
	@Override
	public void delete(String recordId) {
		String query;
		query = "DELETE FROM TBL_OPPORTUNITY WHERE "
				+ "oppoID" + "= '" + SqlUtils.escapeQuotes(recordId) + "';";
		Logger.log(logTag, "delete opportunity with id: "
				+ recordId);
		database.executeDelete(query);
	}

	/**
	 * The clause is appended right after the table name, so it must start with a space, as in "
	 * WHERE ...". If the query throws, the empty list is returned.
	 */
	@Override
	public List<Integer> getIds(String clause) {
		List<Integer> contactList = new ArrayList<Integer>();
		String query = "SELECT oppoID" + " FROM "
				+ "TBL_OPPORTUNITY" + clause;
		try {
			contactList = database.queryIds(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactList;
	}
}
