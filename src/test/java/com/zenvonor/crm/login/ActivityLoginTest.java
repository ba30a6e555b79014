/*
 * Login tests built on TestSupport.login(server, offline, user, password), which returns the
 * intent the login screen starts or null when it refuses. For a refusal,
 * TestSupport.shownMessage() returns the message shown. The tests check what an online login
 * stores, the refusal messages, a password with markup and a trailing space, the rule that offline
 * login needs an earlier online one, and the overlay shown once on the first login.
 */
package com.zenvonor.crm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import app.login.facade.LocalStore;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.ActivityOverlay;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;
import com.zenvonor.crm.contacts.view.ActivityContactsList;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest extends StandInTest {

	public ActivityLoginTest() {
		super(TestSupport.LOGIN_SEED);
	}

	@Test
	public void onlineLoginStoresTheUserAndItsFieldsThenOpensTheContactsList() throws Exception {
		Intent next = TestSupport.login(server, false, "admin", "secret");

		assertEquals(ActivityContactsList.class.getName(), next.getComponent().getClassName());
		// The extras tell the contacts list how the login was made.
		assertEquals("ONLINE LOGIN", next.getStringExtra("LOGIN_TYPE"));
		assertEquals("TYPE_OF_LOGIN_ENVIRONMENT_PREMISE", next.getStringExtra("LOGIN_ENVIRONMENT"));
		LocalStore store = (LocalStore) ServiceRegistry.getInstance(RuntimeEnvironment.getApplication()).getService("SER_LOGIN_PERSISTANCE");
		// USER_DETAILS holds the user as a JSON string, and its service URLs must point at the
		// local test server's port.
		JSONObject user = new JSONObject((String) store.readValue("USER_DETAILS").getData());
		String local = "http://127.0.0.1:" + server.port() + "/";
		assertTrue(user.getString("sDataUrl").startsWith(local + "sdata/crmj/"));
		assertTrue(user.getString("wsUrlConnection").startsWith(local + "crm/"));
		// The field-label maps for contacts and opportunities are downloaded and stored at login.
		assertEquals("Twitter", store.readMap("CONTACT").get("pers_twitter"));
		assertEquals("Product", store.readMap("OPPORTUNITY").get("oppo_product"));
	}

	@Test
	public void aWrongPasswordOrAnEmptyUserNameOrPasswordIsRefusedWithTheFacadesMessage() throws Exception {
		// Each refused attempt returns null, and the facade's message is checked after each one.
		assertNull(TestSupport.login(server, false, "admin", "wrong"));
		assertEquals("Please check the username and password you entered are correct.", TestSupport.shownMessage());
		assertNull(TestSupport.login(server, false, "", "secret"));
		assertEquals("Username Should Not Be Empty!", TestSupport.shownMessage());
		assertNull(TestSupport.login(server, false, "admin", ""));
		assertEquals("Password Should Not Be Empty!", TestSupport.shownMessage());
	}

	@Test
	public void aPasswordWithMarkupAndATrailingSpaceLogsInOnlineThenOffline() throws Exception {
		// The server password is changed first, so both the online and the later offline login
		// must send the markup and the trailing space unchanged.
		server.table("users").get(0).put("password", "p<w ");
		assertEquals(ActivityContactsList.class.getName(), TestSupport.login(server, false, "admin", "p<w ").getComponent().getClassName());
		LocalStore store = (LocalStore) ServiceRegistry.getInstance(RuntimeEnvironment.getApplication()).getService("SER_LOGIN_PERSISTANCE");
		assertEquals("Twitter", store.readMap("CONTACT").get("pers_twitter"));
		// With the server stopped, the second login succeeds only through the credentials stored
		// by the first.
		server.stop();
		assertEquals(ActivityContactsList.class.getName(), TestSupport.login(server, true, "admin", "p<w ").getComponent().getClassName());
	}

	@Test
	public void offlineLoginNeedsAnEarlierOnlineLoginAndNoServer() throws Exception {
		// On a fresh install, an offline login is refused.
		assertNull(TestSupport.login(server, true, "admin", "secret"));
		assertEquals("You must log in at least once to use Offline mode.", TestSupport.shownMessage());

		TestSupport.login(server, false, "admin", "secret");
		server.stop();
		// After one online login and a stopped server, the offline login passes and is marked as
		// such.
		Intent next = TestSupport.login(server, true, "admin", "secret");
		assertEquals(ActivityContactsList.class.getName(), next.getComponent().getClassName());
		assertEquals("OFFLINE LOGIN", next.getStringExtra("LOGIN_TYPE"));
	}

	@Test
	public void theFirstLoginShowsTheOverlayOnceOverTheContactsList() throws Exception {
		Activity list = Robolectric.buildActivity(ActivityContactsList.class, TestSupport.login(server, false, "admin", "secret")).setup().get();
		// The first login makes the contacts list start the overlay at once.
		Intent overlay = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityOverlay.class.getName(), overlay.getComponent().getClassName());

		Activity shown = Robolectric.buildActivity(ActivityOverlay.class, overlay).setup().get();
		shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 12, 12, 0));
		// A touch that moves only two pixels counts as a tap on the overlay, which opens the
		// contacts list.
		shown.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 12, 12, 0));
		assertEquals(ActivityContactsList.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
		// Exactly one screen is started by the tap.
		assertNull(shadowOf(shown).getNextStartedActivity());

		list = Robolectric.buildActivity(ActivityContactsList.class, TestSupport.login(server, false, "admin", "secret")).setup().get();
		// A second login shows no overlay.
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
