/*
 * Shows the download settings screen built from an XML preference resource and, when Back is
 * pressed, logs the stored choices for opportunities, contacts, calendar range and sync type
 * before sending the task to the background and finishing.
 */
package com.zenvonor.crm.account.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import app.util.Logger;
import com.zenvonor.crm.R;

public class DownloadPreferenceActivity extends PreferenceActivity {

    private static final String TAG = "DownloadPreferenceActivity";


    /**
     * Each value comes from the default shared preferences under a key held in string resources,
     * falling back to the matching default string when that key was never stored; nothing is
     * written back.
     */
    private void readSelectedData(){
        Logger.log(TAG, "readSelectedData()");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String oppo = sharedPref.getString( getResources().getString( R.string.pref_key_opportunity), getResources().getString( R.string.default_value_opportunity));
        String contacts = sharedPref.getString(getResources().getString(R.string.pref_key_contact), getResources().getString(R.string.default_value_contact));
        String calendarRange = sharedPref.getString(getResources().getString(R.string.pref_key_calendar), getResources().getString(R.string.default_value_calendar));
        String syncType = sharedPref.getString(getResources().getString(R.string.pref_key_sync_type), getResources().getString(R.string.default_value_sync_type));
        Logger.log(TAG, "readSelectedData() oppo: " + oppo
                + " contacts: " + contacts
                + " calendarRange: " + calendarRange
                + " Sync Type: " + syncType
                );
    }

	@Override
	public void onBackPressed() {
		this.readSelectedData();					// log the current selections
		super.onBackPressed();
		// After the default Back handling, the whole task is moved behind other apps rather than
		// returning to an earlier screen of this app.
		moveTaskToBack( true );
		finish();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		addPreferencesFromResource( R.xml.preference_screen_download );
	}
}
