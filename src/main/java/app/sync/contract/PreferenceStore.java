package app.sync.contract;

import android.content.SharedPreferences;

public interface PreferenceStore {
   String getSessionKey();

   void setSessionKey(String value);

   boolean saveCredentials(FourStrings creds);

   Object getCachedValue(String key);

   String getServerUrl();

   void restoreCredentials(FourStrings creds);

   FourStrings getCredentials();

   String takeString(String key);

   String getUserKey();

   boolean hasKey(String key);

   SharedPreferences.Editor edit2();

   void removeKey(String key);
}
