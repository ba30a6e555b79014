/*
 * Logs a user in online, through a ServerGateway, or offline, against the user record cached in a
 * LocalStore under the USER_DETAILS table. login first runs the Validator. An online login sends
 * the request and passes the reply to handleLoginResponse, which judges the account with
 * validateLoginResponse2, clears the old user's local tables when another user was cached, and
 * caches the new record. It then gets a session id and uses it to fetch contact and opportunity
 * custom fields. Most helpers read the cached record; requestSessionId writes sessionId before
 * fetchCustomFields reads it.
 */
package app.login.facade;

import app.common.AppVersions;
import app.common.Response;
import app.common.ResponseAction;
import app.crm.records.LogonRequest;
import app.xml.parser.LogonResponseParser;
import app.xml.parser.XmlWriter;
import app.util.Logger;
import app.util.FieldAccessor;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class LoginFacade implements LoginService
{
    private ServerGateway serverGateway;

    private LocalStore localStore;
    /**
     * Set by the first getInstance call and reused afterwards.
     */
    public static LoginFacade instance;
    private Validator validator;
    /**
     * Serves both as the table name for readValue and storeValue and as the table in the DELETE
     * statement of clearLocalData.
     */
    private static final String USER_DETAILS = "USER_DETAILS";


    /**
     * Table for custom-field definitions, stored with CONTACT or OPPORTUNITY as the record id.
     */
    private static final String CUSTOMFIELDS = "CUSTOM_FIELDS";

    private static final String CONTACT = "CONTACT";
    private static final String OPPORTUNITY = "OPPORTUNITY";

    /**
     * Written by the XmlWriter in requestSessionId and read by fetchCustomFields; it keeps its
     * value between logins until a new sessionid attribute is parsed.
     */
    private String sessionId;


    private LoginFacade(ServerGateway serverGateway, LocalStore localStore) {
        this.serverGateway = serverGateway;
        this.localStore    = localStore;
        validator          = CredentialValidator.getInstance();
    }

    /**
     * Only the arguments of the first call are used; later calls return the existing facade and
     * ignore theirs, and synchronized keeps two threads from each creating one.
     */
    public static synchronized LoginFacade getInstance(ServerGateway serverGateway, LocalStore localStore)
    {
        if(instance == null) instance = new LoginFacade(serverGateway, localStore);
        return instance;
    }

    // Checks the credentials against the stored user; on a mismatch the stored userId is returned.

    private Response verifyStoredUser(String username, String password) {
        // Besides the match and mismatch cases, success is also returned when FieldAccessor
        // rejects the cached record, so a rejected record never triggers clearing.
        try {
            Response response = localStore.readValue(USER_DETAILS);
            if(response != null && response.isSuccess())
            {
                String valString = (String) response.getData();
                JSONObject responseobj = new JSONObject(valString);
                if (FieldAccessor.isValid(responseobj))
                {
                    String storedusername =  responseobj.getString("userName");
                    String storedpassword =  responseobj.getString("password");
                    String userId = responseobj.getString("userId");
                    // Both sides are trimmed, so "bob " matches a cached "bob"; letter case must
                    // match exactly.
                    if (username.trim().equals(storedusername.trim()) && password.trim().equals(storedpassword.trim()))
                    {
                        return new Response(true, "", null);
                    }
                    else
                    {
                        return new Response(false, "", userId);
                    }
                }
                return new Response(true, "", null);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // Reached when nothing is cached or on an exception; its data is null, so
        // handleLoginResponse clears nothing.
        return new Response(false, "An error has occured.Please contact your system administrator!", null);
    }


    /**
     * On a successful server reply the data must be a JSONObject of user details; it is enriched
     * with the entered credentials and environment, which validateLoginResponse2 and later cached
     * reads rely on. The outcome of validateLoginResponse2 is then mapped to what login returns.
     */
    private Response handleLoginResponse(Response serverResponse, String username ,String pwd , String desiredSyncMode)
    {
        try
        {
            if (serverResponse.isSuccess())
            {
                JSONObject userDataObject = (JSONObject) serverResponse.getData();
                if (FieldAccessor.isValid(userDataObject)) {
                    userDataObject.put("userName", username);
                    userDataObject.put("password", pwd);
                    userDataObject.put("typeOfLoginEnvironment",desiredSyncMode);
                    Response checkuser = this.validateLoginResponse2(userDataObject);
                    if (checkuser != null && checkuser.isSuccess())
                    {

                        // Must run before storeValue: it compares against the previously cached
                        // user, so running it afterwards would always find a match and never clear
                        // the old user's data.
                        Response checkuserid = verifyStoredUser(username, pwd);
                        // A failure with data means another user was cached; its userId selects
                        // the row to delete before the tables are emptied.
                        if (!checkuserid.isSuccess() && checkuserid.getData() != null)
                        {
                            clearLocalData(checkuserid.getData().toString());
                        }
                       // The record id is the server's userId, and the whole enriched JSON becomes
                       // the cached record read by offline login and the other helpers.
                       localStore.storeValue(USER_DETAILS,
                               userDataObject.getString("userId"),
                                userDataObject.toString());



                    }
                    // Message responses are returned whether their success flag is true or false;
                    // a true one has already been cached above.
                    if(checkuser != null && checkuser.getMessage().equals("RES_PROT_SHOW_MSG_FROM_DATA"))
                    {
                        return checkuser;
                    }
                    // validateLoginResponse2 returns null for an authenticated Professional
                    // account on a supported version that is still not accepted, for example one
                    // flagged userDisabled.
                    if (checkuser == null)
                    {
                        return new Response(false, "Login Failed!", null);
                    }
                    if (!checkuser.isSuccess())
                    {
                        return checkuser;
                    }
                }
                else
                {
                    return new Response(false, "An error has occured.Please contact your system administrator!", null);
                }
                // Reached only when checkuser succeeded with no message to show.
                if (serverResponse.isSuccess())
                {
                    return new Response(true, "Login Successfull!", null);
                }
                else
                {
                    return new Response(false, "Login Failed!", null);
                }
            }
            else
            {
                // Server failures: an empty or missing message gives the generic error, the one
                // authentication message is reworded, and any other failure is passed through
                // unchanged.
                String message = serverResponse.getMessage();
                if (message == null || message.isEmpty())
                {
                    return new Response(false, "An error has occured.Please contact your system administrator!", null);
                }
                else if (message.equals("User Is Not Able To Authenticate!"))
                {
                    return new Response(false, "Please check the username and password you entered are correct.", null);
                }
                else
                {
                    return serverResponse;
                }
            }
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }
        // Reached on any exception, such as a missing userId key or data that is not a JSONObject.
        return new Response(false, "An error has occured.Please contact your system administrator!", null);
    }

    /**
     * Deletes the given user's row from USER_DETAILS, then empties each of the nine data tables,
     * running VACUUM after each delete. Results of execute are not checked, so one failing
     * statement does not stop the rest.
     */
    private void clearLocalData(String userId)
    {
        String query = "DELETE FROM " + USER_DETAILS + " WHERE userID = "+ userId +";";
        localStore.execute(query);
        String[] tables = new String[9];
        tables[0] = "TBL_CONTACT";
        tables[1] = "TBL_CONTACT_NOTES";
        tables[2] = "TBL_CONTACT_OPPORTUNITIES";
        tables[3] = "TBL_CONTACT_TIME_LINE_COMMUNICATION";
        tables[4] = "TBL_OPPORTUNITY";
        tables[5] = "TBL_OPPORTUNITY_NOTES";
        tables[6] = "TBL_CALENDAR";
        tables[7] = "TBL_HISTORY";
        tables[8] = "TBL_SYNC_DETAILS";
        for(int i = 0; i < tables.length ; i++)
        {
            query = "DELETE FROM " + tables[i] + ";";
            localStore.execute(query);
            query =  "VACUUM";
            localStore.execute(query);
        }

    }


    /**
     * Logs on again with the cached userName, password and wsUrlConnection by sending a
     * LogonRequest through authenticate, and returns the parsed session id as data. Returns null
     * when nothing is cached or any step throws, and passes a failed or null gateway response
     * straight through.
     */
    private Response requestSessionId()
    {
        try
        {
            Response response = localStore.readValue(USER_DETAILS);
            if (response != null && response.isSuccess())
            {
                String data = response.getData().toString();
                JSONObject jsonObject = new JSONObject(data);
                String userName = jsonObject.getString("userName");
                String password = jsonObject.getString("password");
                String webSvrConnection = jsonObject.getString("wsUrlConnection");

                LogonRequest logon = new LogonRequest(userName, password);
                String logonSOAP = logon.build();
                // wsUrlConnection is used as a prefix, so a value ending in "/ws/" yields a URL
                // ending in "/ws/SOAP"; it must carry its own trailing separator.
                String url = webSvrConnection + "SOAP";
                response = serverGateway.authenticate(url, logonSOAP);
                if (response != null && response.isSuccess())
                {
                    String xml = (String) response.getData();
                    if(xml != null && !xml.isEmpty())
                    {
                        // Picks the session id out of the logon reply.
                        XmlWriter writer = new XmlWriter() {
                            @Override
                            public void beginDocument() {
                            }

                            @Override
                            public void startTag(String name) {
                            }

                            @Override
                            public void writeAttribute(String name, Object value) {
                                // Exact, case-sensitive name match; if the reply holds several
                                // sessionid attributes, the last one parsed wins.
                                if(name.equals("sessionid")){
                                    sessionId = value.toString();
                                }
                            }

                            @Override
                            public void endDocument() {
                            }
                        };
                        new LogonResponseParser(writer).parse(xml);
                        // This checks the field, so when no sessionid attribute was seen it still
                        // holds the value from an earlier call.
                        if (!sessionId.isEmpty())
                        {
                            return new Response(true, "", sessionId);
                        }
                        else
                        {
                            return new Response(false, "Data Is Not Proper!", null);
                        }
                    }
                    else
                    {
                        return new Response(false, "Data Is Not Proper!", null);
                    }

                }
                else
                {
                    return response;
                }
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Premise logins always pass; cloud logins pass when version is longer than two characters and
     * starts with "20", so "2021" passes while "7.3" gives "7." and fails. Any exception, such as
     * a missing key, yields false.
     */
    private boolean isSupportedVersion(JSONObject response){
        boolean cloudVersionF = false;

        try
        {
        	String typeOfLoginEnv =  response.getString("typeOfLoginEnvironment");
        	if(typeOfLoginEnv.equals("TYPE_OF_LOGIN_ENVIRONMENT_PREMISE")) return true;

            String cloudVersion = response.getString("version");

            if (cloudVersion == null)
            {
            	if(!typeOfLoginEnv.equals("TYPE_OF_LOGIN_ENVIRONMENT_PREMISE"))
                {
                    return cloudVersionF;
                }
            }
            else  if (cloudVersion.length() > 2)
            {
                String firstTwo = cloudVersion.substring(0, 2);
                Logger.debug("**DefaultLoginFacade","checkCRMCloudVersion() firstTwo: " + firstTwo);
                return firstTwo.equals("20");
            }
            // Version strings of two characters or fewer are accepted
            cloudVersionF = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cloudVersionF;
    }

    /**
     * Classifies the enriched login reply. edition, userAuthenticated, typeOfLoginEnvironment,
     * userDisabled and userWebServicesEnabled are read with get calls that throw when absent,
     * ending in the generic error, while userMobileAccess uses optBoolean and counts as false when
     * missing. Message results carry a ResponseAction as data under RES_PROT_SHOW_MSG_FROM_DATA.
     */
    private Response validateLoginResponse2(JSONObject response)
    {
        Logger.debug("**DefaultLoginFacade","validateLoginResponse() ");
        try {

            boolean      cloudVersionF  = isSupportedVersion(response);
            Logger.debug("**DefaultLoginFacade","validateLoginResponse() cloudVersionF:"+cloudVersionF);
            String       edition        = response.getString("edition");

            boolean userAuthenticated   = response.getBoolean("userAuthenticated");
            String   desiredSyncMode    = response.getString("typeOfLoginEnvironment");
            boolean       userDisabled    = response.getBoolean("userDisabled");
            boolean webServicesEnabled    = response.getBoolean("userWebServicesEnabled");

            // Accepted: supported version, Professional edition in any letter case, authenticated,
            // not disabled, and either mobile access or a cloud login.
            if (cloudVersionF && edition != null && edition.equalsIgnoreCase("Professional") &&
                    userAuthenticated && (response.optBoolean("userMobileAccess")  ||  desiredSyncMode.equals("TYPE_OF_LOGIN_ENVIRONMENT_CLOUD")) &&
                    !userDisabled)
            {

                /* Looks for a supported CRM version; the result is not used */
                if(desiredSyncMode.equals("TYPE_OF_LOGIN_ENVIRONMENT_CLOUD"))
                {
                    String version = response.getString("version");
                    for (int i=0;i<AppVersions.SUPPORTED_VERSIONS.length;i++)
                    {
                        if ((version.trim().equals(AppVersions.SUPPORTED_VERSIONS[i])) || desiredSyncMode.equals("TYPE_OF_LOGIN_ENVIRONMENT_PREMISE")) {
                            break;
                        }
                    }
                }
                // Web services being off still counts as success, so the user is cached and logged
                // in, but the action's message is shown.
                if (!webServicesEnabled)
                {
                    ResponseAction act = new ResponseAction();
                    act.setTitle("Web Service Access");
                    act.setMessage("You do not have Web Service Access enabled and will not be able to upload data to Contoso Suite. Please contact your System Administrator.");
                    return new Response(true, "RES_PROT_SHOW_MSG_FROM_DATA", act);
                }
                else
                {
                    Logger.debug("**DefaultLoginFacade","validateLoginResponse() 22");
                    return new Response(true, "", null);
                }
            }
            else if (!response.optBoolean("userMobileAccess") && desiredSyncMode.equals("TYPE_OF_LOGIN_ENVIRONMENT_PREMISE") && userAuthenticated )
            {
                ResponseAction act = new ResponseAction();
                act.setTitle("Web Service Access");
                act.setMessage("You do not have Mobile Device Access enabled. Please contact your System Administrator.");
                return new Response(true, "RES_PROT_SHOW_MSG_FROM_DATA", act);
            }
            else if (edition != null && edition.equalsIgnoreCase("Professional") ) {
                if ( ! userAuthenticated) {
                    ResponseAction act = new ResponseAction();
                    act.setTitle("Error");
                    act.setMessage("Please check the username and password you entered are correct.");
                    return new Response(false, "RES_PROT_SHOW_MSG_FROM_DATA", act);

                } else if (!cloudVersionF) {

                    ResponseAction act = new ResponseAction();
                    act.setTitle("Error");
                    act.setMessage("To use the Sales Lite app, your account must be upgraded to the latest version of Contoso Suite - just contact the Contoso Suite support team now and arrange a free upgrade");
                    return new Response(false, "RES_PROT_SHOW_MSG_FROM_DATA", act);
                } else
                {
                    return null;
                }
            }
            else {
                ResponseAction act = new ResponseAction();
                act.setTitle("Error");
                act.setMessage("Edition error message");
                return new Response(false, "RES_PROT_SHOW_MSG_FROM_DATA", act);
            }
        } catch (Exception e)
        {
           e.printStackTrace();
        }
        return new Response(false, "An error has occured.Please contact your system administrator!", null);
    }

    /**
     * Compares the entered credentials, trimmed, with the cached record; an unreadable or missing
     * record asks for one earlier login, and a record FieldAccessor rejects gives the generic
     * error.
     */
    private Response loginOffline(String username, String password )
    {
        try
        {
            Response response = localStore.readValue(USER_DETAILS);
            if (response != null && response.isSuccess())
            {
                String data = (String)response.getData();
                JSONObject jsonObject = new JSONObject(data);
                if(FieldAccessor.isValid(jsonObject))
                {
                    String userName = jsonObject.getString("userName");
                    String pwd      = jsonObject.getString("password");
                    if (username.trim().equals(userName.trim()) && password.trim().equals(pwd.trim()))
                    {
                        return new Response(true, "Login Successfull!", null);
                    }
                    else
                    {
                        return new Response(false, "Please check the username and password you entered are correct.", null);
                    }
                }
                else
                {
                    return new Response(false, "An error has occured.Please contact your system administrator!", null);
                }
            }
            else
            {
                return new Response(false, "You must log in at least once to use Offline mode.", null);
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        return new Response(false, "An error has occured.Please contact your system administrator!", null);
    }


    /**
     * A null mode returns null, and an empty mode returns null before validation; otherwise the
     * Validator runs first and its failure is returned as is. Modes are matched exactly against
     * "ONLINE LOGIN" and "OFFLINE LOGIN"; any other mode returns the validator's successful
     * response without logging in.
     */
    @Override
    public Response login(String serverURL, String typeOfSyncEnvironment, String modeOfLogin, String username, String password)
    {
        Logger.debug("**DefaultLoginFacade","login() ");
        if(modeOfLogin != null)
        {
            try
            {
                if (modeOfLogin.isEmpty()) return null;

                Response userStatus = validator.validate(username, password);
                if (!userStatus.isSuccess()) return userStatus;
                Response  loginresponse;
                if (modeOfLogin.equals("ONLINE LOGIN"))
                {
                    // The gateway request is described as JSON: URL, method, response format,
                    // environment and credentials.
                    JSONObject requestParams = new JSONObject();
                    requestParams.put("serverURL", serverURL);
                    requestParams.put("serverRequestMethod", "GET");
                    requestParams.put("requiredResponseFormat", "RES_FORMAT_JSON");
                    requestParams.put("typeOfLoginEnvironment", typeOfSyncEnvironment);
                    requestParams.put("userName", username);
                    requestParams.put("password", password);
                    loginresponse = serverGateway.sendRequest(requestParams);
                    loginresponse = handleLoginResponse(loginresponse, username,password,typeOfSyncEnvironment);

                    if(loginresponse.isSuccess())
                    {
                        Logger.debug("**DefaultLoginFacade", "before on premise check");
                        Logger.debug("**DefaultLoginFacade", "typeOfEnvironment is :" +typeOfSyncEnvironment);

                        // For premise logins the server URL, with a fixed page path removed, is
                        // saved as the store's base URL.
                        if(typeOfSyncEnvironment.equals("TYPE_OF_LOGIN_ENVIRONMENT_PREMISE")){
                            Logger.debug("**DefaultLoginFacade", "after on premise check");
                            localStore.setServerUrl(serverURL.replace("/SmartPhone/SageCRMMobileApp.asp", ""));
                        }

                        // The session and custom-field steps are best effort: their failures are
                        // caught or ignored, and the login result stays successful.
                        try
                        {
                            // Must precede fetchCustomFields, which puts the sessionId set here
                            // into its URLs.
                            Response sessionIdResponse= requestSessionId();

                            if (sessionIdResponse != null && sessionIdResponse.isSuccess())
                            {
                                Response contactCustomFieldresponse = fetchCustomFields("CONTACT");
                                Logger.debug("**DefaultLoginFacade", "contactCustomfieldresponse :" + contactCustomFieldresponse);
                                if(contactCustomFieldresponse != null && contactCustomFieldresponse.isSuccess()){
                                    Logger.debug("**DefaultLoginFacade", "contact custom storage");
                                    // Saved in CUSTOM_FIELDS under record id CONTACT; the
                                    // opportunity fields below use OPPORTUNITY.
                                    localStore.storeValue(CUSTOMFIELDS, CONTACT, contactCustomFieldresponse.getData().toString());
                                }

                                Response opportunityCustomFieldresponse = fetchCustomFields("OPPORTUNITY");
                                Logger.debug("**DefaultLoginFacade", "opportunityCustomfieldresponse :" + opportunityCustomFieldresponse);
                                if(opportunityCustomFieldresponse != null && opportunityCustomFieldresponse.isSuccess()){
                                    Logger.debug("**DefaultLoginFacade", "opp custom storage");
                                    localStore.storeValue(CUSTOMFIELDS, OPPORTUNITY, opportunityCustomFieldresponse.getData().toString());
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
                else if (modeOfLogin.equals("OFFLINE LOGIN"))
                {
                    loginresponse = loginOffline(username,password);
                }
                else
                {
                    loginresponse = userStatus;
                }
                return loginresponse;
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
            // Reached when any step before the return throws.
            return new Response(false, "An error has occured.Please contact your system administrator!", null);
        }

        return null;
    }

    /**
     * Builds the custom-field page URL from the cached record and requests it through sendRequest.
     * Returns the gateway response, or null for an entity other than CONTACT or OPPORTUNITY or
     * when nothing valid is cached. JSON errors are rethrown as a RuntimeException carrying the
     * message.
     */
    public Response fetchCustomFields(String entity){

        try {
            Response response = localStore.readValue(USER_DETAILS);
            if (response != null && response.isSuccess()) {
                String valString = (String) response.getData();
                JSONObject responseobj = new JSONObject(valString);
                if (FieldAccessor.isValid(responseobj)) {
                    String userName        =  responseobj.getString("userName");
                    String pwd             =  responseobj.getString("password");
                    String portal          =  responseobj.getString("domain");
                    String solution        =  responseobj.getString("installName");
                    String serverURL       = responseobj.has("protocol") ? (responseobj.getString("protocol")) : ("https://");
                    serverURL             +=  portal+"/"+solution+"/";

                    JSONObject requestParams = new JSONObject();
                    requestParams.put("serverRequestMethod", "GET");
                    requestParams.put("requiredResponseFormat", "RES_FORMAT_JSON");
                    requestParams.put("typeOfLoginEnvironment", "");
                    requestParams.put("userName", userName);
                    requestParams.put("password", pwd);
                    if(entity.equals("CONTACT")){
                        // The SID value is the sessionId field, so requestSessionId must have set
                        // it; the log line masks it as ***.
                        String finalURL = serverURL+ "CustomPages/MobileExtra/MobileExtra.asp?SID=" + sessionId + "&entity=person";
                        Logger.debug("**DefaultLoginFacade", "contact custom finalUrl:" + serverURL + "CustomPages/MobileExtra/MobileExtra.asp?SID=***&entity=person" );
                        requestParams.put("serverURL", finalURL);
                        return serverGateway.sendRequest(requestParams);
                    }else if(entity.equals("OPPORTUNITY")){
                        String finalURL = serverURL+ "CustomPages/MobileExtra/MobileExtra.asp?SID=" + sessionId + "&entity=oppo";
                        Logger.debug("**DefaultLoginFacade", "opp custom finalUrl" + serverURL + "CustomPages/MobileExtra/MobileExtra.asp?SID=***&entity=oppo" );
                        requestParams.put("serverURL", finalURL);
                        return serverGateway.sendRequest(requestParams);
                    }


                }
            }

        }catch (JSONException e){
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }

        return null;


    }


    /**
     * Returns the cached userName, or an empty string when nothing valid is cached or reading
     * fails.
     */
    @Override
    public String getUserName() {
        try
        {
            Response response = localStore.readValue(USER_DETAILS);
            if (response != null && response.isSuccess())
            {
                String valString = (String) response.getData();
                JSONObject responseobj = new JSONObject(valString);
                if (FieldAccessor.isValid(responseobj))
                {
                    String userName =  responseobj.getString("userName");
                   if(userName != null) return userName;

                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Map<String, String> getSettings(String tableName) {
        return localStore.readMap(tableName);
    }
}
