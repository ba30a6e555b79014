/*
 * Robolectric tests of what an online login downloads into the app's local tables, read back with
 * TestSupport.query. The seed has users in two teams, a page size of two and dates given relative
 * to now. Each contactsShown() call is a fresh online login that returns the rows of the contacts
 * list. The tests cover the first full download, later delta logins, notes queued while the server
 * is down, the orphan cleanup service, the download settings and the account authenticator.
 */
package com.zenvonor.crm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;

import app.sync.model.ContactRepository;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;
import com.zenvonor.crm.account.setting.DownloadPreferenceActivity;
import com.zenvonor.crm.account.setting.SageAccountAuthenticatorService;
import com.zenvonor.crm.contacts.view.ActivityAddNotes;
import com.zenvonor.crm.contacts.view.ActivityAddOpportunityNotes;
import com.zenvonor.crm.contacts.view.ActivityContactsList;
import com.zenvonor.crm.service.DeleteOrphanService;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends StandInTest {

	/** Two persons of admin, one of sam (admin's team, older) and one of kim; calendar pages of two. */
	static final String SEED = TestSupport.LOGIN_SEED + ",'pageSize':2,"
			+ "'users':[{'id':1,'username':'admin','password':'secret','teamId':1},{'id':2,'username':'sam','password':'pw','teamId':1},"
			+ "{'id':3,'username':'kim','password':'pw','teamId':2}],'teams':[{'id':1,'name':'Sales'},{'id':2,'name':'Support'}],"
			+ "'persons':[{'id':100,'firstName':'Ann','lastName':'Lee','primaryUserId':1,'teamId':1},"
			+ "{'id':101,'firstName':'Ben','lastName':'Kay','primaryUserId':1,'teamId':1},"
			+ "{'id':102,'firstName':'Cara','lastName':'Moe','primaryUserId':2,'teamId':1,'created':'now-40d'},"
			+ "{'id':103,'firstName':'Dev','lastName':'Noor','primaryUserId':3,'teamId':2}],"
			+ "'opportunities':[{'id':400,'description':'Laptops','personId':100,'assignedUserId':1,'teamId':1},"
			+ "{'id':401,'description':'Desks','personId':102,'assignedUserId':2,'teamId':1,'created':'now-40d'}],"
			+ "'notes':[{'id':500,'foreignTableId':13,'foreignId':100,'text':'Met at expo'},"
			+ "{'id':501,'foreignTableId':10,'foreignId':400,'text':'Sent offer'}],"
			+ "'communications':[{'id':600,'action':'Meeting','type':'Appointment','status':'Pending','subject':'Review','datetime':'now+1d@09:00','todatetime':'now+1d@10:00','personId':100,'userIds':[1]},"
			+ "{'id':601,'action':'ToDo','type':'Task','status':'Pending','subject':'Call back','datetime':'now+2d@09:00','personId':101,'userIds':[1]},"
			+ "{'id':602,'action':'Meeting','type':'Appointment','status':'Pending','subject':'Demo','datetime':'now+3d@11:00','todatetime':'now+3d@12:00','userIds':[1]}]";

	public DownloadTest() {
		super(SEED);
	}

	@Test
	public void anOnlineLoginDownloadsTheUsersDataIntoTheScreensTables() throws Exception {
		// By default only the admin's own two persons are downloaded, with Ben before Ann.
		assertEquals(Arrays.asList("Ben Kay", "Ann Lee"), contactsShown());
		// Opportunity 401 belongs to another user's contact and is not downloaded by default.
		assertEquals(Arrays.asList("400"), TestSupport.query("SELECT oppoID FROM TBL_OPPORTUNITY"));
		assertTrue(TestSupport.query("SELECT data FROM TBL_CONTACT_NOTES").get(0).contains("Met at expo"));
		assertTrue(TestSupport.query("SELECT data FROM TBL_OPPORTUNITY_NOTES").get(0).contains("Sent offer"));
		assertEquals(2, TestSupport.query("SELECT data FROM TBL_CONTACT_TIME_LINE_COMMUNICATION").size());
		assertEquals(3, TestSupport.query("SELECT data FROM TBL_CALENDAR").size());
		// The temporary tables are empty once the download completes.
		assertEquals(Arrays.asList("0"), TestSupport.query("SELECT (SELECT count(*) FROM TBL_TEMP_CONTACT) + (SELECT count(*) FROM TBL_TEMP_CALENDAR)"));
		// A finished download starts the orphan cleanup service.
		assertEquals(DeleteOrphanService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theNextLoginAsksOnlyForChangesAndKeepsTheFavouritesAndEachRowOnce() throws Exception {
		contactsShown();
		((ContactRepository) ServiceRegistry.getInstance(RuntimeEnvironment.getApplication()).getService("SER_CONTACT_FACDE")).putValue(100, "T");
		// The contact was marked as a favourite just before, and a note is queued on its
		// opportunity before the next login.
		addNote(ActivityAddOpportunityNotes.class, "Call on Friday");
		JSONObject ann = server.table("persons").get(0);
		ann.put("firstName", "Anna");
		// touch() and delete() change the server's data so that the delta request reports one
		// renamed person and one removed person.
		server.touch(ann);
		server.delete(server.table("persons").get(1));

		assertEquals(Arrays.asList("Anna Lee"), contactsShown());
		// The second login asks for the delta rather than the full data.
		assertTrue(server.requests().toString().contains("mPersonAllDetailsDelta"));
		// The favourite mark survives the renamed contact's update.
		assertTrue(TestSupport.query("SELECT data FROM TBL_CONTACT").get(0).contains("\"isFavourite\":\"T\""));
		// Anna's communication and opportunity once; Ben's communication and Cara's opportunity gone.
		assertEquals(Arrays.asList("Review", "Laptops"), TestSupport.query("SELECT data FROM TBL_CONTACT_TIME_LINE_COMMUNICATION UNION ALL "
				+ "SELECT data FROM TBL_CONTACT_OPPORTUNITIES").stream().map(d -> d.replaceAll(".*(Review|Laptops).*", "$1")).collect(Collectors.toList()));
		// Two notes are the seeded one and the note just sent, each stored once.
		assertEquals(2, TestSupport.query("SELECT data FROM TBL_OPPORTUNITY_NOTES").size());
	}

	@Test
	public void anotherUsersFirstLoginDownloadsAllOfTheirData() throws Exception {
		contactsShown();
		// Sam's first login on the same device still downloads Sam's own contact, even though the
		// admin downloaded before.
		assertEquals(Arrays.asList("Cara Moe"), contactsShown("sam", "pw"));
	}

	@Test
	public void notesKeptWhileTheServerIsDownReachItOnceAtTheNextLogin() throws Exception {
		contactsShown();
		// The port is kept so the server can restart where the app expects it.
		int port = server.port();
		server.stop();
		addNote(ActivityAddNotes.class, "Sent the brochure");
		addNote(ActivityAddOpportunityNotes.class, "Asked for a discount");
		// After the restart, two logins run, so each queued note must be sent only once.
		server.start(port);
		contactsShown();
		contactsShown();
		// Four notes on the server are the two seeded ones plus the two queued ones.
		assertEquals(4, server.table("notes").size());
		// The regular expression pulls noteDescription out of each stored JSON row.
		assertEquals(Arrays.asList("Met at expo", "Sent the brochure"), TestSupport.query("SELECT data FROM TBL_CONTACT_NOTES").stream()
				.map(d -> d.replaceAll(".*\"noteDescription\":\"([^\"]*)\".*", "$1")).collect(Collectors.toList()));
		assertEquals(2, TestSupport.query("SELECT data FROM TBL_OPPORTUNITY_NOTES").size());
	}

	@Test
	public void theOrphanCleanupRemovesWhatTheServerNoLongerHolds() throws Exception {
		// Choosing all opportunities makes the download bring 401 as well.
		setting(R.string.pref_key_opportunity, "All Opportunities");
		contactsShown();
		assertEquals(Arrays.asList("400", "401"), TestSupport.query("SELECT oppoID FROM TBL_OPPORTUNITY ORDER BY oppoID"));
		server.table("persons").remove(1);
		// Removes the second person and the first opportunity from the server only, leaving the
		// local copies for the cleanup.
		server.table("opportunities").remove(0);

		// handleIntent runs the service's work at once on the test thread.
		Robolectric.buildIntentService(DeleteOrphanService.class, new Intent()).create().handleIntent();
		assertEquals(Arrays.asList("100"), TestSupport.query("SELECT contactID FROM TBL_CONTACT"));
		assertEquals(Arrays.asList("401"), TestSupport.query("SELECT oppoID FROM TBL_OPPORTUNITY"));
	}

	@Test
	public void theContactSettingDecidesWhichContactsTheNextDownloadBrings() throws Exception {
		setting(R.string.pref_key_contact, "My Team Contacts");
		// The team setting adds the teammate's contact, and the all-contacts setting adds the
		// other team's contact as well.
		assertEquals(Arrays.asList("Ben Kay", "Ann Lee", "Cara Moe"), contactsShown());
		setting(R.string.pref_key_contact, "All Contacts");
		assertEquals(Arrays.asList("Ben Kay", "Ann Lee", "Cara Moe", "Dev Noor"), contactsShown());
	}

	@Test
	public void bindingTheAuthenticatorAddsTheAppsAccount() {
		// Binding the service is enough to add the app's account.
		Robolectric.buildService(SageAccountAuthenticatorService.class).create().bind();
		assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.zenvonor.crm.account").length);
	}

	private List<String> contactsShown() throws Exception {
		return contactsShown("admin", "secret");
	}

	/** Logs the user in online and returns the rows of the contacts list it opens. */
	private List<String> contactsShown(String user, String password) throws Exception {
		Activity list = Robolectric.buildActivity(ActivityContactsList.class, TestSupport.login(server, false, user, password)).setup().get();
		ListView contacts = (ListView) list.findViewById(R.id.listViewContacts);
		// The adapter is set in the background after the download, so the test polls for it.
		TestSupport.waitFor(() -> contacts.getAdapter() != null);
		return TestSupport.rows(contacts);
	}

	/** Sends a note on Ann's add-note screen, or on her opportunity's. */
	private static void addNote(Class<? extends Activity> screen, String text) throws Exception {
		// The intent carries both the contact id and the first stored opportunity's JSON, so the
		// same intent serves either add-note screen.
		Intent intent = new Intent().putExtra("CONTACT_ID", 100).putExtra("OPPORTUNITY_JSON", TestSupport.query("SELECT data FROM TBL_OPPORTUNITY").get(0));
		Activity add = Robolectric.buildActivity(screen, intent).setup().get();
		((EditText) add.findViewById(R.id.editTextlogCallNotes)).setText(text);
		add.findViewById(R.id.buttonSendEmail).performClick();
		// The note is sent in the background; the screen finishes once it has been handled.
		TestSupport.waitFor(add::isFinishing);
	}

	/** Chooses a value on the download settings screen. */
	private void setting(int key, String value) {
		PreferenceActivity settings = Robolectric.buildActivity(DownloadPreferenceActivity.class).setup().get();
		((ListPreference) settings.findPreference(settings.getString(key))).setValue(value);
	}
}
