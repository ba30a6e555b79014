package app.sync.contract;

public interface SyncListener {
   void getSessionKey();

   void register(Marker m);
}
