/*
 * Robolectric tests that start from a seeded server with two contacts, three opportunities and one
 * note, log in as admin and walk through the screens reached from a contact: the contact's
 * opportunity list, the opportunity details, its notes, its custom fields and the contact's
 * history. Each screen is built from the intent its predecessor recorded, so the helpers chain in
 * navigation order. summary() logs in and taps a contact, and contactsOpportunities() and
 * details() go one screen further each. controller() and open() build whatever the given activity
 * started last. shown() flattens a screen's visible text for assertions, and fling() sends a
 * horizontal drag.
 */
package com.zenvonor.crm.contacts.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.config.AppSettings;
import com.zenvonor.crm.R;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpportunitiesTest extends StandInTest {

	/** Ann holds two opportunities, Ben one. */
	public static final String SEED = "'persons':[{'id':100,'firstName':'Ann','lastName':'Lee','email':'ann@x.io','mobile':'0770','primaryUserId':1,'teamId':1},"
			+ "{'id':101,'firstName':'Ben','lastName':'Kay','email':'ben@x.io','primaryUserId':1,'teamId':1}],"
			+ "'opportunities':[{'id':400,'description':'Laptops','status':'In Progress','stage':'Lead','certainty':'50','forecast':'1000','totalQuotes':'2000','totalOrders':'300','product':'PCs','personId':100,'assignedUserId':1,'teamId':1},"
			+ "{'id':401,'description':'Printers','status':'Won','stage':'Closed','personId':100,'assignedUserId':1,'teamId':1},"
			+ "{'id':402,'description':'Desks','personId':101,'assignedUserId':1,'teamId':1}],"
			+ "'notes':[{'id':500,'foreignTableId':10,'foreignId':400,'text':'Sent offer'}],"
			+ TestSupport.LOGIN_SEED;

	/**
	 * SEED is public so that ActivityFavouritesTest can start from the same data.
	 */
	public OpportunitiesTest() {
		super(SEED);
	}

	@Test
	public void theContactsOpportunitiesAreListedAndSearchedByDescription() throws Exception {
		Activity summary = summary("Ann Lee");
		summary.findViewById(R.id.buttonContactOpportunities).performClick();
		ActivityController<?> listController = controller(summary);
		Activity list = listController.get();
		ListView opportunities = (ListView) list.findViewById(R.id.listViewContacts);
		List<String> rows = TestSupport.rows(opportunities);
		// Three rows are a header row with the contact's name and the contact's two opportunities;
		// the third opportunity belongs to the other contact and is absent.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0).startsWith("Ann Lee"));
		assertTrue(rows.get(1), rows.get(1).endsWith("Description Laptops Forecast 1000 Certainty 50% Stage Lead Status In Progress"));
		// Opportunity 401 has no forecast or certainty, so those labels are followed by empty
		// values, which leaves doubled spaces and no percent sign after Certainty.
		assertTrue(rows.get(2), rows.get(2).endsWith("Description Printers Forecast  Certainty  Stage Closed Status Won"));

		((EditText) list.findViewById(R.id.editTextSearch)).setText("PRINT");
		// The upper-case "PRINT" still matches "Printers", so the filter ignores case; the header
		// row stays, which gives two rows.
		rows = TestSupport.rows(opportunities);
		assertEquals(2, rows.size());
		assertTrue(rows.get(1).contains("Description Printers "));
		// Position 1 is the first row below the header.
		opportunities.performItemClick(null, 1, 0);
		assertTrue(shown(open(list)).startsWith("Printers"));
		// Back on the list, a tap on the first row opens that row.
		listController.pause().resume();
		((ListView) list.findViewById(R.id.listViewContacts)).performItemClick(null, 1, 0);
		// After the resume, position 1 opens Laptops rather than the Printers row that the
		// filtered list held there.
		assertTrue(shown(open(list)).startsWith("Laptops"));
	}

	@Test
	public void theDetailsShowTheOpportunityAndItsContactAFlingMovesOnAndTheStarMarksIt() throws Exception {
		Activity summary = summary("Ann Lee");
		summary.findViewById(R.id.buttonContactOpportunities).performClick();
		// Shown a second time, as after coming back from a details screen.
		Activity list = controller(summary).pause().resume().get();
		ListView opportunities = (ListView) list.findViewById(R.id.listViewContacts);
		// Position 1 again maps to the first opportunity, even on a list that was paused and
		// resumed before any tap.
		opportunities.performItemClick(null, 1, 0);
		Activity details = open(list);
		String shown = shown(details);
		assertTrue(shown, shown.startsWith("Laptops"));
		assertTrue(shown, shown.contains("For Email ann@x.io Mobile 0770"));
		assertTrue(shown, shown.contains("Certainty 50% Reference Description Laptops"));
		// The assigned user and the team come from the login seed, not from SEED.
		assertTrue(shown, shown.contains("Status Assigned To admin Team Sales Stage Lead Priority Status In Progress Forecast 1000"));
		assertTrue(shown, shown.endsWith("Opportunity Total Total Quote Value 2000 Total Order Value 300"));

		// The star writes isFavourite into the opportunity's row in TBL_OPPORTUNITY, which
		// favourites() reads back.
		details.findViewById(R.id.imageViewFav).performClick();
		assertEquals(Arrays.asList("400"), favourites());

		// A drag from x 400 to 100 moves to the contact's next opportunity.
		fling(details, 400, 100);
		assertTrue(shown(details).startsWith("Printers"));
		// A second leftward fling leaves Printers shown, because it is the last of the contact's
		// two opportunities.
		fling(details, 400, 100);
		assertTrue(shown(details).startsWith("Printers"));
		// A rightward drag goes back one opportunity.
		fling(details, 100, 400);
		assertTrue(shown(details).startsWith("Laptops"));

		// Shown again as a favourite, the star unmarks it.
		details.findViewById(R.id.imageViewFav).performClick();
		assertEquals(Arrays.asList(), favourites());
	}

	@Test
	public void theNotesListShowsTheNotesAndANewNoteIsUploadedAndListed() throws Exception {
		Activity details = details("Ann Lee");
		details.findViewById(R.id.buttonContactNotes).performClick();
		ActivityController<?> notesController = controller(details);
		Activity notes = notesController.get();
		// The notes screen reuses the listViewCalender id for its list.
		ListView noteRows = (ListView) notes.findViewById(R.id.listViewCalender);
		// Two rows are a header and seed note 500, which is linked to opportunity 400.
		assertEquals(2, TestSupport.rows(noteRows).size());
		assertTrue(TestSupport.rows(noteRows).get(1).startsWith("Note Sent offer"));

		notes.findViewById(R.id.imageButtonAdd).performClick();
		ActivityController<?> addController = controller(notes);
		Activity add = addController.get();
		((EditText) add.findViewById(R.id.editTextlogCallNotes)).setText("Call back on Friday");
		// The activity goes through a full stop and restart without being recreated, and the typed
		// text must survive it.
		addController.pause().stop().restart().start().resume();
		assertEquals("Call back on Friday", ((EditText) add.findViewById(R.id.editTextlogCallNotes)).getText().toString());
		add.findViewById(R.id.buttonSendEmail).performClick();
		// The note is sent in the background, so the test polls until the screen finishes.
		TestSupport.waitFor(() -> add.isFinishing());
		addController.pause().stop().destroy();

		// The newest row in the server's notes table is the one just uploaded; it must carry the
		// opportunity's id and the same table id as the seeded note.
		JSONObject uploaded = server.table("notes").get(server.table("notes").size() - 1);
		assertEquals(400, uploaded.getInt("foreignId"));
		assertEquals(10, uploaded.getInt("foreignTableId"));
		assertEquals("Call back on Friday", uploaded.getString("text"));
		// Pausing and resuming reloads the notes list, so it grows from two rows to three.
		notesController.pause().resume();
		List<String> rows = TestSupport.rows(noteRows);
		assertEquals(3, rows.size());
		assertTrue(rows.toString(), rows.toString().contains("Note Call back on Friday"));
		// The sent note is no draft for the next one.
		notes.findViewById(R.id.imageButtonAdd).performClick();
		ActivityController<?> draftController = controller(notes);
		EditText draft = (EditText) draftController.get().findViewById(R.id.editTextlogCallNotes);
		assertEquals("", draft.getText().toString());
		// Nor is a note backed out of a draft for another opportunity's note.
		draft.setText("Ask for a discount");
		// Backing out discards the typed draft.
		draftController.get().onBackPressed();
		draftController.pause().stop().destroy();
		// The details screen is still alive underneath, so a leftward fling switches it to
		// Printers before its notes are opened.
		fling(details, 400, 100);
		details.findViewById(R.id.buttonContactNotes).performClick();
		Activity printersNotes = open(details);
		printersNotes.findViewById(R.id.imageButtonAdd).performClick();
		// The add screen for the second opportunity starts with an empty field.
		assertEquals("", ((EditText) open(printersNotes).findViewById(R.id.editTextlogCallNotes)).getText().toString());
	}

	@Test
	public void inFrenchAnOpportunityWithoutForecastIsListedShownAndInTheHistoryWhoseSearchPassesItsMissingStatus() throws Exception {
		Activity summary = summary("Ben Kay");
		// The previous default locale is saved and restored in the finally block, so later tests
		// do not run in French; the summary itself is built before the switch.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			summary.findViewById(R.id.buttonContactOpportunities).performClick();
			Activity list = open(summary);
			ListView opportunities = (ListView) list.findViewById(R.id.listViewContacts);
			// The other contact's only opportunity, Desks, has no forecast, certainty, status or
			// stage, yet it is still listed in the French locale.
			assertTrue(TestSupport.rows(opportunities).get(1).contains("Description Desks"));
			opportunities.performItemClick(null, 1, 0);
			assertTrue(shown(open(list)).startsWith("Desks"));

			summary.findViewById(R.id.buttonContactHistory).performClick();
			Activity timeline = open(summary);
			ListView items = (ListView) timeline.findViewById(R.id.listViewContacts);
			// The history screen lists the same opportunity among its items.
			assertTrue(TestSupport.rows(items).get(1).contains("Description Desks"));
			((EditText) timeline.findViewById(R.id.editTextSearch)).setText("won");
			// Desks has no status, so searching for "won" must skip it without failing, leaving
			// one row.
			assertEquals(1, TestSupport.rows(items).size());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theSearchPassesAnOpportunityWithoutDescriptionAndAContactWithoutOpportunitiesKeepsOneHeader() throws Exception {
		// Adds opportunity 403 with no description for the first contact.
		server.table("opportunities").add(new JSONObject("{'id':403,'personId':100,'assignedUserId':1,'teamId':1}"));
		// Index 2 is opportunity 402, so the second contact is left with none.
		server.table("opportunities").remove(2);
		Activity contacts = ContactsListTest.openList(server);
		Activity ann = ContactSummaryTest.openSummary(contacts, "Ann Lee");
		ann.findViewById(R.id.buttonContactOpportunities).performClick();
		Activity list = open(ann);
		ListView opportunities = (ListView) list.findViewById(R.id.listViewContacts);
		// Four rows are the header plus opportunities 400, 401 and 403.
		assertEquals(4, TestSupport.rows(opportunities).size());
		((EditText) list.findViewById(R.id.editTextSearch)).setText("PRINT");
		// The search passes over 403 without a description and keeps the header and Printers.
		assertEquals(2, TestSupport.rows(opportunities).size());

		Activity ben = ContactSummaryTest.openSummary(contacts, "Ben Kay");
		ben.findViewById(R.id.buttonContactOpportunities).performClick();
		ActivityController<?> benList = controller(ben);
		String shown = shown(benList.get());
		assertTrue(shown, shown.startsWith("Ben Kay"));
		benList.pause().resume();
		// A contact without opportunities shows only its header, and a pause and resume must not
		// add a second one.
		assertEquals(shown, shown(benList.get()));
	}

	@Test
	public void detailsOpenedWithoutTheIdListTakeAFling() throws Exception {
		Activity list = contactsOpportunities("Ann Lee");
		((ListView) list.findViewById(R.id.listViewContacts)).performItemClick(null, 1, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		// Without the id list extra, the details screen has nothing to move through, so a fling
		// must leave Laptops shown rather than fail.
		next.removeExtra(AppSettings.oppIdListKey);
		Activity details = Robolectric.buildActivity(ActivityOpportunityDetails.class, next).setup().get();
		fling(details, 400, 100);
		assertTrue(shown(details).startsWith("Laptops"));
	}

	@Test
	public void theCustomFieldsButtonShowsTheOpportunitysFieldsFromTheServer() throws Exception {
		Activity details = details("Ann Lee");
		// The server's copy changes after the details screen has already loaded, so a shown
		// "Tablets" proves the fields are fetched from the server.
		server.table("opportunities").get(0).put("product", "Tablets");
		details.findViewById(R.id.buttonCustomFields).performClick();
		// The button starts its screen only after a background fetch; peek leaves the intent
		// queued for open().
		TestSupport.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		Activity fields = open(details);
		assertTrue(fields instanceof ActivityCustomFields);
		// The shown text is the opportunity's description twice, then the extra-field section with
		// the server's current product.
		assertEquals("Laptops Laptops Extra Information Product Tablets", shown(fields));
	}

	/** Logs in, taps the contact in the contacts list and the opportunities button of its summary. */
	private Activity contactsOpportunities(String contact) throws Exception {
		Activity summary = summary(contact);
		summary.findViewById(R.id.buttonContactOpportunities).performClick();
		return open(summary);
	}

	/** The details of the contact's first opportunity, opened from the contact's list. */
	private Activity details(String contact) throws Exception {
		Activity list = contactsOpportunities(contact);
		((ListView) list.findViewById(R.id.listViewContacts)).performItemClick(null, 1, 0);
		return open(list);
	}

	private Activity summary(String contact) throws Exception {
		// Logs in online as admin and builds the contacts list from the intent the login returns.
		Activity contacts = Robolectric.buildActivity(ActivityContactsList.class, TestSupport.login(server, false, "admin", "secret")).setup().get();
		// Discards the screen the contacts list starts first, such as the first-login overlay that
		// ActivityLoginTest checks. Without this, open(contacts) would build that screen instead
		// of the summary.
		shadowOf(contacts).getNextStartedActivity();
		ListView list = (ListView) contacts.findViewById(R.id.listViewContacts);
		// The adapter is set in the background after the download, so the test polls for it.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		int row = TestSupport.rows(list).indexOf(contact);
		// This tap passes a real row view built by the adapter, where the other taps in these
		// tests pass null.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		return open(contacts);
	}

	private static List<String> favourites() {
		// The LIKE pattern matches the JSON text stored in each row's data column and returns the
		// opportunity ids marked with "T".
		return TestSupport.query("SELECT oppoID FROM TBL_OPPORTUNITY WHERE data LIKE '%\"isFavourite\":\"T\"%'");
	}

	/** A quick horizontal drag across the screen. */
	public static void fling(Activity activity, float fromX, float toX) {
		// The three events share one down time, are 10 ms apart and keep y at 300; the move event
		// sits halfway, so a drag from 400 to 100 passes through 250.
		long start = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/** The texts of the screen's shown views, in order, joined by spaces. */
	public static String shown(Activity activity) {
		// Runs of spaces collapse to one, so empty values do not produce the doubled spaces that
		// the list rows keep.
		return TestSupport.texts(activity.findViewById(R.id.drawerFrameLayout)).trim().replaceAll(" +", " ");
	}


	/** The controller of the screen the activity started last, built and resumed. */
	private static ActivityController<?> controller(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// opened only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The class name is read from the intent, so the raw Class cast is needed to pass it on.
		// setup() runs create, start and resume.
		return Robolectric.buildActivity((Class) Class.forName(next.getComponent().getClassName()), next).setup();
	}

	/** Builds the screen the activity started last. */
	public static Activity open(Activity from) throws Exception {
		return (Activity) controller(from).get();
	}
}
