/*
 * Downloads opportunity records from a server feed and writes them into the local database, one
 * page of up to 200 records per request. doSync builds the request URL from the stored user
 * details and sync settings, sends it through the session factory, and passes a validated response
 * to parseXml. The parse handler calls back into this object for each record: records from a delta
 * request with matching settings go straight into TBL_OPPORTUNITY, and all others go into staging
 * tables. Paging runs through the shared nextLink field, which the handler sets and doSync
 * consumes. Cancellation is checked before and after each request.
 */
package app.calendar.sync;

import android.content.SharedPreferences;

import app.common.Response;
import app.common.XmlUtils;
import app.crm.opportunity.OpportunityImpl;
import app.crm.opportunity.api.LeadModel;
import app.crm.opportunity.api.OpportunityModel;
import app.db.schema.SqlUtils;
import app.util.FieldAccessor;
import org.json.JSONObject;
import app.util.Logger;
import app.sync.contract.CancellationToken;
import app.sync.contract.ConfigMarker;
import app.sync.contract.SyncSettings;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.util.DateTimeUtils;
import app.xml.parser.OpportunityFeedParser;
import app.xml.parser.XmlWriter;

public class OpportunitySync extends SyncState {

    /**
     * Checked before the credentials are read and again after the response arrives, so a cancel
     * during the request stops the sync before anything is parsed or stored. It is also handed to
     * each session.create call.
     */
    private CancellationToken task;
    /**
     * Sent with every request as typeOfLoginEnvironment and passed to fetchTotalResults by
     * getTotalCount.
     */
    private String loginEnvironment;
    /**
     * Paging link written by the parse handler and read by endDocument and doSync. A non-empty
     * value makes the next doSync request that page instead of building a first-page URL.
     */
    private String nextLink;
    private static final String LOG_TAG = "b.b.c.a.a.l.a.h";

    public OpportunitySync(String moduleTitle, String typeOfLoginEnvironment,
                           PreferenceStore store, ResultFactory session, ConfigMarker observer,
                           CancellationToken cancellationToken) {
        super(moduleTitle, store, session, observer);
        this.loginEnvironment = typeOfLoginEnvironment;
        this.task = cancellationToken;

    }
    /**
     * Turns the opportunity download setting into a filter suffix for the full-list URL. A null or
     * empty setting, an unrecognised value, missing settings or any exception all give the
     * primary-user filter. For example, "My Team Opportunities" with teamId "T7" gives
     * "&where=plink_oppochannelid eq T7", while "All Opportunities" gives an empty string and so
     * no filter. The setting is trimmed before it is compared.
     */
    private String buildWhereClause(String userId,String teamId) {
        try{
            SyncSettings details = store.getSyncSettings();

            if(details!=null) {
                String downloadOption = details.getOpportunitySetting();
                if(downloadOption==null || downloadOption.isEmpty())
                    return ("&where=plink_oppoprimaryuserid eq "+userId);
                else if(downloadOption!=null && downloadOption.trim().equals("All Opportunities"))
                    return "";
                else if(downloadOption!=null && downloadOption.trim().equals("My Assigned Opportunities"))
                    return ("&where=plink_oppoprimaryuserid eq "+userId);
                else if(downloadOption!=null && downloadOption.trim().equals("My Team Opportunities"))
                    return ("&where=plink_oppochannelid eq "+teamId);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return ("&where=plink_oppoprimaryuserid eq "+userId);
    }

    @Override
    public void doSync(){
        Logger.log(LOG_TAG, "doSync()");
        try {

            // These start empty so that missing or invalid user details leave userName empty, and
            // the request block below is then skipped.
            String userName = "", password = "", serverUrl = "", accountId = "",
                    teamId = "";
            JSONObject userDetails = null, requestObject = new JSONObject();
            String userDetailsString = store.getUserDetail("USER_DETAILS");
            SyncSettings downloadOptions = store
                    .getSyncSettings();


            String syncMode = downloadOptions.getSyncType();
            String lastUpdatedDate = store
                    .getLastSyncDate();
            // The result is one of the conditions for choosing the delta URL below.
            // storeOpportunity computes it again for each record.
            Boolean isSyncByDate = store.matchesLastSyncSettings(
                    downloadOptions);
            if (task.isCancelled())
                throw new RuntimeException("sync terminated.");

            if (userDetailsString != null
                    && !userDetailsString.equals("")
                    && FieldAccessor.isValid(userDetails = new JSONObject(
                    userDetailsString))) {
                userName = userDetails.getString("userName");
                password = userDetails.getString("password");
                serverUrl = userDetails.getString("sDataUrl");
                accountId = userDetails.getString("userId");
                teamId = userDetails.getString("teamId");

            }

            // The "opportunity" flag is written by endDocument after a parse finishes. Until it is
            // set, only the full list is requested, even in "Get changes only" mode.
            boolean tagExists = store
                    .hasKey("opportunity");
            if((!userName.isEmpty() && !serverUrl.isEmpty())) {


                // A pending page link takes precedence over the delta and full-list choices. It is
                // cleared as soon as it is used, so a later call without a new link starts from
                // the first page.
                if (nextLink != null && nextLink.length() > 0) {

                    serverUrl = DateTimeUtils.buildNextPageUrl(new JSONObject(userDetailsString), nextLink);
                    nextLink = null;
                } else if (syncMode != null && !syncMode.isEmpty()
                        && syncMode.trim().equals("Get changes only")
                        && !lastUpdatedDate.equals("null") && !lastUpdatedDate.isEmpty()
                        && isSyncByDate && tagExists) {
                    serverUrl += "-/mOppoListDelta?" +

                            "count=" + "200" + "&startindex="
                            + "1"
                            + "&where=plink_maxupdateddate ge @"
                            + lastUpdatedDate
                            + "@"
                            + "&orderBy=Oppo_UpdatedDate asc";
                } else {
                    // Full list, first page. With userId "42" and default settings, the suffix is
                    // "-/mOppoList?count=200&startindex=1&where=plink_oppoprimaryuserid eq
                    // 42&orderBy=Oppo_UpdatedDate asc".
                    serverUrl += "-/mOppoList?" +

                            "count=" + "200" + "&startindex="
                            + "1"
                           + buildWhereClause(accountId,teamId)
                            + "&orderBy=Oppo_UpdatedDate asc";
                }

                // The request object carries the URL, the method, the environment and the
                // credentials. session.create consumes this whole object.
                requestObject.put("serverURL", serverUrl);
                requestObject.put("serverRequestMethod", "GET");
                requestObject.put("typeOfLoginEnvironment", loginEnvironment);
                requestObject.put("userName", userName);
                requestObject.put("password", password);

                Response response = this.session.create(requestObject, task);

                // fall back to the full list when the delta request fails
                if(!response.isSuccess() && serverUrl.contains("-/mOppoListDelta") ){
                    serverUrl = userDetails.getString("sDataUrl") + "-/mOppoList?" +

                            "count=" + "200" + "&startindex="
                            + "1"
                            + buildWhereClause(accountId,teamId);
                    requestObject.put("serverURL",serverUrl);
                    requestObject.put("password",password);
                    response = this.session.create(requestObject, task);
                }


                if (task.isCancelled())
                    throw new RuntimeException("sync terminated.");



                // Parsing happens inside this call, and further pages are fetched from within it
                // through endDocument, so one top-level doSync covers every page.
                handleResponse(response);

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including the cancel exceptions above, reaches the caller as a new
            // RuntimeException that carries only the original message. The stack trace is printed
            // first.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Throws unless the response succeeded with a non-empty body free of the two known server
     * error markers. A failed response throws its own message when it has one, and otherwise the
     * generic "Data Is Not Proper!".
     */
    private void handleResponse(Response response) {

        if(response != null && response.isSuccess()){
            String data = (String) response.getData();
            if (data == null || data.equals("")) {
                throw new RuntimeException("Data Is Not Proper!");
            }
            if (data.contains("<sdata:severity>Fatal</sdata:severity>")) {
                throw new RuntimeException(
                        "An error has occurred while connecting to Sage CRM. Please contact your system administrator.");
            }
            if (data.contains("<sdata:message>Resource kind does not exist.</sdata:message>")) {

                throw new RuntimeException(
                        "Unable to download data from Sage CRM.");
            }
            parseXml(data);

        } else if(response != null &&  response.getMessage() != null && !response.getMessage().isEmpty()){
            throw new RuntimeException(response.getMessage());
        } else {
            throw new RuntimeException("Data Is Not Proper!");
        }
    }

    private void parseXml(String data) {

        // Angle brackets are unescaped before parsing so that the feed parser can read the XML.
        data = XmlUtils.unescapeAngleBrackets(data);

        // A fresh parser and handler are created for each page. The handler writes to this sync
        // object.
        OpportunityFeedParser xmlParserB = new OpportunityFeedParser(
                new OpportunityParseHandler(OpportunitySync.this));
        xmlParserB.parse(data);
    }


    //-----------------Parse handlers for mentioned tablenames
    private class OpportunityParseHandler implements XmlWriter {

        private OpportunitySync syncer;

        public OpportunityParseHandler(OpportunitySync syncer) {
            this.syncer = syncer;
        }

        @Override
        public void writeAttribute(String attributeName, Object attributeValue) {

            if (attributeName.equals("link")) {
                // Records the paging link for endDocument; the value is held on the outer sync
                // object, so it survives across pages and into the next doSync call.
                nextLink = (String) attributeValue;
            }
            if(attributeName.equals("moppolist")||attributeName.equals("moppolistdelta")){

                // Both the full-list and delta record names go through storeOpportunity, which
                // decides between live and staging storage.
                storeOpportunity("TBL_OPPORTUNITY",attributeValue);

            } else if (attributeName.equals("note")) {

                // Notes always go to storeTempData. Both store methods write notes to
                // TBL_TEMP_OPPORTUNITY_NOTES.
                syncer.storeTempData("TBL_OPPORTUNITY_NOTES", attributeValue);
            }
        }


        @Override
        public void startTag(String tag) {


        }

        @Override
        public void beginDocument() {
            Logger.log(LOG_TAG, "opportunity parsingStartDocument()");

        }

        @Override
        public void endDocument() {
            Logger.log(LOG_TAG, "opportunity parsingEndDocument()");
            // The flag is committed synchronously before the next page is requested. This means
            // that once one page has been parsed, a later doSync can qualify for the delta feed.
            SharedPreferences.Editor editor = store.editEntityRecords();
            editor.putBoolean("opportunity", true);
            editor.commit();

            if (nextLink != null && nextLink.length() > 0) {
                // Paging recurses: each page's endDocument calls doSync again while a
                // "link" was seen; doSync clears nextLink once it has used it, so a page
                // without a link ends the loop.
                doSync();
            }
        }

        /**
         * Applies the same delta test as doSync to each record. In "Get changes only" mode with
         * settings that match the last sync, the record is written directly to TBL_OPPORTUNITY.
         * Otherwise it goes to the staging table. The settings are read again from the store for
         * every record.
         */
        public void storeOpportunity(String tableName, Object data) {

            SyncSettings downloadOptions = store.getSyncSettings();
            String syncMode = downloadOptions.getSyncType();
            Boolean isSyncByDate = store.matchesLastSyncSettings(downloadOptions);

            if (syncMode != null
                    && !syncMode.isEmpty()
                    && (syncMode.trim().equals("Get changes only") && isSyncByDate)) {
                syncer.storeSyncedData("TBL_OPPORTUNITY",
                        data);

            } else {
                syncer.storeTempData("TBL_OPPORTUNITY", data);
            }



        }

    }

    /**
     * Applies one record to the live opportunity table. A record with deleted flag "1" is deleted.
     * A record that is not deleted is inserted or updated when it falls within the download
     * setting. Under "My Assigned Opportunities" or "My Team Opportunities", a record whose user
     * or channel no longer matches is deleted. Any exception is printed and only this record is
     * skipped.
     */
    public void storeSyncedData(String tableName, Object data) {
        Logger.log(LOG_TAG, "storeData() tableName: " + tableName);
        Logger.log(LOG_TAG, "storeData() data: " + data.toString());


        SyncSettings downloadOptions = store.getSyncSettings();


        JSONObject userDetails = new JSONObject();
        String userDetailsString = store
                .getUserDetail("USER_DETAILS");
        // Read before the try block, so a null settings object throws out of this method instead
        // of being caught below.
        String downloadOption = downloadOptions.getOpportunitySetting();
        try {
            String accountId = "", teamId = "";
            if (userDetailsString != null
                    && !userDetailsString.equals("")
                    && FieldAccessor.isValid(userDetails = new JSONObject(
                    userDetailsString))) {
                accountId = userDetails.getString("userId");
                teamId = userDetails.getString("teamId");

            }

            Boolean isAvailable = false;

            if (tableName.equals("TBL_OPPORTUNITY")) {

                if (data instanceof OpportunityModel) {

                    OpportunityModel model = (OpportunityModel) data;

                    // The cast to OpportunityImpl requires the model to be that implementation.
                    // Any other OpportunityModel fails here, and the failure ends in the catch
                    // below.
                    isAvailable = ((OpportunityImpl) data).getDeleted().equals(
                            "1");

                    if (!isAvailable) {

                        // With no download setting, a record that is not deleted is neither
                        // written nor deleted, and the latest update date is left unchanged.
                        if (downloadOption == null || downloadOption.isEmpty())
                            return;

                        // The record is kept only when its primary user id equals the logged-in
                        // user's id from USER_DETAILS.
                        if(downloadOption!=null && !downloadOption.isEmpty()
                                && downloadOption.trim().equals("My Assigned Opportunities")
                                && ((OpportunityImpl) data).getOppoPrimaryUserId().equals(accountId)) {

                            String sql = "SELECT * FROM " + "TBL_OPPORTUNITY" + " WHERE oppoID= " + sqlLiteral(model.getOppoId()) + ";";

                            Logger.log(LOG_TAG, "contact fetching query is :" + sql);
                            // The existing row is looked up so that an update can be chosen over
                            // an insert and a local favourite flag can be carried over.
                            OpportunityModel actModel = (OpportunityModel) store.getCachedValue(sql);


                            if(actModel!=null) {
                                JSONObject obj = new JSONObject(actModel.getData().toString());
                            Logger.log(LOG_TAG,"record found in db with oppid : "+actModel.getOppoId());
                            // A stored favourite survives the download only when the stored JSON
                            // has the isFavourite key and its value is "T" (case-insensitive). The
                            // flag is set on the incoming JSON before it is written.
                            if(obj.has("isFavourite")){
                            Logger.log(LOG_TAG,"opp discription is : "+actModel.getOpportunityDescription() + "has fav");
                            String getIsFav = actModel.getIsFavourite();
                            if (getIsFav != null && getIsFav.equalsIgnoreCase("T")) {
                                Logger.log(LOG_TAG,"opp discription is : "+actModel.getOpportunityDescription() + "has fav");
                                FieldAccessor.set((JSONObject) model.getData(),"isFavourite", "T");
                            }}
                            // The data is escaped here because updateOpportunity and
                            // insertOpportunity put it between quotes without escaping it again.
                            updateOpportunity(model.getOppoId(), SqlUtils.escapeQuotes(model.getData().toString()));
                        }else{
                            insertOpportunity(model.getOppoId(), SqlUtils.escapeQuotes(model.getData()
                                    .toString()),model.getContactId());
                        }

                            // The model's update date is passed on once it has been written.
                            store.setLatestUpdateDate(model.getUpdatedDate());
                        } else if(downloadOption!=null && !downloadOption.isEmpty()
                                && downloadOption.trim().equals("My Team Opportunities")
                                && ((OpportunityImpl) data).getOppoChannelId().equals(teamId)){
                            String sql = "SELECT * FROM " + "TBL_OPPORTUNITY" + " WHERE oppoID= " + sqlLiteral(model.getOppoId()) + ";";

                            Logger.log(LOG_TAG, "contact fetching query is :" + sql);
                            OpportunityModel actModel = (OpportunityModel) store.getCachedValue(sql);


                            if(actModel!=null){
                                JSONObject obj = new JSONObject(actModel.getData().toString());
                                Logger.log(LOG_TAG,"record found in db with oppid : "+actModel.getOppoId());
                            if(obj.has("isFavourite")){
                            Logger.log(LOG_TAG,"opp discription is : "+actModel.getOpportunityDescription() + "has fav");
                            String getIsFav = actModel.getIsFavourite();
                            if (getIsFav != null && getIsFav.equalsIgnoreCase("T")) {
                                Logger.log(LOG_TAG,"opp discription is : "+actModel.getOpportunityDescription() + "has fav");
                                FieldAccessor.set((JSONObject) model.getData(),"isFavourite", "T");
                            }}
                            updateOpportunity(model.getOppoId(), SqlUtils.escapeQuotes(model.getData().toString()));
                        }else{
                            insertOpportunity(model.getOppoId(), SqlUtils.escapeQuotes(model.getData()
                                    .toString()),model.getContactId());
                        }

                            store.setLatestUpdateDate(model.getUpdatedDate());
                        } else if( downloadOption!=null && downloadOption.trim().equals("All Opportunities")) {
                            String sql = "SELECT * FROM " + "TBL_OPPORTUNITY" + " WHERE oppoID= " + sqlLiteral(model.getOppoId()) + ";";
                            Logger.log(LOG_TAG, "contact fetching query is :" + sql);
                            OpportunityModel actModel = (OpportunityModel) store.getCachedValue(sql);
                            if(actModel!=null) {
                                JSONObject obj = new JSONObject(actModel.getData().toString());
                                Logger.log(LOG_TAG,"record found in db with oppid : "+actModel.getOppoId());
                                if(obj.has("isFavourite")){
                                Logger.log(LOG_TAG,"opp discription is : "+actModel.getOpportunityDescription() + "has fav");
                                String getIsFav = actModel.getIsFavourite();
                                if (getIsFav != null && getIsFav.equalsIgnoreCase("T")) {
                                    Logger.log(LOG_TAG,"opp discription is : "+actModel.getOpportunityDescription() + "has fav");
                                    FieldAccessor.set((JSONObject) model.getData(),"isFavourite", "T");
                                }}
                                updateOpportunity(model.getOppoId(), SqlUtils.escapeQuotes(model.getData().toString()));
                            }else{
                                insertOpportunity(model.getOppoId(), SqlUtils.escapeQuotes(model.getData()
                                        .toString()),model.getContactId());
                            }
                            store.setLatestUpdateDate(model.getUpdatedDate());
                        }else if (downloadOption.trim().equals("My Assigned Opportunities")
                                || downloadOption.trim().equals("My Team Opportunities"))
                            deleteOpportunity(model.getOppoId());

                    } else
                        deleteOpportunity(model.getOppoId());
                }
            } else if (tableName.equals("TBL_OPPORTUNITY_NOTES")) {

                if (data instanceof LeadModel) {

                    LeadModel notesModel = (LeadModel) data;

                    // Notes go to the staging notes table even on this direct path, with visited
                    // set to 'T'.
                    String query = "INSERT INTO "
                            + "TBL_TEMP_OPPORTUNITY_NOTES"
                            + " ( " + "creationDate"
                            + " , " + "data , visited ) VALUES" + " ( "
                            + sqlLiteral(notesModel.getCreationDate()) + " , '"
                            + SqlUtils.escapeQuotes(notesModel.getData().toString())
                            + "' , '" + "T" + "');";

                    Logger.log(LOG_TAG, "opp note insert query is : " + query);

                    store.executeQuery(query);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Writes a record to a staging table. An opportunity is always inserted into
     * TBL_TEMP_OPPORTUNITY, and the existing TBL_OPPORTUNITY row is consulted only to copy a
     * favourite flag onto the incoming JSON. The latest update date is recorded after each
     * opportunity insert. Any exception is printed and only this record is skipped.
     */
    public void storeTempData(String tableName, Object data) {
        Logger.log(LOG_TAG, "storeData() tableName: " + tableName);
        Logger.log(LOG_TAG, "storeData() data: " + data.toString());
        try {


            if (tableName.equals("TBL_OPPORTUNITY")) {

                if (data instanceof OpportunityModel) {

                    OpportunityModel model = (OpportunityModel) data;

                    // The lookup reads the live table, not the staging table, so favourites set
                    // locally carry over into the staged copy.
                    String sql = "SELECT * FROM " + "TBL_OPPORTUNITY" + " WHERE oppoID= " + sqlLiteral(model.getOppoId()) + ";";

                    Logger.log(LOG_TAG, "contact fetching query is :" + sql);
                    OpportunityModel actModel = (OpportunityModel) store.getCachedValue(sql);


                    if(actModel!=null){
                        JSONObject obj = new JSONObject(actModel.getData().toString());
                        Logger.log(LOG_TAG,"record found in db with oppid : "+actModel.getOppoId());
                        if(obj.has("isFavourite")){
                        Logger.log(LOG_TAG,"opp discription is : "+actModel.getOpportunityDescription() + "has fav");
                        String getIsFav = actModel.getIsFavourite();
                        if (getIsFav != null && getIsFav.equalsIgnoreCase("T")) {
                            Logger.log(LOG_TAG,"opp discription is : "+actModel.getOpportunityDescription() + "has fav");
                            FieldAccessor.set((JSONObject) model.getData(),"isFavourite", "T");
                        }}
                        // Both branches run the same insert. The only difference between them is
                        // whether the favourite flag may have been copied first.
                        String query = "INSERT INTO " + "TBL_TEMP_OPPORTUNITY" + " ( "

                                + "oppoID" + " , "

                                + "contactID" + " , "
                                + "data" + " , "
                                + "visited" + " ) VALUES"

                                + " ( " + sqlLiteral(model.getOppoId()) + " , "
                                + sqlValue(model.getContactId()) + " , '"
                                + SqlUtils.escapeQuotes(model.getData().toString()) + "' , '"
                                + "T" + "');";

                        store.executeQuery(query);
                    }
                    else{

                        String query = "INSERT INTO " + "TBL_TEMP_OPPORTUNITY" + " ( "

                                + "oppoID" + " , "

                                + "contactID" + " , "
                                + "data" + " , "
                                + "visited" + " ) VALUES"

                                + " ( " + sqlLiteral(model.getOppoId()) + " , "
                                + sqlValue(model.getContactId()) + " , '"
                                + SqlUtils.escapeQuotes(model.getData().toString()) + "' , '"
                                + "T" + "');";

                        store.executeQuery(query);
                    }

                    // Reached only when the insert above did not throw.
                    store.setLatestUpdateDate(model.getUpdatedDate());
                }
            } else if (tableName.equals("TBL_OPPORTUNITY_NOTES")) {

                if (data instanceof LeadModel) {

                    LeadModel notesModel = (LeadModel) data;

                    String query = "INSERT INTO "
                            + "TBL_TEMP_OPPORTUNITY_NOTES"
                            + " ( " + "creationDate"
                            + " , " + "data , visited ) VALUES" + " ( "
                            + sqlLiteral(notesModel.getCreationDate()) + " , '"
                            + SqlUtils.escapeQuotes(notesModel.getData().toString())
                            + "' , '" + "T" + "');";

                    Logger.log(LOG_TAG, "opp note insert query is : " + query);

                    store.executeQuery(query);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * The data must already be escaped by the caller, because it is placed between quotes as
     * given. contactID goes through sqlValue, so a missing id becomes SQL NULL.
     */
    private void insertOpportunity(String oppoID, String data,String contactID) {
        String query = "INSERT INTO " + "TBL_OPPORTUNITY" + " ( "

                + "oppoID" + " , "

                + "contactID" + " , "
                + "data" + " , "
                + "visited" + " ) VALUES"

                + " ( " + sqlLiteral(oppoID) + " , "
                + sqlValue(contactID) + " , '"
                + data + "' , '"
                + "T" + "');";

        store.executeQuery(query);
    }
    /**
     * Only the data column is replaced. contactID and visited keep their stored values.
     */
    private void updateOpportunity(String oppoID, String data) {
        String query = "UPDATE "
                + "TBL_OPPORTUNITY"
                + " SET "
                + "data"
                + " = '"
                + data
                + "'"
                + " WHERE "
                + "oppoID"
                + " = " + sqlLiteral(oppoID);
        store.executeQuery(query);
    }

    /**
     * Removes the row whose oppoID matches the given id, quoted through sqlLiteral.
     */
    private void deleteOpportunity(String opportunityId) {
        String deleteQuery = "DELETE FROM " + "TBL_OPPORTUNITY"
                + " WHERE " + "oppoID" + "= "
                + sqlLiteral(opportunityId) + ";";
        Logger.log(LOG_TAG,"delete opportunity with id: "+opportunityId);
        store.executeQuery(deleteQuery);
    }

    /**
     * Escapes the value with SqlUtils.escapeQuotes and wraps it in single quotes. A null value
     * becomes the text 'null' through String.valueOf.
     */
    private static String sqlLiteral(Object value) {
        return "'" + SqlUtils.escapeQuotes(String.valueOf(value)) + "'";
    }

    /**
     * Gives unquoted NULL for a null value or for text that trims to "null", so " null " also
     * becomes NULL. Any other value is quoted through sqlLiteral.
     */
    private static String sqlValue(String value) {
        if (value == null || value.trim().equals("null")) {
            return "NULL";
        }
        return sqlLiteral(value);
    }

    @Override
    public void prepareSync() {

    }

    @Override
    public int getTotalCount() {

        return fetchTotalResults(loginEnvironment, "-/mOppoList",
                "-/mOppoListDelta","&where=plink_oppoprimaryuserid eq ","&where=plink_oppochannelid eq ");
    }

}
