package com.zenvonor.crm;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.db.DatabaseProvider;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.login.ActivityLogin;
import crm.app.facade.ApplicationFacade;
import crm.app.ids.ViewIds;
import crmstub.CrmStubServer;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: a fresh process state for each test, and waiting for the app's background
 * work while its main looper runs.
 */
public class TestSupport {

	/** Every class that keeps a process-wide instance; each test starts without them. */
	private static final String[] SINGLETONS = {
			"com.zenvonor.client.application.ServiceRegistry", "app.db.DatabaseProvider",
			"crm.app.facade.DefaultApplicationFacade", "com.zenvonor.client.application.ApplicationPersistence",
			"com.zenvonor.client.application.ApplicationCommunication", "app.login.facade.LoginFacade",
			"com.zenvonor.crm.login.DefaultLoginPersistence", "com.zenvonor.crm.network.CrmSubmitter",
			"com.zenvonor.crm.network.OpportunityStore", "app.crm.opportunity.CrmOpportunityService",
			"app.contact.facade.DefaultContactFacade", "com.zenvonor.crm.contact.ContactCommunication",
			"com.zenvonor.crm.contact.ContactRepository", "app.history.impl.HistoryDao",
			"com.zenvonor.crm.cache.HistoryStore", "app.calendar.impl.CalendarManager",
			"com.zenvonor.crm.calender.model.LocalCalendarService", "com.zenvonor.crm.calender.model.CrmCalendarService",
			"app.sync.DefaultSyncCommunication", "app.sync.SyncStorage", "app.calendar.sync.SyncManager" };

	/** A fresh process whose start created the tables, as the launcher does. */
	public static void startApp() throws Exception {
		// The reset comes first, so the database setup runs on fresh instances.
		resetSingletons();
		((ApplicationFacade) ServiceRegistry.getInstance(RuntimeEnvironment.getApplication()).getService("SER_APPLICATION_FACDE")).setupApplicationDatabase();
	}

	public static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			// Every listed class must declare a static field named instance, or the lookup throws
			// and the test fails.
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** A user (admin / secret, id 1, team 1) and custom-field definitions for both entities. */
	public static final String LOGIN_SEED = "'users':[{'id':1,'username':'admin','password':'secret','teamId':1}],"
			+ "'teams':[{'id':1,'name':'Sales'}],"
			+ "'definitions':{'person':[['pers_twitter','Twitter']],'oppo':[['oppo_product','Product']]}";

	/** The CRM stand-in on a free loopback port, seeded with the given JSON members. */
	public static CrmStubServer startServer(String seedMembers) throws Exception {
		// The members are wrapped into one object; org.json accepts the single quotes. Port 0 lets
		// the system choose a free port.
		return new CrmStubServer(new JSONObject("{" + seedMembers + "}")).start(0);
	}

	/** The text each row of the list shows, its texts joined by spaces. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		// A list with no adapter gives an empty list. getView is called without a recycled view,
		// so each row is built fresh.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
		}
		return rows;
	}

	/** The texts of the visible views, each followed by a space. */
	public static String texts(View view) {
		// A view that is not visible adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// A TextView's own text is taken and its subclasses are not searched further. An empty
			// text still adds its space.
			return ((TextView) view).getText() + " ";
		}
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}

	/** The first column of every row the query returns. */
	public static List<String> query(String sql) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).query(sql, null);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Idling runs work posted to the main thread, such as a task's onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The sleep gives background threads time before the condition is checked again.
			Thread.sleep(20);
		}
	}

	/**
	 * Types the stand-in's URL and the credentials into a new login screen and logs in; the screen
	 * it opens, or null when it stays.
	 */
	public static Intent login(CrmStubServer server, boolean offline, String user, String password) throws Exception {
		final Activity activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) activity.findViewById(R.id.editTextServerUrl)).setText(server.loginUrl());
		((EditText) activity.findViewById(R.id.editTextUserName)).setText(user);
		((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
		((RadioButton) activity.findViewById(offline ? R.id.radioOffline : R.id.radioOnline)).setChecked(true);
		// The reset keeps a dialog from an earlier login from counting as this login's message.
		ShadowDialog.reset();
		activity.findViewById(R.id.buttonLogin).performClick();
		// Finishing means the contacts list opened; a message means a failure or a message to
		// dismiss.
		TestSupport.waitFor(() -> activity.isFinishing() || shownMessage() != null);
		// A success opens the contacts list either at once or after its dialog is dismissed, never
		// both during the wait.
		assertFalse(activity.isFinishing() && shownMessage() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String shownMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as no message.
		TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(ViewIds.id_txt_alert_dialog_msg);
		return message == null ? null : message.getText().toString();
	}
}
