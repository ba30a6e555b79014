/*
 * Opens a map for an address passed in the launching intent under "ADDRESS" by handing a Google
 * Maps place URL to whichever app handles ACTION_VIEW. onCreate must read the extra before openMap
 * runs, because the URL is built from the stored field. The header, back button and drawer are
 * hidden first. Each step catches and logs its own exceptions, so a failure in the service lookup
 * does not stop the map from opening.
 */
package com.zenvonor.crm.contacts.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.sync.model.ContactRepository;

import com.crashlytics.android.Crashlytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.common.view.BaseDrawerActivity;

public class ActivityViewAddress extends BaseDrawerActivity {

	/**
	 * Holds the extra read in onCreate; it stays null until then, and also if the intent carries
	 * no "ADDRESS" extra.
	 */
	private String address = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);

			address = getIntent().getStringExtra("ADDRESS");

			initServices();
			openMap();

		}catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	private void openMap() {
		try {
			headerView.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			setDrawerEnabled(false);
			// The address is encoded, so characters such as '#' or '?' stay part of the place.
			Uri uri = Uri.parse("https://www.google.com/maps/place/" + Uri.encode(address));
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	private void initServices() {
		try {
			ContactRepository contactFacade = (ContactRepository) ServiceRegistry
					.getInstance(this).getService("SER_CONTACT_FACDE");

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
}
