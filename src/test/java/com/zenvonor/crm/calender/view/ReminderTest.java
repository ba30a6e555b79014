/*
 * Checks event reminders under Robolectric with the calendar seed. On the Review meeting's
 * details, the imageViewFav image adds a reminder chosen from a list, which is stored in the
 * event's data and scheduled as an alarm; a second tap removes it. A fired alarm clears the stored
 * value and posts a notification whose tap goes through ActivityTemp. With one screen in its task
 * ActivityTemp opens the login screen, and with three the screen below shows the event.
 */
package com.zenvonor.crm.calender.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenvonor.crm.R;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;
import com.zenvonor.crm.contacts.view.ActivityContactsList;
import com.zenvonor.crm.login.ActivityLogin;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends StandInTest {

	public ReminderTest() {
		// The calendar seed puts the Review meeting first in the agenda's row 1.
		super(CalendarTest.SEED);
	}

	@Test
	public void choosingAReminderStoresAndSchedulesItAndRemovingItCancelsIt() throws Exception {
		Activity details = CalendarTest.openEvent(CalendarTest.openCalendar(server).get(), 1, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) details.getSystemService(Context.ALARM_SERVICE));
		details.findViewById(R.id.imageViewFav).performClick();
		assertEquals("60 Minutes", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		assertEquals("Reminder added", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		long start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(data("startDateTime")).getTime();
		// The trigger is the stored start minus 3,600,000 ms, or 60 × 60 × 1000: a 09:00 start
		// gives an 08:00 alarm, stored in the form Date.toString writes.
		assertEquals(start - 3600000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(new Date(start - 3600000).toString(), data("alarm"));

		// A second tap removes the reminder, leaving no alarm and an empty stored value.
		details.findViewById(R.id.imageViewFav).performClick();
		assertEquals("Reminder removed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("", data("alarm"));
	}

	@Test
	public void aFiredReminderNotifiesAndItsTapShowsTheEvent() throws Exception {
		ActivityController<ActivityCalender> calendar = CalendarTest.openCalendar(server);
		Activity details = CalendarTest.openEvent(calendar.get(), 1, 0);
		details.findViewById(R.id.imageViewFav).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) details.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Running the looper lets the fired alarm's work finish before its effects are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", data("alarm"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(999);
		assertEquals("Review", shadowOf(notification).getContentText());
		// The intent that the notification's PendingIntent would send when tapped.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

		// The app is not running: the tap opens the login screen.
		Activity temp = startTemp(tap, 1);
		Intent shown;
		Intent login = shadowOf(temp).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		// With both flags, the login screen starts in a new task and the old screens are cleared.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The first screen after an offline login shows the event.
		Activity list = Robolectric.buildActivity(ActivityContactsList.class, TestSupport.login(server, true, "admin", "secret")).setup().get();
		shown = shadowOf(list).getNextStartedActivity();
		// Comparing against null lets a missing intent fail as an assertion rather than an
		// exception.
		assertEquals(ActivityCalendarDetails.class.getName(), shown == null ? null : shown.getComponent().getClassName());

		// The app is running: the screen below picks the event up and shows its details.
		calendar.pause();
		temp = startTemp(tap, 3);
		assertTrue(temp.isFinishing());
		calendar.resume();
		// The resumed calendar picks up the event left by the tap and starts its details.
		shown = shadowOf(calendar.get()).getNextStartedActivity();
		assertEquals(ActivityCalendarDetails.class.getName(), shown == null ? null : shown.getComponent().getClassName());
		Activity event = Robolectric.buildActivity(ActivityCalendarDetails.class, shown).setup().get();
		assertEquals("Review", ((TextView) event.findViewById(R.id.textViewContactName)).getText().toString());
		calendar.pause().resume();
		// A further resume starts nothing, so the event is shown once.
		assertNull(shadowOf(calendar.get()).getNextStartedActivity());
	}

	/** Opens ActivityTemp as the top of a task holding the given number of screens. */
	private static Activity startTemp(Intent tap, int screens) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = screens;
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), ActivityTemp.class);
		// The faked task is in place before ActivityTemp is created.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return Robolectric.buildActivity(ActivityTemp.class, tap).create().get();
	}

	/** A value of the stored Review meeting. */
	private static String data(String key) throws Exception {
		// The first calendar row whose data contains Review, parsed as JSON.
		return new JSONObject(TestSupport.query("SELECT data FROM TBL_CALENDAR WHERE data LIKE '%Review%'").get(0)).getString(key);
	}
}
