/*
 * Runs a contact download: doSync reads credentials and sync settings from the store, builds a
 * delta or full request URL, sends it through session, checks the reply in handleResponse and
 * hands the XML to ContactFeedParser. The inner ContactParseListener receives each parsed record
 * and routes it by attribute name to storeTempData or storeSyncedData, which write SQL through
 * store. nextLink is the state shared between parsing and requesting: the listener sets it from
 * link attributes, and endDocument calls doSync again while it is non-empty, so pages are fetched
 * one after another in the same call chain. Cancellation is checked before the request is built
 * and again after the response arrives.
 */
package app.calendar.sync;

import android.content.SharedPreferences;

import app.common.Response;
import app.db.schema.SqlUtils;
import app.contact.facade.ContactImpl;
import app.sync.model.Contact;
import app.sync.model.Event;
import app.sync.model.Note;
import app.sync.model.Opportunity;
import app.sync.contract.CancellationToken;
import app.sync.contract.ConfigMarker;
import app.sync.contract.SyncSettings;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.xml.parser.ContactFeedParser;
import app.xml.parser.XmlWriter;
import app.util.FieldAccessor;
import app.util.Logger;
import app.util.DateTimeUtils;
import org.json.JSONObject;

/**
 * Downloads contacts with their communications, opportunities and notes and stores them in the database.
 */
public class ContactSyncer extends SyncState {

    /**
     * Polled in doSync before the request is built and again after the response arrives; a
     * cancelled task ends the sync with a RuntimeException.
     */
    private CancellationToken task;
    /**
     * Paging link from the last parsed feed. When set, doSync builds the request from it
     * instead of a fresh first-page URL, and endDocument recurses while it stays non-empty.
     */
    private String nextLink;
    /**
     * Replaced with a fresh listener every time a page is parsed.
     */
    private ContactParseListener parseListener;
    /**
     * Sent as typeOfLoginEnvironment in each request and passed to fetchTotalResults.
     */
    private String environment;

    /**
     * store, responseHandler and progressListener go to SyncState; the store and session fields
     * used throughout this class are inherited from it.
     */
    public ContactSyncer(String serverUrl, String environment, PreferenceStore store, ResultFactory responseHandler, ConfigMarker progressListener, CancellationToken task) {
        super(serverUrl, store, responseHandler, progressListener);
        this.environment = environment;
        this.task = task;
    }

    /**
     * Any exception, including the cancellation exceptions thrown inside, is caught at the end and
     * rethrown as a RuntimeException that carries only the message.
     */
    @Override
    public void doSync() {
        Logger.log("ContactSyncState", "***doSync()");
        try {
            JSONObject request = new JSONObject();
            SyncSettings syncSettings = null;
            String lastSyncDate;

            Boolean isSyncSettingSame = false;
            String serverURL;
            String userName = "";
            String password = "";
            String sDataUrl = "";
            String userId = "";
            String teamId = "";
            // USER_DETAILS holds a JSON string; when it is missing or empty, userName and sDataUrl
            // stay empty and no request is made.
            String userDetailsJson = store.getUserDetail("USER_DETAILS");
            syncSettings = store.getSyncSettings();

            String syncTypeSetting = syncSettings.getSyncType(); // fourth setting is the sync type
            lastSyncDate = store.getLastSyncDate();
            // The store compares the current settings with those saved at the last sync; a change
            // forces a full download below.
            isSyncSettingSame = store.matchesLastSyncSettings(syncSettings);

            if (task.isCancelled()) {
                Logger.log("ContactSyncState", "sybc canceld");
                throw new RuntimeException("sync terminated.");
            }
            JSONObject userDetails = null;

            if (userDetailsJson != null && !userDetailsJson.equals("")) {
                userDetails = new JSONObject(userDetailsJson);
                // Credentials are read only when FieldAccessor accepts the parsed object;
                // getString throws JSONException for an absent key, which the outer catch turns
                // into a RuntimeException.
                if (FieldAccessor.isValid(userDetails)) {
                    userName = userDetails.getString("userName");
                    password = userDetails.getString("password");
                    sDataUrl = userDetails.getString("sDataUrl");
                    userId = userDetails.getString("userId");
                    teamId = userDetails.getString("teamId");
                }
            }
            // The delta branch requires this key; endDocument writes a "contacts" entry to the
            // entity records after each parsed page.
            boolean isContactsTableAvalibale = store.hasKey("contacts");
            // Without a user name and base URL nothing is requested and doSync returns without
            // error.
            if (!userName.isEmpty() && !sDataUrl.isEmpty()) {

                // For a following page the URL comes from the feed's link, and nextLink is cleared
                // at once, so a page that has no link ends the paging.
                if (nextLink != null && nextLink.length() > 0) {
                    serverURL = DateTimeUtils.buildNextPageUrl(new JSONObject(userDetailsJson), nextLink);
                    nextLink = null;
                } else {
                    Logger.log("ContactSyncState", "SYNC !syncTypeSetting.isEmpty() :" + (syncTypeSetting != null && !syncTypeSetting.isEmpty()));
                    Logger.log("ContactSyncState", "SYNC syncTypeSetting.trim().equals(CoreConstants.IValues.VAL_SYNC_SETTINGS_SYNC_TYPE_DELTA) :" + (syncTypeSetting != null && syncTypeSetting.trim().equals("Get changes only")));
                    Logger.log("ContactSyncState", "SYNC lastSyncDate :" + lastSyncDate);
                    Logger.log("ContactSyncState", "SYNC isSyncSettingSame :" + !isSyncSettingSame);
                    // Delta is chosen only when all five conditions hold: the trimmed sync type
                    // equals "Get changes only", the last sync date is neither empty nor the text
                    // "null", the settings are unchanged and the contacts key exists. Any other
                    // case downloads the full list filtered by buildWhereClause.
                    if (syncTypeSetting != null && !syncTypeSetting.isEmpty() && syncTypeSetting.trim().equals
                            ("Get changes only")
                            && !lastSyncDate.equals("null") && !lastSyncDate.isEmpty() && isSyncSettingSame && isContactsTableAvalibale) {
                        // The last sync date sits between @ marks as a literal in the query; the
                        // delta query has no contact filter, so storeSyncedData sorts out contacts
                        // outside the setting.
                        String createCalendarWhereClause = "&where=plink_maxupdateddate ge @" + lastSyncDate + "@";
                        // With last sync date D, the URL asks for 200 entries from index 1 and
                        // ends in "&where=plink_maxupdateddate ge @D@&orderBy=Pers_UpdatedDate
                        // asc".
                        serverURL = sDataUrl + "-/mPersonAllDetailsDelta?count=200&startindex=1" + createCalendarWhereClause + "&orderBy=Pers_UpdatedDate asc";
                    } else {
                        String whereClause = buildWhereClause(userId,teamId);
                        // Example: "My Team Contacts" with teamId 7 gives sDataUrl +
                        // "-/mPersonAllDetails?count=200&startindex=1&where=plink_perschannelid eq
                        // 7&orderBy=Pers_UpdatedDate asc".
                        serverURL = sDataUrl + "-/mPersonAllDetails?count=200&startindex=1" + whereClause + "&orderBy=Pers_UpdatedDate asc";
                    }
                }
                Logger.log("ContactSyncState", "Server URL i doSync() is:" + serverURL);
                // The request JSON carries the URL, method, environment and credentials for
                // session.create.
                request.put("serverURL", serverURL);
                request.put("serverRequestMethod", "GET");
                request.put("typeOfLoginEnvironment", environment);
                request.put("userName", userName);
                request.put("password", password);
                Response response = session.create(request, task);
                if(!response.isSuccess()){
                    // the delta request failed, fall back to the full download
                    if (serverURL.contains("-/mPersonAllDetailsDelta")) {
                        serverURL = userDetails.getString("sDataUrl") + "-/mPersonAllDetails?count=200&startindex=1" + buildWhereClause(userId,teamId) ;
                        request.put("serverURL", serverURL);
                        request.put("password", password);
                        response = session.create(request, task);
                    }
                }
                // Checked after the request so that a cancel during the download skips parsing.
                if (task.isCancelled()) {
                    Logger.log("ContactSyncState", "sybc canceld");
                    throw new RuntimeException("sync terminated.");
                }
                // handleResponse parses the page, and its endDocument may call doSync again for
                // the next page before this call returns.
                handleResponse(response);
            }
        } catch (Exception e) {
            // The stack trace is printed before the exception is rewrapped, because only the
            // message is carried forward.
            e.printStackTrace();
            Logger.log("ContactSyncState", "ContactSyncState:doSync()");
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Builds the &where part of the full-list URL from the trimmed contact setting. The filter on
     * userId is the default, and it stays when the settings are null, the setting is empty or
     * unrecognised, or reading the settings throws. "All Contacts" gives an empty string, meaning
     * no filter, and "My Team Contacts" filters on teamId.
     */
    private String buildWhereClause(String userId,String teamId) {
        String whereClause = "&where=plink_persprimaryuserid eq " + userId;
        try{
        SyncSettings syncSettings = store.getSyncSettings();

        if(syncSettings != null){
            String syncContactSetting = syncSettings.getContactSetting();
            if(syncContactSetting != null && !syncContactSetting.isEmpty())
            {
                if(syncContactSetting.trim().equals("All Contacts")){
                    whereClause = "";
                }
                else if(syncContactSetting.trim().equals("My Assigned Contacts")){
                    whereClause = "&where=plink_persprimaryuserid eq " + userId;
                }
                else if(syncContactSetting.trim().equals("My Team Contacts")){
                    whereClause = "&where=plink_perschannelid eq " + teamId;
                }

            }
        }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return whereClause;
    }

    /**
     * True only when the stored last-settings string equals one rebuilt from the current settings;
     * e.g. opportunity A, contacts "All Contacts", range R and type "Get changes only" give
     * "Oppo[A] Contacts[All Contacts] CalRange[R] SyncType [Get changes only]". A null stored
     * string gives false. routeContact uses this check, while doSync asks
     * store.matchesLastSyncSettings.
     */
    public boolean isSyncSettingSame(SyncSettings syncSettings) {
        boolean isSyncSettingSame=false;
        String lastSyncSettings = store.getLastSyncSettings();
        if(lastSyncSettings != null && lastSyncSettings.equals("Oppo[" + syncSettings.getOpportunitySetting() +
                "] Contacts[" + syncSettings.getContactSetting() + "] CalRange[" + syncSettings.getCalendarRange() + "] SyncType" +
                " [" + syncSettings.getSyncType()+"]")){
            isSyncSettingSame = true;
        } else{
            isSyncSettingSame = false;
        }
        return isSyncSettingSame;
    }

    /**
     * A successful reply is checked in order for empty data, a fatal severity element and an
     * unknown resource-kind message, and each of these ends the sync with a RuntimeException
     * before any parsing. A failed or null response throws its own message when that is non-empty,
     * otherwise a generic one.
     */
    private void handleResponse(Response response) {
        if (response != null && response.isSuccess()) {

            String result = (String) response.getData();

            if (result == null || result.equals("")) {
                throw new RuntimeException("Data Is Not Proper!");
            }
            if (result.contains("<sdata:severity>Fatal</sdata:severity>")) {
                throw new RuntimeException("An error has occurred while connecting to Sage CRM. Please contact your system administrator.");
            }

            if (result.contains("<sdata:message>Resource kind does not exist.</sdata:message>")) {
                throw new RuntimeException("Unable to download data from Sage CRM.");
            }
            parseData(result);
        } else {
            if (response != null && response.getMessage() != null) {
                if (!response.getMessage().isEmpty())
                    throw new RuntimeException(response.getMessage());
                else
                    throw new RuntimeException("Data Is Not Proper!");
            } else
                throw new RuntimeException("Data Is Not Proper!");
        }
    }

    @Override
    public int getTotalCount() {
        // Delegates counting to fetchTotalResults with the full and delta resource paths and the
        // same user and team where prefixes that doSync uses.
        return fetchTotalResults(environment, "-/mPersonAllDetails", "-/mPersonAllDetailsDelta", "&where=plink_persprimaryuserid eq ", "&where=plink_perschannelid eq ");
    }



    private void parseData(String xmlStr) {

        // The listener writes nextLink on this syncer, so paging state survives the listener being
        // replaced.
        parseListener = new ContactParseListener(this);
        final ContactFeedParser parser = new ContactFeedParser(parseListener);
        parser.parse(xmlStr);
    }

    @Override
    public void prepareSync() {

    }

    /**
     * Receives parser callbacks; only writeAttribute and endDocument act, and both use the outer
     * syncer's store and nextLink.
     */
    private class ContactParseListener implements XmlWriter {
        private ContactSyncer owner;

        public ContactParseListener(ContactSyncer mResponseHandler) {
            owner = mResponseHandler;
        }

        @Override
        public void startTag(String localName) {

        }

        @Override
        public void writeAttribute(String attrName, Object attrVal) {
            // Every link attribute overwrites nextLink. doSync clears it once it has used
            // it, so paging also stops at a page with no link.
            if (attrName.equals("link")) {
                nextLink = (String) attrVal;
            }

            // Entries from the full and the delta feeds are both contact records; communications,
            // opportunities and notes always go to the temporary tables.
            if (attrName.equals("mpersonalldetails") || attrName.equals("mpersonalldetailsdelta")) {
                routeContact("TBL_CONTACT", attrVal);
            }
            else if (attrName.equals("communication")) {
                owner.storeTempData("TBL_CONTACT_TIME_LINE_COMMUNICATION", attrVal);
            }
            else if (attrName.equals("opportunity")) {
                owner.storeTempData("TBL_CONTACT_OPPORTUNITIES", attrVal);
            }
            else if (attrName.equals("note")) {
                owner.storeTempData("TBL_CONTACT_NOTES", attrVal);
            }

        }

        @Override
        public void beginDocument() {
            Logger.log("ContactSyncState", "contact parsingStartDocument()");
        }

        @Override
        public void endDocument() {
            Logger.log("ContactSyncState", "contact parsingEndDocument()");
            // commit writes the contacts entry synchronously, before any next page is requested.
            SharedPreferences.Editor e = store.editEntityRecords();
            e.putBoolean("contacts", true);
            e.commit();
            // fetch the next page while the feed links to one
            if (nextLink != null && nextLink.length() > 0) {
                // The next doSync runs inside this callback, so each page adds stack depth until a
                // page arrives without a link.
                doSync();
            }

        }

        /**
         * Contacts are written straight into TBL_CONTACT, with deletion and the setting filter,
         * only on a delta sync whose settings match the last ones; otherwise they go to
         * TBL_TEMP_CONTACT.
         */
        public void routeContact(String tableName, Object data) {
            SyncSettings syncSettings = store.getSyncSettings();

            String syncTypeSetting = syncSettings.getSyncType(); // fourth setting is the sync type
            Boolean isSyncSettingSame = isSyncSettingSame(syncSettings);

            if (syncTypeSetting != null && !syncTypeSetting.isEmpty() && syncTypeSetting.trim().equals
                    ("Get changes only") && isSyncSettingSame) {
                      owner.storeSyncedData("TBL_CONTACT", data);
            } else{
                owner.storeTempData("TBL_CONTACT", data);
            }
        }

    }
    /**
     * Writes one parsed record into the matching temporary table, marking each row visited 'T'.
     * The record's class must match the table name: Contact, Note, Event and Opportunity for
     * contact, communication, opportunities and notes. A mismatched or unknown pair is skipped
     * silently, and any exception is printed and swallowed, so one bad row does not stop the page.
     */
    public void storeTempData(String tableName, Object data) {

        Logger.log("ContactSyncState", "storeData() tableName: " + tableName);
        Logger.log("ContactSyncState", "storeData() data: " + data.toString());

        store.getSyncSettings();

        Contact existingContactObj = null;
        try {

            if(tableName.equals("TBL_CONTACT")) {
                if (data instanceof Contact) {
                    Contact mEntity = (Contact) data;
                    String isFav = null;
                    // The id is escaped before it goes into the literal; the lookup finds an
                    // existing row so that a favourite mark can be carried over.
                    String findContactQuery = "SELECT * FROM TBL_CONTACT WHERE contactID= '" + SqlUtils.escapeQuotes(mEntity.getId()) + "';";
                    Logger.log("ContactSyncState", "contact fetching query is :" + findContactQuery);

                    existingContactObj = (Contact) store.getCachedValue(findContactQuery);
                    if (existingContactObj != null) {
                        JSONObject existingContactData = new JSONObject(existingContactObj.getData().toString());


                        Logger.log("ContactSyncState", "record found in db with contact id : " + existingContactObj.getId());
                        // The mark carries over only when the stored JSON has an isFavourite key
                        // and getLastName of the stored contact returns "T" in any case; the
                        // incoming data is then set to "T" before insertion.
                        if (existingContactData.has("isFavourite")) {
                            Logger.log("ContactSyncState", "contact " + existingContactObj.getGroup() + "has fav");
                            isFav = existingContactObj.getLastName();
                            // keep the favourite flag of the stored contact
                            if (isFav != null && isFav.equalsIgnoreCase("T")) {
                                Logger.log("ContactSyncState", "contact " + existingContactObj.getGroup() + "is fav");
                                JSONObject mEntityData = (JSONObject) mEntity.getData();
                                FieldAccessor.set(mEntityData, "isFavourite", "T");
                            }
                        }
                        String querry = "INSERT INTO TBL_TEMP_CONTACT ( contactID , data , visited ) VALUES ( " +
                                "'" + SqlUtils.escapeQuotes(mEntity.getId()) + "' , " +
                                "'" + SqlUtils.escapeQuotes(mEntity.getData().toString()) + "', 'T' );";
                        Logger.log("ContactSyncState", "insertion query for fav contact" + querry);


                        store.executeQuery(querry);
                        Logger.log("ContactSyncState", "contact " + mEntity.getGroup() + " stored");
                    } else {
                        // Same insert as the branch above, for a contact not yet in TBL_CONTACT.
                        String querry = "INSERT INTO TBL_TEMP_CONTACT ( contactID , data , visited ) VALUES ( " +
                                "'" + SqlUtils.escapeQuotes(mEntity.getId()) + "' , " +
                                "'" + SqlUtils.escapeQuotes(mEntity.getData().toString()) + "', 'T' );";
                        store.executeQuery(querry);
                        Logger.log("ContactSyncState", "insertion query for new contact" + querry);
                        Logger.log("ContactSyncState", "record not found in db so directly stored");
                    }
                    // The date passed is the contact's mobile value, as returned by getMobile.
                    store.setLatestUpdateDate(mEntity.getMobile());
                }
            } else if(tableName.equals("TBL_CONTACT_TIME_LINE_COMMUNICATION")){
                if(data instanceof Note){
                    Note mEntity = (Note) data;

                    String querry = "INSERT INTO TBL_TEMP_CONTACT_TIME_LINE_COMMUNICATION ( date , data , visited ) VALUES ( " +
                            "'"+SqlUtils.escapeQuotes(String.valueOf(mEntity.getVisited()))+"'" + " , " +
                            "'" + SqlUtils.escapeQuotes(mEntity.getData().toString()) + "' , 'T' );";

                    store.executeQuery(querry);
                }
            } else if(tableName.equals("TBL_CONTACT_OPPORTUNITIES")){
                if(data instanceof Event){
                    Event mEntity = (Event) data;


                    String querry = "INSERT INTO TBL_TEMP_CONTACT_OPPORTUNITIES ( creationDate , data , visited ) VALUES ( " +
                            "'"+SqlUtils.escapeQuotes(String.valueOf(mEntity.getLocation()))+"'" + " , " +
                            "'" + SqlUtils.escapeQuotes(mEntity.getData().toString()) + "' , 'T' );";
                    store.executeQuery(querry);
                }
            } else if(tableName.equals("TBL_CONTACT_NOTES")){
                if(data instanceof Opportunity){
                    Opportunity mEntity = (Opportunity) data;

                    String querry = "INSERT INTO TBL_TEMP_CONTACT_NOTES ( creationDate , data , visited ) VALUES ( " +
                            "'"+SqlUtils.escapeQuotes(String.valueOf(mEntity.getMemo()))+"'" + " , " +
                            "'" + SqlUtils.escapeQuotes(mEntity.getData().toString()) + "' ," +"'T' );";

                    store.executeQuery(querry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores a contact from a delta page directly in TBL_CONTACT. A record whose getDeleted is "1"
     * is deleted; otherwise it is kept only if it fits the contact setting, and one that does not
     * fit is deleted. An empty or unrecognised setting returns without storing or deleting. Child
     * records go to the temporary tables as in storeTempData.
     */
    public void storeSyncedData(String tableName, Object data) {
        Logger.log("ContactSyncState", "storeData() tableName: " + tableName);
        Logger.log("ContactSyncState", "storeData() data: " + data.toString());

        SyncSettings syncSettings = store.getSyncSettings();
        String teamId = "";
        String userId = "";
        JSONObject userDetails = null;
        Contact existingContactObj = null;
        String userDetailsJson = store.getUserDetail("USER_DETAILS");
        // syncSettings is used before the try block, so a null here propagates out of the method
        // instead of being swallowed.
        String syncContactSetting = syncSettings.getContactSetting();

        try {
            // userId and teamId are read here for the setting filter below.
            if (userDetailsJson != null && !userDetailsJson.equals("")) {
                userDetails = new JSONObject(userDetailsJson);
                if (FieldAccessor.isValid(userDetails)) {
                    userId = userDetails.getString("userId");
                    teamId = userDetails.getString("teamId");
                }
            }
            if(tableName.equals("TBL_CONTACT")) {
                if (data instanceof Contact) {
                    Contact mEntity = (Contact) data;
                    // A record that is not a ContactImpl makes this cast throw, and the catch
                    // swallows it.
                    if (((ContactImpl) data).getDeleted().equals("1")) {
                        deleteContact(mEntity.getId());
                        return;
                    }

                    // contacts outside the chosen contact setting are removed
                    if(syncContactSetting!=null &&  !syncContactSetting.isEmpty()){
                        // Example: with userId 42, a record whose primary user id is 17 is deleted
                        // locally, while one with 42 falls through to storing.
                        if (syncContactSetting.trim().equals("My Assigned Contacts")) {
                            if (((ContactImpl) data).getPersprimaryuserid().equals(userId)) {
                                // assigned to this user, stored below
                            } else{
                                deleteContact(mEntity.getId());
                                return;
                            }
                        }
                        else if (syncContactSetting.trim().equals("My Team Contacts")) {
                            if (((ContactImpl) data).getPerschannelid().equals(teamId)) {
                                // belongs to this user's team, stored below
                            } else{
                                deleteContact(mEntity.getId());
                                return;
                            }
                        }
                        else if (syncContactSetting.trim().equals("All Contacts")) {
                            // every contact is stored
                        }
                        else {
                            return;
                        }
                    }
                    else{
                        return;
                    }
                    // Same favourite carry-over as in storeTempData, followed by an update for a
                    // known id or an insert for a new one.
                    String isFav = null;
                    String findContactQuery = "SELECT * FROM TBL_CONTACT WHERE contactID= '" + SqlUtils.escapeQuotes(mEntity.getId()) + "';";
                    Logger.log("ContactSyncState", "contact fetching query is :" + findContactQuery);

                    existingContactObj = (Contact) store.getCachedValue(findContactQuery);
                    if (existingContactObj != null) {
                        JSONObject existingContactData = new JSONObject(existingContactObj.getData().toString());


                        Logger.log("ContactSyncState", "record found in db with contact id : " + existingContactObj.getId());
                        if (existingContactData.has("isFavourite")) {
                            Logger.log("ContactSyncState", "contact " + existingContactObj.getGroup() + "has fav");
                            isFav = existingContactObj.getLastName();
                            // keep the favourite flag of the stored contact
                            if (isFav != null && isFav.equalsIgnoreCase("T")) {
                                Logger.log("ContactSyncState", "contact " + existingContactObj.getGroup() + "is fav");
                                JSONObject mEntityData = (JSONObject) mEntity.getData();
                                FieldAccessor.set(mEntityData, "isFavourite", "T");
                            }
                        }
                        // The data is escaped here because updateContact and insertContact put
                        // contactData into the SQL as given.
                        updateContact(mEntity.getId(), SqlUtils.escapeQuotes(mEntity.getData().toString()));
                    } else {
                        insertContact(mEntity.getId(), SqlUtils.escapeQuotes(mEntity.getData().toString()));
                    }
                    store.setLatestUpdateDate(mEntity.getMobile());
                }
            } else if(tableName.equals("TBL_CONTACT_TIME_LINE_COMMUNICATION")){
                if(data instanceof Note){
                    Note mEntity = (Note) data;

                    String querry = "INSERT INTO TBL_TEMP_CONTACT_TIME_LINE_COMMUNICATION ( date , data , visited ) VALUES ( " +
                            "'"+SqlUtils.escapeQuotes(String.valueOf(mEntity.getVisited()))+"'" + " , " +
                            "'" + SqlUtils.escapeQuotes(mEntity.getData().toString()) + "' , 'T' );";

                    store.executeQuery(querry);
                }
            } else if(tableName.equals("TBL_CONTACT_OPPORTUNITIES")){
                if(data instanceof Event){
                    Event mEntity = (Event) data;

                    String querry = "INSERT INTO TBL_TEMP_CONTACT_OPPORTUNITIES ( creationDate , data , visited ) VALUES ( " +
                            "'"+SqlUtils.escapeQuotes(String.valueOf(mEntity.getLocation()))+"'" + " , " +
                            "'" + SqlUtils.escapeQuotes(mEntity.getData().toString()) + "' , 'T' );";
                    store.executeQuery(querry);
                }
            } else if(tableName.equals("TBL_CONTACT_NOTES")){
                if(data instanceof Opportunity){
                    Opportunity mEntity = (Opportunity) data;

                    String querry = "INSERT INTO TBL_TEMP_CONTACT_NOTES ( creationDate , data , visited ) VALUES ( " +
                            "'"+SqlUtils.escapeQuotes(String.valueOf(mEntity.getMemo()))+"'" + " , " +
                            "'" + SqlUtils.escapeQuotes(mEntity.getData().toString()) + "' ," +"'T' );";

                    store.executeQuery(querry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes only the contact row; communication, opportunity and note rows are not touched here.
     */
    private void deleteContact(String contactId) {
        String querry;

        querry = "DELETE FROM TBL_CONTACT WHERE contactID= '" + SqlUtils.escapeQuotes(contactId) + "';";
        Logger.log("ContactSyncState", "delete contact with id: " + contactId);
        store.executeQuery(querry);
    }

    /**
     * contactData must arrive already escaped; only the id is escaped here.
     */
    private void updateContact(String contactId, String contactData) {
        String querry;

        querry = "UPDATE TBL_CONTACT SET data = " + "'" + contactData + "' WHERE contactID = '" + SqlUtils.escapeQuotes(contactId) + "'";

        Logger.log("ContactSyncState", "insertion query for fav contact" + querry);


        store.executeQuery(querry);
    }

    /**
     * Inserts with visited 'T', like the temporary rows; contactData must arrive already escaped.
     */
    private void insertContact(String contactId, String contactData) {
        String querry;

        querry = "INSERT INTO TBL_CONTACT ( contactID , data , visited ) VALUES ( " +
                "'" + SqlUtils.escapeQuotes(contactId) + "' , " +
                "'" + contactData + "', 'T' );";

        store.executeQuery(querry);

        Logger.log("ContactSyncState", "insertion query for new contact" + querry);
        Logger.log("ContactSyncState", "record not found in db so directly stored");

    }

}
