/*
 * Tests the contacts list: its search, its tabs of CRM, phone and favourite contacts, the
 * favourite star, and adding a phone-book contact to the CRM as a lead or as a company with a
 * person. A PhoneBook content provider, registered under the ContactsContract authority, serves
 * the device contacts from a static row list. setUp clears that list before each test. SEED is the
 * server data that ContactSummaryTest and ContactCommunicationTest reuse, and openList, fling and
 * last are helpers shared with those tests.
 */
package com.zenvonor.crm.contacts.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonor.crm.R;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;
import crmstub.CrmStubServer;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsListTest extends StandInTest {

	/** Ann (of Acme, with a note, a call, an opportunity) and Ben, both admin's. */
	static final String SEED = "'companies':[{'id':10,'name':'Acme','primaryUserId':1,'teamId':1}],"
			+ "'persons':[{'id':100,'firstName':'Ann','lastName':'Lee','title':'CEO','companyId':10,'email':'ann@x.io',"
			+ "'mobile':'07700100100','phoneCountry':'44','phoneArea':'113','phoneNumber':'5500100','address1':'1 High St',"
			+ "'city':'Leeds','postcode':'LS1','country':'UK','pers_twitter':'@ann','primaryUserId':1,'teamId':1},"
			+ "{'id':101,'firstName':'Ben','lastName':'Kay','mobile':'07700200200','primaryUserId':1,'teamId':1}],"
			+ "'opportunities':[{'id':400,'description':'Laptops','forecast':'5000','stage':'Lead','status':'In Progress',"
			+ "'personId':100,'assignedUserId':1,'teamId':1}],"
			+ "'notes':[{'id':500,'foreignTableId':13,'foreignId':100,'text':'Met at expo'}],"
			+ "'communications':[{'id':600,'action':'Meeting','type':'Appointment','status':'Complete','subject':'Intro',"
			+ "'datetime':'now-1d@09:00','todatetime':'now-1d@10:00','personId':100,'userIds':[1]}],"
			+ TestSupport.LOGIN_SEED;

	public ContactsListTest() {
		super(SEED);
	}

	@Before
	public void setUp() throws Exception {
		// The rows list is static and would carry over between tests. Registering the provider
		// under ContactsContract.AUTHORITY routes the app's contact queries to it.
		PhoneBook.rows.clear();
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void theListShowsTheContactsFiltersThemAndSwitchesTabs() throws Exception {
		// A single phone-number row for contact 7, so the phone tab lists exactly one contact.
		PhoneBook.add(7, "Zoe Phone", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0200 7", "2");
		Activity list = openList(server);
		ListView rows = (ListView) list.findViewById(R.id.listViewContacts);
		// The seed lists person 100 before person 101, but the list shows them the other way
		// round.
		assertEquals(Arrays.asList("Ben Kay", "Ann Lee"), TestSupport.rows(rows));
		EditText search = (EditText) list.findViewById(R.id.editTextSearch);
		// Lowercase search text still finds the capitalised name, so the match ignores case.
		search.setText("ann");
		assertEquals(Arrays.asList("Ann Lee"), TestSupport.rows(rows));

		// A leftward fling moves from the CRM contacts to the phone contacts, which load
		// asynchronously, hence the wait.
		fling(rows, 300, 20);
		TestSupport.waitFor(() -> TestSupport.rows(rows).equals(Arrays.asList("Zoe Phone")));
		// The stored number has a space, yet the digits typed without it still match.
		search.setText("02007");
		assertEquals(Arrays.asList("Zoe Phone"), TestSupport.rows(rows));
		search.setText("0533");
		assertEquals(Arrays.asList(), TestSupport.rows(rows));
		search.setText("");
		// With no starred contact, the favourites tab shows the no_fav text.
		list.findViewById(R.id.buttonFavContacts).performClick();
		assertEquals(list.getString(R.string.no_fav), ((TextView) list.findViewById(R.id.textViewNoContacts)).getText().toString());
		// The opposite fling returns to the phone contacts, now with the search emptied.
		fling(rows, 20, 300);
		TestSupport.waitFor(() -> rows.isShown() && TestSupport.rows(rows).equals(Arrays.asList("Zoe Phone")));
	}

	@Test
	public void theStarMarksAndUnmarksAContactAndTheFavouritesTabShowsTheMarkedOnes() throws Exception {
		Activity list = openList(server);
		ListView rows = (ListView) list.findViewById(R.id.listViewContacts);
		// Each openSummary taps the row and builds a new summary screen, and its star marks that
		// contact.
		ContactSummaryTest.openSummary(list, "Ann Lee").findViewById(R.id.imageViewFav).performClick();
		ContactSummaryTest.openSummary(list, "Ben Kay").findViewById(R.id.imageViewFav).performClick();
		list.findViewById(R.id.buttonFavContacts).performClick();
		assertEquals(Arrays.asList("Ben Kay", "Ann Lee"), TestSupport.rows(rows));
		EditText search = (EditText) list.findViewById(R.id.editTextSearch);
		// The favourites search matches a number prefix, and only one of the two mobiles starts
		// with it.
		search.setText("0770010");
		assertEquals(Arrays.asList("Ann Lee"), TestSupport.rows(rows));
		search.setText("");

		// Tapping the star of a marked contact unmarks it.
		ContactSummaryTest.openSummary(list, "Ann Lee").findViewById(R.id.imageViewFav).performClick();
		list.findViewById(R.id.buttonFavContacts).performClick();
		assertEquals(Arrays.asList("Ben Kay"), TestSupport.rows(rows));
	}

	@Test
	public void aPhoneContactIsAddedToTheCrmAsALeadOrAsCompanyAndPerson() throws Exception {
		// Five data rows for contact 7: a structured name, two phones, an e-mail, and an
		// organisation whose title sits in data4.
		PhoneBook.add(7, "Zoe Phone", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Zoe Phone", "Zoe", "Phone");
		PhoneBook.add(7, "Zoe Phone", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "07700300300", "2");
		PhoneBook.add(7, "Zoe Phone", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0200300", "3");
		PhoneBook.add(7, "Zoe Phone", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "zoe@y.io", "1");
		PhoneBook.add(7, "Zoe Phone", CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "Zed Ltd", null, null, "CTO");
		Activity list = openList(server);
		// Switches to the phone tab; its rows arrive asynchronously.
		list.findViewById(R.id.buttonPhoneContacts).performClick();
		ListView rows = (ListView) list.findViewById(R.id.listViewContacts);
		TestSupport.waitFor(() -> TestSupport.rows(rows).equals(Arrays.asList("Zoe Phone")));

		// Option 0 sends the contact as a lead, and the summary finishes once the upload is done.
		assertTrue(addToCrm(list, 0).isFinishing());
		JSONObject lead = last(server.table("leads"));
		assertEquals(Arrays.asList("Zoe", "Phone", "Zed Ltd", "zoe@y.io"), Arrays.asList(lead.getString("personfirstname"),
				lead.getString("personlastname"), lead.getString("companyname"), lead.getString("personemail")));
		// Option 1 creates a company and a person whose companyId is that company's id.
		assertTrue(addToCrm(list, 1).isFinishing());
		JSONObject company = last(server.table("companies")), person = last(server.table("persons"));
		assertEquals(Arrays.asList("Zed Ltd", "Zoe", "Phone", company.getLong("id")), Arrays.asList(company.getString("name"),
				person.getString("firstName"), person.getString("lastName"), person.getLong("companyId")));

		// With the server stopped, the add fails, the summary stays open, and the offline message
		// is shown.
		server.stop();
		assertFalse(addToCrm(list, 1).isFinishing());
		assertEquals("The Internet connection appears to be offline.", TestSupport.shownMessage());
	}

	static JSONObject last(List<JSONObject> table) {
		// An empty table throws IndexOutOfBoundsException, as List.get requires for index -1.
		return table.get(table.size() - 1);
	}

	/** Taps the phone contact, then "add to CRM" and the option at that position. */
	private static Activity addToCrm(Activity list, int option) throws Exception {
		Activity summary = ContactSummaryTest.openSummary(list, "Zoe Phone");
		summary.findViewById(99).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		// Waits for either outcome: success finishes the summary, and failure shows a message.
		TestSupport.waitFor(() -> summary.isFinishing() || TestSupport.shownMessage() != null);
		return summary;
	}

	/** Logs admin in online and opens the contacts list the login leads to, once it shows its rows. */
	static Activity openList(CrmStubServer server) throws Exception {
		Intent login = TestSupport.login(server, false, "admin", "secret");
		Activity list = Robolectric.buildActivity(ActivityContactsList.class, login).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listViewContacts);
		// The adapter is set once the contacts have loaded, which happens asynchronously after
		// login.
		TestSupport.waitFor(() -> rows.getAdapter() != null);
		// Discards the activity the list starts during setup, so callers read only the intents
		// their own taps start.
		shadowOf(list).getNextStartedActivity();
		return list;
	}

	/** A quick horizontal drag across the view, from one x to the other. */
	static void fling(View view, float fromX, float toX) {
		// All events share one down time and are 10 ms apart, so the drag spans 20 ms at a fixed y
		// of 50.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		// The middle move gives an intermediate point, for example (300 + 20) / 2 = 160 when
		// flinging from 300 to 20.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	/** The device's phone book (ContactsContract) for the tests: one row per data item of a contact. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * The columns follow the ContactsContract data table: _id, contact_id, display_name and
		 * mimetype, then data1 to data10.
		 */
		static final String[] COLUMNS = { "_id", "contact_id", "display_name", "mimetype", "data1", "data2", "data3",
				"data4", "data5", "data6", "data7", "data8", "data9", "data10" };
		static final List<Object[]> rows = new ArrayList<Object[]>();

		/** One data row of a contact; data holds data1, data2, ... in order. */
		static void add(long contactId, String name, String mimetype, String... data) {
			Object[] row = new Object[COLUMNS.length];
			// Ids start at 1 in insertion order. data is copied from column 4, so more than ten
			// values throw from System.arraycopy.
			row[0] = rows.size() + 1;
			row[1] = contactId;
			row[2] = name;
			row[3] = mimetype;
			System.arraycopy(data, 0, row, 4, data.length);
			rows.add(row);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			List<String> path = uri.getPathSegments();
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			// A query on the contacts path alone returns one row per display name, sorted by the
			// TreeMap. A later row with the same name replaces the earlier one, and _id and
			// contact_id both carry the contact id; the five rows of contact 7 give one row.
			if (path.size() == 1 && path.get(0).equals("contacts")) {
				TreeMap<String, Object[]> contacts = new TreeMap<String, Object[]>();
				for (Object[] row : rows) {
					contacts.put((String) row[2], new Object[] { row[1], row[1], row[2] });
				}
				for (Object[] contact : contacts.values()) {
					cursor.addRow(Arrays.copyOf(contact, COLUMNS.length));
				}
				return cursor;
			}
			// Otherwise the contact id is the path segment after contacts, or the first selection
			// argument when the selection mentions contact_id. A null id keeps every contact.
			String id = path.get(0).equals("contacts") ? path.get(1) : selection != null && selection.contains("contact_id") ? args[0] : null;
			// The mimetype is fixed by a phones or emails path segment, or taken from the last
			// selection argument when the selection mentions mimetype. A null mimetype keeps every
			// kind.
			String mimetype = path.contains("phones") ? CommonDataKinds.Phone.CONTENT_ITEM_TYPE
					: path.contains("emails") ? CommonDataKinds.Email.CONTENT_ITEM_TYPE
					: selection != null && selection.contains("mimetype") ? args[args.length - 1] : null;
			for (Object[] row : rows) {
				// contact_id is compared as text, because the id arrives as a URI segment or
				// selection string.
				if ((id == null || id.equals(String.valueOf(row[1]))) && (mimetype == null || mimetype.equals(row[3]))) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
