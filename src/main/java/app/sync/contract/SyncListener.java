/*
 * Contract with a sync trigger and a way to register Marker objects.
 */
package app.sync.contract;

public interface SyncListener {
   void sync();

   void register(Marker m);
}
