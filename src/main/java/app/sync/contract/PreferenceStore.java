package app.sync.contract;

import android.content.SharedPreferences;

public interface PreferenceStore {
   String getLastSyncSettings();

   void executeQuery(String value);

   boolean matchesLastSyncSettings(SyncSettings settings);

   Object getCachedValue(String key);

   String getServerUrl();

   void saveSyncSettings(SyncSettings settings);

   SyncSettings getSyncSettings();

   String takeString(String key);

   String getUserKey();

   boolean hasKey(String key);

   SharedPreferences.Editor edit2();

   void removeKey(String key);
}
