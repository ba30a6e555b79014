/*
 * Base for module syncers that can also ask the remote service how many records a module holds.
 * fetchTotalResults reads login details and sync settings from the store and picks one of three
 * count-query URLs. It sends the query through the session and reads the total from either a JSON
 * or an XML reply. getTotalCount returns 0 unless a subclass overrides it.
 */
package app.calendar.sync;

import app.common.Response;
import app.util.Logger;
import app.login.model.CredentialsLoader;
import app.login.model.LoginCredentials;
import app.sync.contract.ConfigMarker;
import app.sync.contract.SyncSettings;
import app.sync.contract.Marker;
import app.sync.contract.ModuleNames;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.sync.contract.SyncListener;
import app.util.LoginRequestFactory;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for module syncers: sync runs prepareSync then doSync, and registered
 * markers are collected in pending.
 */
public abstract class SyncState implements SyncListener {
  /**
   * Months added to the current time to form the upper date bound in the calendar module's count
   * query; starts at 1.
   */
  protected int monthOffset;
  
  protected String name;
  protected PreferenceStore store;
  private Vector pending;
  
  protected ConfigMarker observer;

  protected ResultFactory session;
  
  public SyncState(String name, PreferenceStore store, ResultFactory session, ConfigMarker observer) {
    this.monthOffset = 1;
    this.name = name;
    this.pending = new Vector();
    this.store = store;
    this.session = session;
    this.observer = observer;
  }

  public abstract void prepareSync();
  public abstract void doSync();

  /**
   * Uses Calendar.add, so a day past the end of the target month is clamped to that month's last
   * day, and negative values go backwards. The result is local time with no zone.
   */
  protected static String formatDateOffset(final int months)
  {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    Date currDate = new Date();
    Calendar cal=Calendar.getInstance();
    cal.setTime(currDate);  
    cal.add(Calendar.MONTH, months);
    return df.format(cal.getTime());
  }
  
  protected int fetchTotalResults(final String loginEnv,  final String applyModDate,
                                  final String where, final String updatedResults,
                                  final String filterExpressionPart)
  {
    int total = 0;
    
    final String allAddrBooks = store.getUserDetail("USER_DETAILS");
    final SyncSettings credentials = store.getSyncSettings();
    String option = credentials.getSyncType();
    String _lastSyncDate = store.getLastSyncDate();
    Boolean isSuccess = store.matchesLastSyncSettings(credentials);
    boolean hasLastSyncDate = store.hasKey(name.toLowerCase());
    
    try{
      
        JSONObject userJsonData = new JSONObject(allAddrBooks);
        LoginCredentials crmLoginData = new CredentialsLoader().load(userJsonData);
        String actualUrl = crmLoginData.getDataUrl();

        //when the login environment matches the given one, the data URL is switched to the alternate path
        if (crmLoginData.getLoginEnvironment().equals(loginEnv))
          actualUrl = crmLoginData.getDataUrl().replace("sagecrm", "sagecrm2");

        // This URL survives only as the suffix of the full-count branch below; the other two
        // branches replace it entirely.
        String serviceUrl = LoginRequestFactory.buildContactsUrl(credentials.getContactSetting(), crmLoginData, updatedResults, filterExpressionPart);
        
        // The calendar module counts the logged-in user's entries up to monthOffset months ahead.
        // With the default of 1, the filter ends one month from now.
        if ( name.equals(ModuleNames.nameOf(3)))
        {
            serviceUrl = actualUrl + applyModDate + "?" 
                                 + "count=1&startindex=1"
                                 + updatedResults + crmLoginData.getUserId() + " and comm_datetime le @" + formatDateOffset(monthOffset) + "@";
        }
        else
        {
            // Changes-only needs the exact option text after trimming and a last sync date that is
            // neither empty nor the text null. It also needs matching settings and a stored key
            // named after the lowercased module name. If any of these fail, the code falls back to
            // a full count.
            if ( option != null && option.trim().equals("Get changes only") && !_lastSyncDate.isEmpty() && !_lastSyncDate.equals("null") && isSuccess && hasLastSyncDate)
                serviceUrl = actualUrl + where + "?" 
                                     + "count=1&startindex=1" 
                                     + "&where=plink_maxupdateddate ge @" + _lastSyncDate + "@";
            else
                serviceUrl = actualUrl + applyModDate + "?" 
                                     + "count=1&startindex=1"
                                     + serviceUrl;
        }
        
        crmLoginData.setDataUrl(serviceUrl);
        
        JSONObject requestParams = LoginRequestFactory.buildLoginParams(crmLoginData, loginEnv);
        
        Response result = session.create(requestParams, null);
        
        if(result.isSuccess())
        {
            // The reply format follows the login environment: a matching environment returns JSON
            // read through $totalResults, and any other returns XML scanned for the opensearch
            // total.
            if (crmLoginData.getLoginEnvironment().equals(loginEnv))
            {
                String stringContacts = (String)result.getData();
                final JSONObject contactsJson = new JSONObject(stringContacts);
                total = contactsJson.getInt("$totalResults");
            }
            else
            {
                Matcher totalResults = Pattern.compile("<opensearch:totalResults>(\\d+)<").matcher(result.getData().toString());
                // If the pattern finds nothing, group throws and the catch below turns it into a
                // RuntimeException.
                totalResults.find();
                total = Integer.parseInt(totalResults.group(1));
            }
        }
        else
        {
            throw new RuntimeException(result.getMessage());
        }

    }catch(Exception e){
        
        // Every failure, including a rejected response, leaves as a plain RuntimeException
        // carrying only the original message.
        throw new RuntimeException(e.getMessage());
    }

    return total;
  }  
  
  
  public int getTotalCount()
  {
      return 0;
  }
  
  @Override
  public void sync() {
   
    try {
        // A failure in either step is printed, logged under a fixed tag and rethrown as a
        // RuntimeException with only its message.
        prepareSync();
        doSync();
    } catch (Exception e) {
        e.printStackTrace();
        Logger.log("GenericSyncState", "GenericSyncState:sync()");
        throw new RuntimeException(e.getMessage());
    }
  }

  @Override
  public void register(Marker marker) {
    // Markers are appended in call order and duplicates are kept.
    pending.addElement(marker);
  }

}
