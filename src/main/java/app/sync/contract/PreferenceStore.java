package app.sync.contract;

import android.content.SharedPreferences;

public interface PreferenceStore {
   String getSessionKey();

   void executeQuery(String value);

   boolean saveCredentials(SyncSettings creds);

   Object getCachedValue(String key);

   String getServerUrl();

   void restoreCredentials(SyncSettings creds);

   SyncSettings getCredentials();

   String takeString(String key);

   String getUserKey();

   boolean hasKey(String key);

   SharedPreferences.Editor edit2();

   void removeKey(String key);
}
