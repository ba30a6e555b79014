package com.zenvonor.crm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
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

	public static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
