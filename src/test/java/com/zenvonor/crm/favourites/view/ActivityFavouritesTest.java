/*
 * Robolectric tests of the favourites screen, seeded with the same data as OpportunitiesTest.
 * Favourites are marked directly through the repositories in ServiceRegistry rather than through
 * the UI. The screen is then opened from the contacts list's drawer, where a horizontal fling on
 * its list switches between the contacts tab and the opportunities tab, and a tap opens the tapped
 * item's own screen.
 */
package com.zenvonor.crm.favourites.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import app.crm.opportunity.api.OpportunityRepository;
import app.sync.model.ContactRepository;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;
import com.zenvonor.crm.contacts.view.ActivityContactSummaryNew;
import com.zenvonor.crm.contacts.view.OpportunitiesTest;
import com.zenvonor.crm.opportunities.view.ActivityOpporyunityListTest;
import org.json.JSONObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityFavouritesTest extends StandInTest {

	public ActivityFavouritesTest() {
		super(OpportunitiesTest.SEED);
	}

	@Test
	public void theTabsListTheMarkedContactsAndOpportunitiesAFlingSwitchesAndATapOpens() throws Exception {
		Activity contacts = ActivityOpporyunityListTest.contactsList(server);
		// Both repositories are looked up by the registry's string keys as written; the contact is
		// marked by a numeric id and the opportunity by a string id.
		ServiceRegistry services = ServiceRegistry.getInstance(RuntimeEnvironment.getApplication());
		((ContactRepository) services.getService("SER_CONTACT_FACDE")).putValue(101, "T");
		((OpportunityRepository) services.getService("SER_OPPORTUNITY_FACDE")).setFavourite("401", "T");
		Activity favourites = ActivityOpporyunityListTest.fromDrawer(contacts, R.id.drawerItemFavourites);
		ListView list = (ListView) favourites.findViewById(R.id.listViewContacts);
		// Only the marked contact is listed, with no header row.
		assertEquals(Arrays.asList("Ben Kay"), TestSupport.rows(list));

		// A leftward fling on the list switches to the opportunities tab.
		fling(list, 500, 100);
		assertEquals(Arrays.asList("Printers"), TestSupport.rows(list));
		// Position 0 is the first item here, because the favourites list has no header.
		list.performItemClick(null, 0, 0);
		String shown = OpportunitiesTest.shown(OpportunitiesTest.open(favourites));
		// The details of a favourite include its contact's fields.
		assertTrue(shown, shown.startsWith("Printers") && shown.contains("For Email ann@x.io"));

		// A rightward fling switches back to the contacts tab.
		fling(list, 100, 500);
		assertEquals(Arrays.asList("Ben Kay"), TestSupport.rows(list));
		list.performItemClick(null, 0, 0);
		Activity summary = OpportunitiesTest.open(favourites);
		assertTrue(summary instanceof ActivityContactSummaryNew);
		assertTrue(OpportunitiesTest.shown(summary), OpportunitiesTest.shown(summary).startsWith("Ben Kay"));
	}

	@Test
	public void theOpportunitiesSearchPassesOverAMarkedOpportunityWithoutADescription() throws Exception {
		// Opportunity 403 has a status but no description, and is then marked as a favourite
		// alongside 401.
		server.table("opportunities").add(new JSONObject("{'id':403,'status':'Won','personId':101,'assignedUserId':1,'teamId':1}"));
		Activity contacts = ActivityOpporyunityListTest.contactsList(server);
		OpportunityRepository opportunities = (OpportunityRepository) ServiceRegistry.getInstance(RuntimeEnvironment.getApplication()).getService("SER_OPPORTUNITY_FACDE");
		opportunities.setFavourite("401", "T");
		opportunities.setFavourite("403", "T");
		Activity favourites = ActivityOpporyunityListTest.fromDrawer(contacts, R.id.drawerItemFavourites);
		favourites.findViewById(R.id.buttonFavContacts).performClick();
		((EditText) favourites.findViewById(R.id.editTextSearch)).setText("print");
		// The lower-case "print" matches Printers, and the marked 403 without a description is
		// skipped without failing.
		assertEquals(Arrays.asList("Printers"), TestSupport.rows((ListView) favourites.findViewById(R.id.listViewContacts)));
	}

	/**
	 * Sends the drag to the list itself at y 50, with down, halfway move and up events 10 ms
	 * apart.
	 */
	private static void fling(ListView list, float fromX, float toX) {
		long start = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}
}
