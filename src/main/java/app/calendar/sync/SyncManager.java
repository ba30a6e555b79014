/*
 * Sums record counts across three module syncers and runs a calendar sync job for a named module.
 * getInstance builds one shared instance on the first call; later calls return it and ignore their
 * arguments. count builds fresh syncers on every call and asks each for its total. process
 * registers every stored marker on a new job before starting it.
 */
package app.calendar.sync;

import app.sync.contract.CancellationToken;
import app.sync.contract.ItemProcessor;
import app.sync.contract.Marker;
import app.sync.contract.ModuleNames;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncManager implements ItemProcessor {

  public static ItemProcessor instance;
  
  private SyncManager(ArrayList<Marker> listeners, ResultFactory session, PreferenceStore store){
    this.listeners = listeners;
    this.session = session;
    this.store = store;
  }
  
  private ArrayList<Marker> listeners;

  private ResultFactory session;
  private PreferenceStore store;
  
  /**
   * Synchronized so that concurrent first calls cannot build two instances. The listener list is
   * stored as the same reference, so process sees later changes made to it.
   */
  public static synchronized ItemProcessor getInstance(ArrayList<Marker> listeners, ResultFactory session, PreferenceStore store) {
    
    if(instance == null)
      instance = new SyncManager(listeners, session, store);
      
    return instance;
  }
  
  @Override
  public int count()
  {
    int total = 0;
    try
    {
        List items = new ArrayList();
        
        // The three syncers share the store, the session and the login environment string, and get
        // null for the last two arguments.
        ContactSyncer contacts = new ContactSyncer(ModuleNames.nameOf(1), "TYPE_OF_LOGIN_ENVIRONMENT_PREMISE", store, session, null, null);

        items.add(contacts);
        
        OpportunitySync opportunities = new OpportunitySync(ModuleNames.nameOf(2), "TYPE_OF_LOGIN_ENVIRONMENT_PREMISE", store, session, null, null);

        items.add(opportunities);
        
        CalendarSyncWorker calendarWorker = new CalendarSyncWorker(ModuleNames.nameOf(3), "TYPE_OF_LOGIN_ENVIRONMENT_PREMISE", store, session, null, null);

        items.add(calendarWorker);

        
        Iterator iterator = items.iterator();
        
        while(iterator.hasNext())
        {
            SyncState syncol = (SyncState)iterator.next();
            // The base SyncState returns 0 here, so the sum depends on each subclass overriding
            // getTotalCount.
            total += syncol.getTotalCount();
        }

    }catch(Exception e){
        e.printStackTrace();
        
        // A failure in any single module aborts the whole count, and only the message survives in
        // the rethrown exception.
        throw new RuntimeException(e.getMessage());
    }
        
    return total;  
  }
  
  
  @Override
  public void process(String nameOfModule, CancellationToken token)
  {
    try
    {
        CalendarSyncJob calendarSync = new CalendarSyncJob(nameOfModule, store, session, null, token);
        // A null listener list is allowed; the job then starts with no markers registered.
        if(listeners != null)
        {
          for(int i=0; i< listeners.size(); i++)
          {
              Marker alarm = listeners.get(i);
              calendarSync.register(alarm);
          }
        }
        
        calendarSync.sync();
    
    }catch(Exception e){

        e.printStackTrace();
        
        throw new RuntimeException(e.getMessage());
    }

  }

}
