/*
 * Keeps contacts, notes and activity records in a local SQL store and uploads them to a remote CRM
 * web service as SOAP requests. An upload reads the stored user record from USER_DETAILS, logs on
 * to get a session id, builds a request for the item, posts it to the service URL with "SOAP"
 * appended, and hands the XML reply to a parser. The parser's callbacks set the outcome in the
 * shared field result, which the calling method then returns. save(Object) instead sends a GET
 * description to the resolver and keeps the person fields that ResponseHandler receives in
 * personFields. The local reads turn each stored JSON string into an entity object, and some of
 * them sort the list.
 */
package app.contact.facade;

import app.common.Response;
import app.crm.entity.person.PersonFields;
import app.crm.entity.person.XmlContactParser;
import app.crm.records.ContactRequest;
import app.crm.records.EntityRequest;
import app.crm.records.LeadRequest;
import app.crm.records.LogonRequest;
import app.crm.records.NoteRequest;
import app.crm.records.TaskRequest;
import app.db.schema.SqlUtils;
import app.history.api.HistoryManager;
import app.util.Logger;
import app.sync.model.Contact;
import app.sync.model.ContactQuery;
import app.sync.model.ContactRepository;
import app.sync.model.Uploadable;
import app.sync.model.Event;
import app.sync.model.Note;
import app.sync.model.Opportunity;
import app.sync.model.Resolver;
import app.util.DateTimeUtils;
import app.xml.parser.CrmAddResponseParser;
import app.xml.parser.LogonResponseParser;
import app.xml.parser.XmlWriter;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fields result, sessionId and personFields are written inside parser callbacks and read back
 * by the method that started the parse, so each holds the value from the most recent parse.
 */
public class DefaultContactFacade implements ContactRepository {

	
	private Resolver webService;
	private ContactQuery database;
	private HistoryManager activityLog;
	/**
	 * Starts empty; login sets it when the logon reply carries a sessionid attribute and reports
	 * success only if it is non-empty after parsing.
	 */
	private String sessionId = "";
	/**
	 * The single facade handed out by getInstance; save(Note), updateNote and deleteNote also look
	 * up contacts through it.
	 */
	private static ContactRepository instance;
	private PersonFields personFields;
	/**
	 * Set by the submit methods before parsing and overwritten by the endDocument callbacks of
	 * their XmlWriter instances.
	 */
	private Response result = null;
	/**
	 * Replaced with a new handler on every parseResponse call.
	 */
	private ResponseHandler handler;
	
	private DefaultContactFacade(Resolver webService,ContactQuery database,HistoryManager activityLog){
		this.webService = webService;
		this.database = database;
		this.activityLog = activityLog;
	}
	
	/**
	 * Builds the facade on the first call only; later calls return that first instance and ignore
	 * the arguments passed to them.
	 */
	public static ContactRepository getInstance(Resolver webService,ContactQuery database,HistoryManager activityLog){
		 if(instance == null){
				 instance  = new DefaultContactFacade(webService,database,activityLog);
		 }
		 return instance;
	}
	
	

	
	


				/**
				 * Used for Note and Opportunity uploads: it logs on, reads the user details, then
				 * posts the request. The first failed step's Response is returned unchanged, and
				 * any exception becomes the generic administrator message.
				 */
				private Response submitCommunication(Uploadable communication){
					try {
							Response loginResult = login();
							if(loginResult != null && loginResult.isSuccess()){
								// On success, login carries the session id as its String payload.
								String sessionId = (String)loginResult.getData();
								Response details = fetchUserDetails();
								if(details != null && details.isSuccess()){
									JSONObject infoMap = (JSONObject)details.getData();
									// "SOAP" is appended to this base with no separator, so the
									// stored value must already end with whatever separator the
									// service path needs.
									String wsUrlConnection = infoMap.getString("wsUrlConnection");
									String xmlRequest = "";
									// buildSoapRequest returns null for a type it does not handle
									// or when building throws, and that null is passed to resolve
									// as it is.
									xmlRequest = buildSoapRequest(communication,sessionId, infoMap);
									loginResult = webService.resolve(wsUrlConnection+"SOAP",xmlRequest);
									if(loginResult!=null && loginResult.isSuccess()){
										
										String xmlResponse = (String)loginResult.getData();
										if(xmlResponse!=null&&!xmlResponse.isEmpty()){
												XmlWriter writer = new XmlWriter(){
													// Stays empty unless the parser reports a crmid
													// attribute.
													String crmID = "";
													@Override
													public void beginDocument() {
														
													}

													@Override
													public void startTag(String tagName) {
														
													}

													@Override
													public void writeAttribute(String name,
															Object value) {
														// If several crmid attributes arrive, the last one
														// is kept.
														if(name.equals("crmid")){
															crmID =(String)value;
														}
													}

													@Override
													public void endDocument() {
														Logger.log("**DefaultContactFacade", "localSubmitDataToCRM() parsingEndDocument() crmID: "+crmID);
														// A non-empty crm id means the service created the
														// record: the id is copied onto the item and its
														// upload status is set to "T"; otherwise the status
														// is "F".
														if(!crmID.isEmpty()){
															communication.setCrmId(crmID);
															communication.setUploadStatus("T");
															result= new Response(true,"Data Is Submitted To CRM Successfully!" ,null);
														}else{
															communication.setUploadStatus("F");
															result= new Response(false,"Data Is NOT Submitted To CRM !" ,null);
														}
													}

												};
												// A reply the parser cannot read to its end is a failure.
												result=  new Response(false,"Data Is Not Proper!" ,null);
												CrmAddResponseParser parser = new CrmAddResponseParser(writer);
												// The preset failure in result is replaced only when
												// the parser reaches endDocument.
												parser.parse(xmlResponse);
										}
										else {
											result=  new Response(false,"Data Is Not Proper!" ,null);
										}
									}else result = loginResult;
								}else result = details;
							}else result = loginResult;
						} catch (Exception e) {
							e.printStackTrace();
							result=  new Response(false,"An error has occured.Please contact your system administrator!" ,null);
						}
						Logger.log("**DefaultContactFacade","localSubmitDataToCRM() responseCommunication: "+result);
						return result;
					}
					
					/**
					 * Picks the request by runtime type. A Contact gets a ContactRequest with the
					 * user and team ids, a Note gets a TaskRequest with the user id, and an
					 * Opportunity gets a NoteRequest with only the session id. Any other type, or
					 * an exception while building, returns null.
					 */
					private String buildSoapRequest(Uploadable editable,String sessionId,JSONObject infoMap){
						try {
							String userID = infoMap.getString("userId");
							String teamID = infoMap.getString("teamId");
							if(editable instanceof Contact ){
								Contact contact = (Contact)editable;
							EntityRequest entityRequest = new ContactRequest(sessionId, userID, teamID, contact);
							return entityRequest.build();
							}else if(editable instanceof Note){
								Note note = (Note)editable;
								TaskRequest request = new TaskRequest(sessionId, userID,note);
								return request.build();
							}else if(editable instanceof Opportunity){
								Opportunity opportunity = (Opportunity)editable;
								NoteRequest request = new NoteRequest(sessionId,opportunity);
								return request.build();
							}
						} catch (Exception e){
							e.printStackTrace();
						}
						
						return null;
					}
				
				/**
				 * Throws a RuntimeException, whose message save(Object) returns, for a failed
				 * response, an empty body, or a body containing the fatal-severity or
				 * missing-resource-kind markers. Only a body that passes all these checks is
				 * parsed into personFields.
				 */
				private void checkResponse(Response response){
					if(response != null && response.isSuccess()){
						
						String result = (String)response.getData();
						if(result != null && !result.equals("")){
							String SDATA_SEVERITY = "<sdata:severity>Fatal</sdata:severity>";
							if(result.contains(SDATA_SEVERITY)){
								throw new RuntimeException("An error has occurred while connecting to Sage CRM. Please contact your system administrator.");
							 
							}
							
							String NO_RESOURCE_KIND = "<sdata:message>Resource kind does not exist.</sdata:message>";
							if(result.contains(NO_RESOURCE_KIND)){
								throw new RuntimeException("Unable to download data from Sage CRM.");
							}
							parseResponse(result);
							}
							else {
								throw new RuntimeException("Data Is Not Proper!");
							}
					}else {
						// The failed response's own message is passed on when it has one;
						// otherwise the generic "Data Is Not Proper!" is used.
						if(response != null && response.getMessage() != null && !response.getMessage().isEmpty()){
							Logger.log("**DefaultContactFacade","error message is :"+response.getMessage());
							throw new RuntimeException(response.getMessage());
						}else throw new RuntimeException("Data Is Not Proper!");
					}
				}

				

			

			
	
	/**
	 * Only a value equal to "T", ignoring case, stores "T" through setLastName; null, empty or any
	 * other value stores "F". A missing contact and a failed insert both return "No Crm Contact
	 * Found!".
	 */
	@Override
	public Response putValue(int contactId,String value){
			Logger.log("**DefaultContactFacade", "storeContactAsFavourite() contactID:"+contactId+" status: "+value);
			Response response;
			try {
				Contact contact = getContactById(contactId);
				if(contact != null){
					if(value != null && !value.isEmpty() && value.equalsIgnoreCase("T")){
						contact.setLastName("T");
					}else{
						contact.setLastName("F");
					}
					// The contact JSON has its quotes escaped and is inserted with visited 'T';
					// the id is an int, so it is concatenated without quotes. The statement is run
					// through selectEvents.
					String insert= "INSERT INTO TBL_CONTACT ( contactID , data , visited) VALUES ( "+contact.getId()+" , '"+SqlUtils.escapeQuotes(contact.getData().toString())+"' , 'T');";
					Response dbResult = database.selectEvents(insert);
					if(dbResult != null && dbResult.isSuccess()){
						response = new Response(true,"Contact Marked Favourite Successfully!",null);
					}else {
						response = new Response(false,"No Crm Contact Found!",null);
						}
				}else {
					response = new Response(false,"No Crm Contact Found!",null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				response  = new Response(false,"An error has occured.Please contact your system administrator!",null);
			}
			return response;
		}

	

	@Override
	public Response save(Contact contact) {
		// Sends the contact as a person or company record rather than as a lead.
		return submitContact(contact,"SUBMIT_CONTACT_AS_PERSON_OR_COMPANY");
	}
	
	/**
	 * The action string selects ContactRequest or LeadRequest. Any other action leaves xmlRequest
	 * as an empty string, and that empty string is what gets posted.
	 */
	public Response submitContact(Contact contact, String action) {
		// contact.getData() runs before the try block, so a null contact throws to the caller
		// instead of producing a failure Response.
		Logger.log("**DefaultContactFacade","submitContact() contactToSubmit:"+contact.getData());
			try {
				Response loginResult = login();
				if(loginResult != null && loginResult.isSuccess()){
					String sessionId = (String)loginResult.getData();
					Response details = fetchUserDetails();
					if(details != null && details.isSuccess()){
						JSONObject infoMap = (JSONObject)details.getData();
						String userID = infoMap.getString("userId");
						String teamID = infoMap.getString("teamId");
						String wsUrlConnection = infoMap.getString("wsUrlConnection");
						String xmlRequest="";
						EntityRequest entityRequest;
						if(action.equals("SUBMIT_CONTACT_AS_PERSON_OR_COMPANY")){
							entityRequest = new ContactRequest(sessionId,userID,teamID,contact);
							xmlRequest = entityRequest.build();
						}else if(action.equals("SUBMIT_CONTACT_AS_NEW_LEAD")){
							entityRequest = new LeadRequest(sessionId, userID,teamID,contact);
							xmlRequest=entityRequest.build();
						}
						loginResult = webService.resolve(wsUrlConnection+"SOAP",xmlRequest);
						if(loginResult!=null && loginResult.isSuccess()){
							
							String xmlResponse = (String)loginResult.getData();
							if(xmlResponse!=null&&!xmlResponse.isEmpty()){
								XmlWriter	writer = new XmlWriter(){
										private String crmID = "";
										@Override
										public void beginDocument() {
											
										}
				
				
										@Override
										public void startTag(String name) {
											
										}
				
										@Override
										public void writeAttribute(String name,Object value) {
											if(name.equals("crmid")){
												crmID =(String)value;
											}												
										}
				
										@Override
										public void endDocument() {
											// On success the crm id also replaces the contact's
											// own id, not only its crm id.
											if(!crmID.isEmpty()){
												contact.setUploadStatus("T");
												contact.setId(crmID);
												contact.setCrmId(crmID);
												result= new Response(true,"Contact Is Successfully Submitted To CRM!" ,null);
											}else {
												contact.setUploadStatus("F");
												result= new Response(false,"Contact Is Not Submitted To CRM!" ,null);
											}
										}
				
										
									};
									// A reply the parser cannot read to its end is a failure.
									result=  new Response(false,"Data Is Not Proper!" ,null);
									CrmAddResponseParser parser = new CrmAddResponseParser(writer);
									// As in submitCommunication, result keeps the preset failure
									// unless parsing reaches endDocument.
									parser.parse(xmlResponse);
							}
							else result=  new Response(false,"Data Is Not Proper!" ,null);
						}else result=loginResult;
				}else result=details;
			}else result=loginResult;
		} catch (Exception e) {
			e.printStackTrace();
			result=  new Response(false,"An error has occured.Please contact your system administrator!" ,null);
		}
		return result;
	}

	

	/**
	 * Stamps the name with the current zoned timestamp, records the memo in the activity log, then
	 * tries the upload. A local row is inserted either way, with visited 'T' after a successful
	 * upload and 'F' after a failed one.
	 */
	@Override
	public Response save(Opportunity opportunity) {
		try {
						opportunity.setName(DateTimeUtils.currentTimestampWithZone());
						activityLog.addContactNote(opportunity.getMemo());
						Response responseNote = submitContactNote(opportunity);
						
						if(responseNote != null && responseNote.isSuccess()){
							opportunity.setUploadStatus("T");
							// The memo value goes into the creationDate column, which sync later
							// uses as the key when it updates this row.
							String insert= "INSERT INTO TBL_CONTACT_NOTES ( creationDate , data , visited ) VALUES ( '"+SqlUtils.escapeQuotes(opportunity.getMemo())+"' , '"+SqlUtils.escapeQuotes(opportunity.getData().toString())+"' , 'T');";
							database.selectOpportunities(insert);
						}else{
							opportunity.setUploadStatus("F");
							String insert= "INSERT INTO TBL_CONTACT_NOTES ( creationDate , data , visited ) VALUES ( '"+SqlUtils.escapeQuotes(opportunity.getMemo())+"' , '"+SqlUtils.escapeQuotes(opportunity.getData().toString())+"' , 'F');";
							database.selectOpportunities(insert);
							// A failed upload is reported to the caller as success with an empty
							// message, because the note is still kept locally with visited 'F'.
							responseNote = new Response(true,"",null);
						}
						
						return responseNote;
					
			} catch (Exception e) {
				e.printStackTrace();
				return new Response(false,"An error has occured.Please contact your system administrator!",null);
			}
		}
		
	private Response submitContactNote(Opportunity opportunity){
		Logger.log("**DefaultContactFacade","submitContactNote() contactNote:"+opportunity.getData());
		return submitCommunication(opportunity);
	}
	



	/**
	 * Fills fixed values for an outgoing-phone task through the setters shown. If the note id is
	 * non-empty it must be numeric: Integer.parseInt throws NumberFormatException here, and
	 * nothing in this method catches it. The upload's Response is returned, and the outcome of the
	 * local insert is not.
	 */
	@Override
	public Response save(Note timeLine) {
		Logger.log("**DefaultContactFacade", "storeCall() 1 timeLineCommunication: "+timeLine.getData());
		timeLine.setSubject("PhoneOut");
		timeLine.setType(DateTimeUtils.currentTimestamp());
		timeLine.setDate("Complete");
		timeLine.setData("Task");
		if(timeLine.getId()!=null&&!timeLine.getId().isEmpty()){
			// Goes through the singleton, which is the same object as this once getInstance has
			// run; the contact's first name is stored through setContactId.
			Contact contact = instance.getContactById(Integer.parseInt(timeLine.getId()));
			if(contact != null) timeLine.setContactId(contact.getFirstName());
		}	
		
		Response response  = submitTimeLine(timeLine);
		storeTimeLine(timeLine);
		return response;
	}
	

	private Response submitTimeLine(Note timeLine) {
		Logger.log("**DefaultContactFacade","submitContactTimeLineCommunication() timeLineCommunication:"+timeLine.getData());
		return submitCommunication(timeLine);
	}

	/**
	 * Inserts the note JSON with its getVisited() value in the date column, using selectContacts.
	 * It records that value in the activity log whenever no exception occurs, even if the insert
	 * failed.
	 */
	private Response storeTimeLine(Note timeLine) {
		Response response;
		try {
			String sql = "INSERT INTO TBL_CONTACT_TIME_LINE_COMMUNICATION ( date , data , visited ) VALUES ( '"+SqlUtils.escapeQuotes(timeLine.getVisited())+"' , '"+SqlUtils.escapeQuotes(timeLine.getData().toString())+"' , 'T');";
			Response dbResponse = database.selectContacts(sql);
			activityLog.addCommunication(timeLine.getVisited());
			if(dbResponse!=null && dbResponse.isSuccess()){
				response = new Response(false, "Contact's Time Line Is Stored Successfully!",null);
			}else {
				response  =new Response(false,"An error has occured.Please contact your system administrator!",null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response  =new Response(false,"An error has occured.Please contact your system administrator!",null);
		}
		return response;
	}


	/**
	 * Expects USER_DETAILS to yield one JSON text. The other methods read userId, teamId,
	 * wsUrlConnection, userName, password and sDataUrl from it. Null or empty text gives a
	 * failure, and malformed JSON throws and is turned into the same failure.
	 */
	private Response fetchUserDetails(){
	
		try {
			String sqlQuery = "SELECT * FROM USER_DETAILS;";
			String data = database.getCreateSql(sqlQuery);
			if(data != null && !data.isEmpty()){
				return new Response(true,"",new JSONObject(data));
			}else {
				return new Response(false,"An error has occured.Please contact your system administrator!",null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new Response(false,"An error has occured.Please contact your system administrator!",null);
		}
		
	}

	/**
	 * Logs on to the CRM web service and returns the session id on success.
	 */
	private Response login() {
	
		// Returned unchanged when the user details cannot be read or any step throws.
		Response result = new Response(false,"An error has occured.Please contact your system administrator!",null);
		
		try {
			Response response = fetchUserDetails();
			if(response!=null&&response.isSuccess()){
				JSONObject infoMap =(JSONObject)response.getData();
				String userName = infoMap.getString("userName");
				String password = infoMap.getString("password");
				String wsUrlConnection = infoMap.getString("wsUrlConnection");
				String logonString = new LogonRequest(userName,password).build();
				// Posts the logon request built from the stored user name and password to the same
				// SOAP endpoint used for uploads.
				Response loginResponse = webService.resolve(wsUrlConnection+"SOAP", logonString);
					if(loginResponse != null && loginResponse.isSuccess()){
						String check = (String)loginResponse.getData();
						if(check != null && !check.isEmpty()){
								XmlWriter	writer = new XmlWriter(){
									@Override
									public void beginDocument() {
										
									}
			
			
									@Override
									public void startTag(String name) {
										
									}
			
									@Override
									public void writeAttribute(String name,Object value) {
										if(name.equals("sessionid")){
											// Writes the instance field rather than a local
											// variable, so the id stays available after the
											// callback returns.
											sessionId =value.toString();
										}												
									}
			
									@Override
									public void endDocument() {
									}
			
									
								};
								LogonResponseParser parser = new LogonResponseParser(writer);
								parser.parse(check);
								if(!sessionId.isEmpty()){
									loginResponse = new Response(true,"",sessionId);
								}
								else loginResponse = new Response(false,"Data Is Not Proper!",null);
							}
							else loginResponse = new Response(false,"Data Is Not Proper!",null);
						
					}
				
				// Once the user details are read, the logon reply is passed on as it is, including
				// a failure Response from resolve.
				result = loginResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				return result;
	}	

	
	/**
	 * Requests the person's fields from the SData endpoint and returns the parsed result.
	 */
	@Override
	public Response save(Object object) {
		// The argument is cast to Contact; any other type throws ClassCastException, which is
		// caught and returned as a failure carrying the exception message. For example, an
		// sDataUrl of "B/" and contact id 42 give the URL "B/-/vPerson?where=pers_personid eq 42",
		// requested by GET with an XML response.
		JSONObject map = new JSONObject();
		Response response = fetchUserDetails();
		if(response != null && response.isSuccess()){
			
			try {
			
				JSONObject userJSON = (JSONObject)response.getData();	 
				Logger.log("**DefaultContactFacade", "userJSON loaded");
				String sDataUrl = userJSON.getString("sDataUrl");
				String ending = "-/vPerson?where=pers_personid eq "+((Contact)object).getId();
				String url = sDataUrl +ending;
				Logger.log("**DefaultContactFacade", "url for custom fields : "+url);
				map.put("serverURL",url);
				map.put("userName",userJSON.getString("userName"));
				map.put("password",userJSON.getString("password"));
				map.put("serverRequestMethod", "GET");
				map.put("requiredResponseFormat", "RES_FORMAT_XML");
				map.put("typeOfLoginEnvironment", "TYPE_OF_LOGIN_ENVIRONMENT_PREMISE");
				
				Response myResponse = webService.resolve(map);
				// Throws on any error reply, which skips the success return below; on success it
				// leaves the parsed fields in personFields.
				checkResponse(myResponse);
				
		} catch (Exception e) {
			e.printStackTrace();
			return new Response(false,e.getMessage(),null);
		}
	}else return response;
		// Reached only when checkResponse did not throw, and returns whatever personFields holds
		// at that point.
		return new Response(true, "Success", personFields);
	}
	
	/**
	 * Keeps the person fields delivered by the parser.
	 */
	private class ResponseHandler implements XmlWriter{

		@Override
		public void beginDocument() {
			
		}

		@Override
		public void endDocument() {
			
		}

		@Override
		public void startTag(String name) {
			
		}

		@Override
		public void writeAttribute(String name, Object value) {
			// Every attribute value is cast to PersonFields, so a value of another type throws
			// ClassCastException. When several arrive, the last one is kept.
			personFields = (PersonFields)value;
			
		}
		
	}

	
	/**
	 * Called only from checkResponse, after the error markers have been ruled out.
	 */
	private void parseResponse(String response){
		handler = new ResponseHandler();
		XmlContactParser parser = new XmlContactParser(handler);		
		parser.parse(response);
	}

	@Override
	public Contact getContact(int intId) {
		// Delegates straight to the local store, unlike getContactById, which builds its own
		// query.
		return database.getContact(intId);
	}

	/**
	 * Returns an empty list if the query throws; otherwise returns whatever getIdsForTable gives
	 * back.
	 */
	@Override
	public ArrayList<Integer> getIds() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		try {
			String sql = "SELECT contactID FROM TBL_CONTACT;";
			list = database.getIdsForTable(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	@Override
	public void clearTable(String contactId) {
		// The id is escaped and quoted as a string literal, unlike the unquoted int ids used
		// elsewhere.
		String deleteQuery = "DELETE FROM TBL_CONTACT WHERE contactID= '"+SqlUtils.escapeQuotes(contactId)+"';";
		Logger.log("**DefaultContactFacade", "delete contact with id: "+contactId);
		database.clear(deleteQuery);
	}

	@Override
	public Response updateContact(Contact contact) {
		// Sends the contact as a new lead instead of as a person or company.
		return submitContact(contact,"SUBMIT_CONTACT_AS_NEW_LEAD");
	}

	@Override
	public Response updateNote(Note note) {
		// Same flow as save(Note), but fills the fields for an outgoing email task.
		note.setSubject("EmailOut");
		note.setType(DateTimeUtils.currentTimestamp());
		note.setDate("Complete");
		note.setData("Task");
		if(note.getId()!=null&&!note.getId().isEmpty()){
			Contact contact = instance.getContactById(Integer.parseInt(note.getId()));
			if(contact != null) note.setContactId(contact.getFirstName());
		}	
				
		Response response  = submitTimeLine(note);
		storeTimeLine(note);
		return response;
	}

	@Override
	public ArrayList<Integer> getIdsByTable(String table) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// The argument is appended directly to the table name with no space and no semicolon, so
		// "_NOTES" reads from TBL_CONTACT_NOTES.
		String sql = "SELECT contactID FROM TBL_CONTACT"+table;
		try {
			list = database.getIdsForTable(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	@Override
	public List<Contact> getContacts(){
		// Returns null rather than an empty list when there are no rows or the query throws. Blank
		// rows are skipped, and the list is sorted by Contact's natural ordering.
		List<Contact> list  = null;
		String statement = "SELECT * FROM TBL_CONTACT;";
		try {
			List<String> dataList = database.getColumnNames(statement);
			if(dataList != null && dataList.size()>0){
				list = new ArrayList<Contact>();
				for(int i=0;i <dataList.size();i++){
					String data = dataList.get(i);
					if(data != null && !data.equals("")){
						Contact contact = new ContactImpl();
						contact.setRecord(new JSONObject(data));
						list.add(contact);
					}
				}
				Collections.sort(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	@Override
	public List<Opportunity> getOpportunities(int contactId){
		String id = String.valueOf(contactId);
		String quotedId = "\""+id+"\"";
		// For id 42 the LIKE pattern is %"contactID":"42"%, so it matches only stored JSON that
		// has the id as a quoted string with no space after the colon. This list is not sorted.
		String query = "SELECT * FROM TBL_CONTACT_NOTES WHERE data LIKE "+"'%\"contactID\":"+quotedId+"%';";
		List<Opportunity> list  = null;
		try {
			List<String> dataList = database.getUpdateColumns(query);
			if(dataList != null && dataList.size()>0){
				list = new ArrayList<Opportunity>();
				for(int i=0;i <dataList.size();i++){
					String data = dataList.get(i);
					if(data != null && !data.equals("")){
						Opportunity  opportunity = new NoteEntity();
						opportunity.setRecord(new JSONObject(data));
						list.add(opportunity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	
	}
	
	@Override
	public List<Event> getEvents(int contactId){
		String id = String.valueOf(contactId);
		String quotedId = "\""+id+"\"";
		// Uses the same contactID text match as getOpportunities, but over
		// TBL_CONTACT_OPPORTUNITIES, and sorts the result.
		String query = "SELECT * FROM TBL_CONTACT_OPPORTUNITIES WHERE data LIKE "+"'%\"contactID\":"+quotedId+"%';";
		List<Event> list  = null;
		try {
			List<String> dataList = database.getInsertColumns(query);
			if(dataList != null && dataList.size()>0){
				list = new ArrayList<Event>();
				for(int i=0;i <dataList.size();i++){
					String data = dataList.get(i);
					if(data != null && !data.equals("")){
						Event  event = new OpportunityEntity();
						event.setRecord(new JSONObject(data));
						list.add(event);
					}
				}
				Collections.sort(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	
	}
	
	@Override
	public ArrayList<Integer> getDeletedIds(){
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Selects the contacts whose stored JSON contains "isFavourite":"T" exactly as written.
		String sql = "SELECT contactID FROM TBL_CONTACT WHERE "+"data"+" LIKE "+"'%"+"\"isFavourite\""+":"+"\"T\""+"%'"+";";
		try {
			list = database.getIdsForTable(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	@Override
	public List<Note> getNotes(int contactId){
		String id = String.valueOf(contactId);
		String quotedId = "\""+id+"\"";
		// Uses the same contactID text match over the activity table; the list is left in database
		// order and is null when there are no rows.
		String query =  "SELECT * FROM TBL_CONTACT_TIME_LINE_COMMUNICATION WHERE data LIKE "+"'%\"contactID\":"+quotedId+"%';";
		List<Note> list  = null;
		try {
			List<String> dataList = database.getSelectColumns(query);
			if(dataList != null && dataList.size()>0){
				list = new ArrayList<Note>();
				for(int i=0;i <dataList.size();i++){
					String data = dataList.get(i);
					if(data != null && !data.equals("")){
						Note event = new ActivityEntity();
						event.setRecord(new JSONObject(data));
						list.add(event);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	
	}

	@Override
	public Response sync() {
		// Reads the notes whose JSON has "isUploaded":"F", newest creationDate first. It returns
		// null in every case, so callers get no outcome from it.
		String sql = "SELECT * FROM TBL_CONTACT_NOTES"+" WHERE data"+" LIKE "+"'%"+"\"isUploaded\""+":"+"\"F\""+"%'"+" ORDER BY DATETIME(creationDate) DESC"+";";
		try {
			List<String> list = database.getUpdateColumns(sql);
			List<Opportunity> notes  = new ArrayList<Opportunity>();
			if(list!=null&&list.size()>0){
				for(int i =0;i<list.size();i++){
					String data = list.get(i);
					if(data!=null&&!data.equals("")){
						Opportunity note = new NoteEntity();
						note.setRecord(new JSONObject(data));
						// Only notes whose getName() is exactly "F" are uploaded again.
						if(note.getName().equals("F")){
							
							Response sent = submitContactNote(note);
							if(sent != null && sent.isSuccess()){
								note.setUploadStatus("T");
								// Unlike the other writes, this update uses bound parameters; it
								// finds the row by creationDate, which holds the memo value stored
								// by save(Opportunity).
								database.selectOpportunities("UPDATE TBL_CONTACT_NOTES SET data = ? , visited = 'T' WHERE creationDate = ?;",new Object[]{note.getData().toString(),note.getMemo()});
							}
					} }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return null;
	}
	
	@Override
	public List<Contact> getAllContacts() {
		// Uses the same favourite filter as getDeletedIds but returns full Contact objects sorted
		// by their natural ordering, or null when there are none.
		String sql = "SELECT * FROM TBL_CONTACT WHERE "+"data"+" LIKE "+"'%"+"\"isFavourite\""+":"+"\"T\""+"%'"+";";
		List<Contact> list  = null;
		try {
			List<String> dataList = database.getColumnNames(sql);
			if(dataList != null && dataList.size()>0){
				list = new ArrayList<Contact>();
				for(int i=0;i <dataList.size();i++){
					String data = dataList.get(i);
					if(data != null && !data.equals("")){
						Contact contact = new ContactImpl();
						contact.setRecord(new JSONObject(data));
						list.add(contact);
					}
				}
				Collections.sort(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	
		
	}

	@Override
	public Response deleteNote(Note timeLine) {
		// Same flow as save(Note), but fills the fields for an outgoing SMS task.
		timeLine.setSubject("SMSOut");
		timeLine.setType(DateTimeUtils.currentTimestamp());
		timeLine.setDate("Complete");
		timeLine.setData("Task");
		if(timeLine.getId()!=null&&!timeLine.getId().isEmpty()){
			Contact contact = instance.getContactById(Integer.parseInt(timeLine.getId()));
			if(contact != null) timeLine.setContactId(contact.getFirstName());
		}	
				
		Response response  = submitTimeLine(timeLine);
		storeTimeLine(timeLine);
		return response;
	}
	
	@Override
	public Contact getContactById(int contactId){
		// The int id is concatenated without quotes. The method returns null when there is no
		// matching row or the query throws.
		String query = "SELECT * FROM TBL_CONTACT WHERE contactID="+contactId+";";
		Contact contact = null;
		try {
			String data = database.getIndexSql(query);
			if(data!=null&&!data.equals("")){
				contact  = new ContactImpl();
				contact.setRecord(new JSONObject(data));
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return contact;
		
	}
	
	@Override
	public List<Event> getUpcomingEvents(int contactId){
		// Matches contactID as a quoted column value in TBL_OPPORTUNITY rather than inside the
		// JSON, and sorts the events found.
		String query = "SELECT * FROM TBL_OPPORTUNITY WHERE contactID = "+"'"+contactId+"'"+";";
		List<Event> list  = null;
		try {
			List<String> dataList = database.getInsertColumns(query);
			if(dataList != null && dataList.size()>0){
				list = new ArrayList<Event>();
				for(int i=0;i <dataList.size();i++){
					String data = dataList.get(i);
					if(data != null && !data.equals("")){
						Event  event = new OpportunityEntity();
						event.setRecord(new JSONObject(data));
						list.add(event);
					}
				}
				Collections.sort(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	
	
		
	}
	
	

	
}
