package app.calendar.sync;

import app.sync.contract.SyncSettings;
import app.util.FieldAccessor;
import org.json.JSONObject;

/**
 * Holds the sync settings in one JSON object: first is the contact scope, second the opportunity
 * setting, third the calendar range and fourth the sync type.
 */
public class ContactSettings implements SyncSettings {
    private JSONObject settings;

    public ContactSettings() {
        initSettings();
    }

    private void initSettings() {
        settings = new JSONObject();
    }

    @Override
    public String getContactSetting() {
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

    /**
     * This setter writes the calendar-range key, which getCalendarRange reads, and
     * setOpportunitySetting writes the key getOpportunitySetting reads. Keep the pairs as they are,
     * or stored values will move to other slots.
     */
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
