/*
 * Checks the launcher under Robolectric: it shows its layout, creates the app's tables and opens
 * the login screen, and when recreated during its wait it still opens that screen only once.
 */
package com.zenvonor.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import app.db.DatabaseProvider;
import com.zenvonor.crm.login.ActivityLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashScreenTest {

	@Before
	public void setUp() throws Exception {
		// Clears every cached instance, so each test builds its services again.
		TestSupport.resetSingletons();
	}

	@Test
	public void theLauncherShowsItsLayoutCreatesTheTablesAndOpensTheLoginScreen() throws Exception {
		final Activity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());

		// The login screen opens only after a wait, so the main looper runs until a started
		// activity is recorded.
		TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		android.database.Cursor tables = DatabaseProvider.getInstance(RuntimeEnvironment.getApplication())
				.query("SELECT count(*) FROM sqlite_master WHERE name LIKE 'TBL_%'", null);
		tables.moveToFirst();
		// In LIKE the underscore matches any one character, so the count takes every schema name
		// made of TBL plus at least one more character.
		assertEquals(16, tables.getInt(0));
		tables.close();
	}

	@Test
	public void aSplashTurnedDuringItsWaitOpensTheLoginScreenOnce() throws Exception {
		ActivityController<ActivitySplashScreen> splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup();
		splash.recreate();
		// Reading the intent removes it, so the loop below sees only screens started afterwards;
		// for four seconds, any further start fails the test.
		TestSupport.waitFor(() -> shadowOf(splash.get()).getNextStartedActivity() != null);
		long end = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(splash.get()).getNextStartedActivity());
			Thread.sleep(50);
		}
	}
}
