/*
 * Mutable set of string sync choices: contact and opportunity settings, calendar range and sync
 * type. PreferenceStore saves and compares it.
 */
package app.sync.contract;

public interface SyncSettings {
   String getContactSetting();

   void setContactSetting(String value);

   String getOpportunitySetting();

   void setCalendarRange(String value);

   String getCalendarRange();

   void setOpportunitySetting(String value);

   String getSyncType();

   void setSyncType(String value);
}
