/*
 * Contract for a store of sync settings, sync dates, cached values and user details.
 * editEntityRecords exposes an Android SharedPreferences editor, so entity records can be written
 * directly.
 */
package app.sync.contract;

import android.content.SharedPreferences;

public interface PreferenceStore {
   String getLastSyncSettings();

   void executeQuery(String value);

   boolean matchesLastSyncSettings(SyncSettings settings);

   Object getCachedValue(String key);

   String getLatestUpdateDate();

   void saveSyncSettings(SyncSettings settings);

   SyncSettings getSyncSettings();

   String getUserDetail(String key);

   String getLastSyncDate();

   boolean hasKey(String key);

   SharedPreferences.Editor editEntityRecords();

   void setLatestUpdateDate(String key);
}
