/*
 * Robolectric tests for the opportunities list that is opened from the navigation drawer. They
 * count the list's rows, narrow them with the search box, open a row's details and fling between
 * opportunities. They also check that a search matching nothing shows a message row that a tap
 * does not follow. Each test starts from the contacts list: contactsList logs in against the
 * inherited server, which is seeded through the constructor. The Activity overload of fromDrawer
 * then opens the drawer, waits for its panel, clicks the item and returns the screen that click
 * leads to.
 */
package com.zenvonor.crm.opportunities.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvonor.crm.R;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;
import com.zenvonor.crm.contacts.view.ActivityContactsList;
import com.zenvonor.crm.contacts.view.ActivityOpportunityDetails;
import com.zenvonor.crm.contacts.view.OpportunitiesTest;
import crmstub.CrmStubServer;
import org.json.JSONObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityOpporyunityListTest extends StandInTest {

	public ActivityOpporyunityListTest() {
		// The seed decides every row count and text asserted below, so changing
		// OpportunitiesTest.SEED means updating these numbers.
		super(OpportunitiesTest.SEED);
	}

	@Test
	public void theDrawerListsEveryOpportunityTheSearchMatchesTheDescriptionAndATapOpensIt() throws Exception {
		Activity list = fromDrawer(server, R.id.drawerItemOpportunities);
		ListView opportunities = (ListView) list.findViewById(R.id.listViewContacts);
		List<String> rows = TestSupport.rows(opportunities);
		// Row 0 is a heading (in the no-match case below it reads "Opportunities"), so four rows
		// are the heading plus three opportunities, in the order Laptops, Printers, Desks.
		assertEquals(4, rows.size());
		assertTrue(rows.get(1).contains("Description Laptops "));
		assertTrue(rows.get(2).contains("Description Printers "));
		assertTrue(rows.get(3).contains("Description Desks "));

		((EditText) list.findViewById(R.id.editTextSearch)).setText("DESK");
		// The search text is upper case yet still matches the Desks description, so filtering
		// ignores case. Two rows remain: the heading and the Desks row.
		assertEquals(2, TestSupport.rows(opportunities).size());
		// Position 1 is the first row under the heading, which after filtering is the Desks
		// opportunity.
		opportunities.performItemClick(null, 1, 0);
		Activity details = OpportunitiesTest.open(list);
		assertTrue(details instanceof ActivityOpportunityDetails);
		String shown = OpportunitiesTest.shown(details);
		// The shown text is passed as the assertion message, so a failure prints what the details
		// screen actually displayed.
		assertTrue(shown, shown.startsWith("Desks"));
		assertTrue(shown, shown.contains("For Email ben@x.io"));
	}

	@Test
	public void aFlingToAnotherContactsOpportunityShowsThatContact() throws Exception {
		Activity list = fromDrawer(server, R.id.drawerItemOpportunities);
		((ListView) list.findViewById(R.id.listViewContacts)).performItemClick(null, 1, 0);
		// Position 1 in the unfiltered list is the Laptops row, the first opportunity.
		Activity details = OpportunitiesTest.open(list);
		assertTrue(OpportunitiesTest.shown(details).contains("For Email ann@x.io"));
		// Two identical flings from the first opportunity land on the third, Desks, whose details
		// name a different contact email than the first. This shows that flinging crosses into
		// another contact's opportunities.
		OpportunitiesTest.fling(details, 400, 100);
		OpportunitiesTest.fling(details, 400, 100);
		String shown = OpportunitiesTest.shown(details);
		assertTrue(shown, shown.startsWith("Desks"));
		assertTrue(shown, shown.contains("For Email ben@x.io"));
	}

	@Test
	public void aSearchThatMatchesNothingShowsTheMessageRowWhichATapLeavesAlone() throws Exception {
		// An opportunity with no description is added before the list is built. The unfiltered
		// list therefore has five rows, and the search below also runs over a record without a
		// description.
		server.table("opportunities").add(new JSONObject("{'id':403,'status':'Won','personId':101,'assignedUserId':1,'teamId':1}"));
		Activity list = fromDrawer(server, R.id.drawerItemOpportunities);
		ListView opportunities = (ListView) list.findViewById(R.id.listViewContacts);
		assertEquals(5, TestSupport.rows(opportunities).size());

		((EditText) list.findViewById(R.id.editTextSearch)).setText("chairs");
		// With nothing matching, the list holds only the heading and a "No Opportunities" message
		// row.
		assertEquals(Arrays.asList("Opportunities", "No Opportunities"), TestSupport.rows(opportunities));
		// The main looper is run for a second so that pending UI work settles before the touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A real down/up touch 5 pixels inside row 1 is sent instead of performItemClick. This
		// leaves it to the list's own click handling whether the message row reacts.
		float y = opportunities.getChildAt(1).getTop() + 5;
		opportunities.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Same coordinates as the down event, with event time 10 ms later, so the pair forms a tap
		// rather than a move.
		opportunities.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// No started activity means the tap on the message row opened nothing.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** Logs in and opens the drawer item from the contacts list. */
	public static Activity fromDrawer(CrmStubServer server, int item) throws Exception {
		return fromDrawer(contactsList(server), item);
	}

	public static Activity contactsList(CrmStubServer server) throws Exception {
		// TestSupport.login returns the Intent that login produces, and the contacts list is built
		// from it with the full lifecycle through setup().
		Activity contacts = Robolectric.buildActivity(ActivityContactsList.class, TestSupport.login(server, false, "admin", "secret")).setup().get();
		// Robolectric's getNextStartedActivity removes the intent it returns. Draining the one
		// started during setup means the later lookup after the drawer click sees only that
		// click's activity.
		shadowOf(contacts).getNextStartedActivity();
		return contacts;
	}

	public static Activity fromDrawer(Activity screen, int item) throws Exception {
		screen.findViewById(R.id.imageButtonDrawer).performClick();
		// The drawer item is clicked only after the drawer panel reports VISIBLE.
		TestSupport.waitFor(() -> screen.findViewById(R.id.drawerPanel).getVisibility() == View.VISIBLE);
		screen.findViewById(item).performClick();
		// Returns whatever screen the drawer item's click started, not necessarily an
		// opportunities screen; the item id chooses it.
		return OpportunitiesTest.open(screen);
	}
}
