/*
 * Tests the contact summary and the screens it opens: its detail rows, fling navigation between
 * contacts, the history with its search filter, the address map link and the custom fields. It
 * also holds helpers the other contact tests call. openSummary taps a list row and builds the
 * summary from the intent that starts. row finds a detail row by its title through a depth-first
 * walk of the view tree, and texts flattens a view tree into the one space-joined string the
 * assertions compare.
 */
package com.zenvonor.crm.contacts.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonor.crm.R;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactSummaryTest extends StandInTest {

	public ContactSummaryTest() {
		super(ContactsListTest.SEED);
	}

	@Test
	public void tappingAContactShowsItsDetailsAndAFlingMovesAlongTheList() throws Exception {
		Activity summary = openSummary(ContactsListTest.openList(server), "Ann Lee");
		assertEquals("Ann Lee", name(summary));
		assertEquals("Email ann@x.io", texts(row(summary, "Email")));
		assertEquals("Mobile 07700100100", texts(row(summary, "Mobile")));
		assertEquals("Office 441135500100", texts(row(summary, "Office")));
		// Opening the summary records one history row that is linked to the contact's id.
		assertEquals(Arrays.asList("100"), TestSupport.query("SELECT linkedEntityId FROM TBL_HISTORY WHERE linkedEntity = 'Contact'"));

		// The summary moves along the ids the list passes, in the table's order (Ann, Ben).
		ContactsListTest.fling(summary.getWindow().getDecorView(), 300, 20);
		assertEquals("Ben Kay", name(summary));
		// The rows act on the contact shown: the text goes to Ben's mobile.
		row(summary, "Mobile").performClick();
		// Item 1 starts the text message screen, whose intent carries the shown contact's number
		// in PHONE_NUMBER.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("07700200200", shadowOf(summary).getNextStartedActivity().getStringExtra("PHONE_NUMBER"));
		// The reverse fling, from x 20 to x 300, returns to the previous contact.
		ContactsListTest.fling(summary.getWindow().getDecorView(), 20, 300);
		assertEquals("Ann Lee", name(summary));
	}

	@Test
	public void theHistoryListsTheContactsCommunicationsAndOpportunitiesAndItsSearchFilters() throws Exception {
		Activity summary = openSummary(ContactsListTest.openList(server), "Ann Lee");
		summary.findViewById(R.id.buttonContactHistory).performClick();
		Activity timeline = Robolectric.buildActivity(ActivityTimeLine.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		ListView items = (ListView) timeline.findViewById(R.id.listViewContacts);
		// The person's header comes first, then the opportunity and the communication of person
		// 100.
		assertEquals(Arrays.asList("Ann Lee CEO Acme", "Opportunity Laptops", "Communication Intro"), kindAndTitle(items));
		// The search reads the status of an opportunity and the action of a communication.
		EditText search = (EditText) timeline.findViewById(R.id.editTextSearch);
		// "meet" matches only the communication, through its Meeting action.
		search.setText("meet");
		assertEquals(Arrays.asList("Ann Lee CEO Acme", "Communication Intro"), kindAndTitle(items));
		// "progress" matches only the opportunity, through its In Progress status.
		search.setText("progress");
		assertEquals(Arrays.asList("Ann Lee CEO Acme", "Opportunity Laptops"), kindAndTitle(items));
	}

	@Test
	public void theFirstSummaryScreenShowsEachValueUnderItsTitleAndItsHistoryButtonOpensTheHistory() throws Exception {
		// Built without an intent, no contact is passed. The values asserted are the ones this
		// screen shows by default, and its history shows the no_timeline text.
		Activity summary = Robolectric.buildActivity(ActivityContactSummary.class).setup().get();
		assertEquals("Mobile 1234567890", texts(summary.findViewById(R.id.lMobile)));
		assertEquals("Office 12345678", texts(summary.findViewById(R.id.lOffice)));
		summary.findViewById(R.id.buttonContactHistory).performClick();
		Activity timeline = Robolectric.buildActivity(ActivityTimeLine.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		assertEquals(timeline.getString(R.string.no_timeline), ((TextView) timeline.findViewById(R.id.textViewNoContacts)).getText().toString());
	}

	@Test
	public void theAddressOpensTheMapViewOfTheContactsAddress() throws Exception {
		Activity summary = openSummary(ContactsListTest.openList(server), "Ann Lee");
		row(summary, "Address").performClick();
		Activity view = Robolectric.buildActivity(ActivityViewAddress.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		Intent map = shadowOf(view).getNextStartedActivity();
		// The address fields are joined with ", ", URL-encoded, and appended to a Google Maps
		// place URL.
		assertEquals(Arrays.asList(Intent.ACTION_VIEW, "https://www.google.com/maps/place/1%20High%20St%2C%20Leeds%2C%20LS1%2C%20UK"),
				Arrays.asList(map.getAction(), map.getDataString()));
	}

	@Test
	public void theCustomFieldsButtonShowsThePersonsFieldsFromTheServer() throws Exception {
		Activity summary = openSummary(ContactsListTest.openList(server), "Ann Lee");
		summary.findViewById(R.id.buttonCustomFields).performClick();
		// The fields are fetched from the server before the next screen is started, so the test
		// polls with peek, which leaves the intent queued.
		TestSupport.waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
		Activity fields = Robolectric.buildActivity(ActivityCustomFields.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		assertEquals("Ann Lee CEO Acme Extra Information Twitter @ann", texts(fields.findViewById(R.id.layoutScrollViewcustomerDetails)).trim());
	}

	/** Each row's first text and, for an item, its subject or description. */
	private static List<String> kindAndTitle(ListView items) {
		List<String> rows = new ArrayList<String>();
		for (String row : TestSupport.rows(items)) {
			// An opportunity row is cut down to the first word after Description, and a
			// communication row to the first word after Subject. For example, a row holding
			// "Description Laptops Forecast ..." becomes "Opportunity Laptops". Other rows pass
			// through unchanged.
			rows.add(row.startsWith("Opportunity") ? row.replaceAll(".*Description (\\S+).*", "Opportunity $1")
					: row.startsWith("Communication") ? row.replaceAll(".*Subject (\\S+).*", "Communication $1") : row);
		}
		return rows;
	}

	/** Taps the contact of that name on the contacts list and opens the summary it starts. */
	static Activity openSummary(Activity list, String contact) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.listViewContacts);
		// The name must equal a row's whole joined text for indexOf to find it.
		int position = TestSupport.rows(rows).indexOf(contact);
		// performItemClick needs the row view, so one is built from the adapter for that position;
		// the id argument is 0.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
		// The summary is built from the intent the list started, which also consumes that intent.
		return Robolectric.buildActivity(ActivityContactSummaryNew.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	static String name(Activity summary) {
		return ((TextView) summary.findViewById(R.id.textViewContactName)).getText().toString();
	}

	/** The detail row of the screen whose title is the label. */
	static View row(Activity screen, String label) {
		return find(screen.getWindow().getDecorView(), label);
	}

	private static View find(View view, String label) {
		// The walk is depth-first. It returns the parent of the first child whose id is
		// textViewDetailTitle and whose text equals the label, so the result is the whole row with
		// its value. A view that is not a group, or a tree without a match, yields null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			if (child.getId() == R.id.textViewDetailTitle && ((TextView) child).getText().toString().equals(label)) {
				return view;
			}
			View found = find(child, label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts the view shows, joined by spaces. */
	static String texts(View view) {
		// A TextView ends the recursion with its own text, so any group subclass is walked child
		// by child.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			// Empty texts add no separator: children "Mobile", "" and "123" give "Mobile 123".
			texts += texts.isEmpty() || text.isEmpty() ? text : " " + text;
		}
		return texts;
	}
}
