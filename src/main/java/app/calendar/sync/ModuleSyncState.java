/*
 * Runs a list of child syncers in order as one sync step. doSync registers a single shared marker
 * on each child and then calls its sync, and setSyncables can swap the list between runs. The
 * index field is the loop cursor, so both prepareSync and doSync set it to 0.
 */
package app.calendar.sync;

import app.util.Logger;
import app.sync.contract.CancellationToken;
import app.sync.contract.ConfigMarker;
import app.sync.contract.Marker;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.sync.contract.SyncListener;

public class ModuleSyncState extends SyncState {
  private SyncListener[] syncables;

  private Marker listener;
  
  private int index;
  private CancellationToken task;

  public ModuleSyncState(String name, SyncListener[] contacts, PreferenceStore store, ResultFactory session, ConfigMarker observer, CancellationToken token) {
    super(name, store, session, observer);
    this.syncables = contacts;
    this.listener = new Marker() {

    };
    
    this.task = token;
  }
  
  public void setSyncables(SyncListener[] contacts) {

    this.syncables = contacts;
  }
  
  @Override
  public void prepareSync() {
    // Resets the cursor before doSync walks the children.
    index = 0;
  }
  
  @Override
  public void doSync() {

    try {

        if (this.syncables != null) {
          
          for (index = 0; index < syncables.length; index++) {
            
            // A child runs only while a token is present and not cancelled. With a null token
            // every child is skipped, and after cancellation the loop still advances without
            // syncing.
            if(this.task != null && !this.task.isCancelled())
            {
                SyncListener syncable = syncables[index];
                syncable.register(listener);
                syncable.sync();
            }
          }
        }
        
    } catch (Exception e) {
        e.printStackTrace();
        Logger.log("ModuleSyncState", "ModuleSyncState:doSync()");
        throw new RuntimeException(e.getMessage());
    }
  }
}
