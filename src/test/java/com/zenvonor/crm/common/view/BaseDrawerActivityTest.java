/*
 * Checks that the contacts list's drawer opens each top-level screen, run under Robolectric
 * against a server seeded only with the login data. The test logs in and builds the list from the
 * login intent. For each drawer item it opens the drawer, taps the item, and checks the started
 * intent's target class. It then builds that screen from the intent and checks that its window is
 * shown.
 */
package com.zenvonor.crm.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenvonor.crm.R;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;
import com.zenvonor.crm.account.setting.DownloadPreferenceActivity;
import com.zenvonor.crm.calender.view.ActivityCalender;
import com.zenvonor.crm.contacts.view.ActivityContactsList;
import com.zenvonor.crm.favourites.view.ActivityFavourites;
import com.zenvonor.crm.opportunities.view.ActivityOpporyunityList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDrawerActivityTest extends StandInTest {

	public BaseDrawerActivityTest() {
		super(TestSupport.LOGIN_SEED);
	}

	@Test
	public void theDrawerOfTheContactsListOpensTheTopLevelScreens() throws Exception {
		Intent login = TestSupport.login(server, false, "admin", "secret");
		Activity list = Robolectric.buildActivity(ActivityContactsList.class, login).setup().get();
		// Consumes the intent the list starts during setup, so each read in the loop sees only the
		// intent the drawer tap started.
		shadowOf(list).getNextStartedActivity();
		// items and screens are parallel arrays: the item at index i must open the screen at index
		// i.
		int[] items = { R.id.drawerItemFavourites, R.id.drawerItemOpportunities, R.id.drawerItemCalendar, R.id.drawerItemSettings };
		Class<?>[] screens = { ActivityFavourites.class, ActivityOpporyunityList.class, ActivityCalender.class, DownloadPreferenceActivity.class };
		for (int i = 0; i < items.length; i++) {
			list.findViewById(R.id.imageButtonDrawer).performClick();
			// The drawer has to be opened again on every pass, and the tap only reaches the item
			// once the panel is visible.
			TestSupport.waitFor(() -> list.findViewById(R.id.drawerPanel).getVisibility() == View.VISIBLE);
			list.findViewById(items[i]).performClick();
			Intent opened = shadowOf(list).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertTrue(((Activity) Robolectric.buildActivity((Class) screens[i], opened).setup().get()).getWindow().getDecorView().isShown());
		}
	}
}
