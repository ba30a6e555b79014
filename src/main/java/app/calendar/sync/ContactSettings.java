/*
 * Keeps four string settings as keys of a single JSONObject, read and written through
 * FieldAccessor, so each getter and setter pair shares one key: settingContact,
 * settingOpportunity, settingCalendarRange or settingSyncType.
 */
package app.calendar.sync;

import app.sync.contract.SyncSettings;
import app.util.FieldAccessor;
import org.json.JSONObject;

/**
 * Holds the sync settings in one JSON object: the contact scope, the opportunity setting, the
 * calendar range and the sync type.
 */
public class ContactSettings implements SyncSettings {
    /**
     * Created empty by the constructor, so a getter called before its setter reads a key that has
     * never been written.
     */
    private JSONObject settings;

    public ContactSettings() {
        initSettings();
    }

    private void initSettings() {
        settings = new JSONObject();
    }

    @Override
    public String getContactSetting() {
        // The stored value is cast to String, so a value of another type under this key makes the
        // cast throw ClassCastException.
        return (String) FieldAccessor.get(settings, "settingContact");
    }

    @Override
    public void setContactSetting(String contact) {
        FieldAccessor.set(settings, "settingContact", contact);
    }

    @Override
    public String getOpportunitySetting() {
        return (String) FieldAccessor.get(settings, "settingOpportunity");
    }

    @Override
    public void setCalendarRange(String range) {
        FieldAccessor.set(settings, "settingCalendarRange", range);
    }

    @Override
    public String getCalendarRange() {
        return (String) FieldAccessor.get(settings, "settingCalendarRange");
    }

    @Override
    public void setOpportunitySetting(String opportunities) {
        FieldAccessor.set(settings, "settingOpportunity", opportunities);
    }

    @Override
    public String getSyncType() {
        return (String) FieldAccessor.get(settings, "settingSyncType");
    }

    @Override
    public void setSyncType(String syncType) {
        FieldAccessor.set(settings, "settingSyncType", syncType);
    }
}
