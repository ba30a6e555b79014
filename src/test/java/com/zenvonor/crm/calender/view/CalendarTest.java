/*
 * Drives the calendar screens under Robolectric against the seeded CrmStubServer: admin logs in
 * online, which downloads the events, and then opens the calendar from the contacts list's drawer.
 * The tests read agenda rows as joined texts and open an event's details to check the history row
 * this records. They add a meeting and a task, checking what the server received and what the
 * agenda shows after a pause and resume. openCalendar and openEvent are package-level so
 * ReminderTest reuses them.
 */
package com.zenvonor.crm.calender.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvonor.crm.R;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;
import com.zenvonor.crm.contacts.view.ActivityContactsList;
import crmstub.CrmStubServer;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends StandInTest {

	/** Ann (of admin) with a meeting and a task tomorrow; a meeting without a contact in three days. */
	static final String SEED = "'persons':[{'id':100,'firstName':'Ann','lastName':'Lee','primaryUserId':1,'teamId':1}],"
			+ "'communications':[{'id':600,'action':'Meeting','type':'Appointment','status':'Pending','subject':'Review','note':'Bring slides','location':'Room 4','datetime':'now+1d@09:00','todatetime':'now+1d@10:00','personId':100,'userIds':[1]},"
			+ "{'id':601,'action':'ToDo','type':'Task','status':'Pending','subject':'Call back','datetime':'now+1d@14:00','personId':100,'userIds':[1]},"
			+ "{'id':602,'action':'Meeting','type':'Appointment','status':'Pending','subject':'Demo','datetime':'now+3d@11:00','todatetime':'now+3d@12:00','userIds':[1]}],"
			+ TestSupport.LOGIN_SEED;

	/**
	 * StandInTest seeds a fresh server with this before each test.
	 */
	public CalendarTest() {
		super(SEED);
	}

	@Test
	public void theAgendaShowsTheDownloadedEventsByDayWithTheirIcons() throws Exception {
		ListView agenda = (ListView) openCalendar(server).get().findViewById(R.id.listViewCalender);
		// Row 0 is the heading, then one row per day in date order. A meeting shows start,
		// subject, location and end, and a task shows time and subject. Demo has no location, but
		// its empty text view still adds a space, hence the two spaces before 12:00.
		assertEquals(Arrays.asList("Calendar", day(1) + " 09:00 Review Room 4 10:00 14:00 Call back", day(3) + " 11:00 Demo  12:00"),
				TestSupport.rows(agenda));
		// Row 1's icons follow its events: the meeting, then the task.
		assertEquals(Arrays.asList(R.drawable.appointment, R.drawable.task), icons(agenda.getAdapter().getView(1, null, agenda)));
	}

	@Test
	public void theEventDetailsShowTheEventAndItsContactAndAreRecordedInHistory() throws Exception {
		Activity details = openEvent(openCalendar(server).get(), 1, 0);
		// The view with this id holds the subject, and personId 100 comes out as the person's
		// first and last name.
		assertEquals("Review", text(details, R.id.textViewContactName));
		assertEquals("09:00", text(details, R.id.textViewStartTime));
		assertEquals("10:00", text(details, R.id.textViewEndTime));
		assertEquals("Ann Lee", text(details, R.id.textViewPerson));
		assertEquals("Bring slides", text(details, R.id.textViewDetails));
		// History starts empty in each test, so this single row shows that opening the details
		// recorded one visit, linked to the stored Review row's id.
		assertEquals(Arrays.asList("Calendar Event"), TestSupport.query("SELECT linkedEntity FROM TBL_HISTORY"));
		assertEquals(TestSupport.query("SELECT id FROM TBL_CALENDAR WHERE data LIKE '%Review%'"), TestSupport.query("SELECT linkedEntityId FROM TBL_HISTORY"));
	}

	@Test
	public void addingAMeetingOrATaskUploadsItAndTheAgendaShowsIt() throws Exception {
		ActivityController<ActivityCalender> calendar = openCalendar(server);
		calendar.get().findViewById(R.id.imageButtonAdd).performClick();
		// Robolectric only records the started intent, so the add screen is built from it.
		Activity add = Robolectric.buildActivity(ActivityAddEvent.class, shadowOf(calendar.get()).getNextStartedActivity()).setup().get();

		add.findViewById(R.id.buttonAddTaskToCrm).performClick();
		assertEquals("Subject Cannot be blank", TestSupport.shownMessage());

		((EditText) add.findViewById(R.id.editTextSubject)).setText("Kick-off");
		pick(add, R.id.editTextStartTime, 10, 30);
		pick(add, R.id.editTextEndTime, 11, 30);
		AutoCompleteTextView contact = (AutoCompleteTextView) add.findViewById(R.id.editTextSearch);
		contact.setText("Ann");
		// Running the looper lets the typed text filter the contact suggestions before the
		// drop-down opens and its first entry is chosen.
		shadowOf(Looper.getMainLooper()).idle();
		contact.showDropDown();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		((EditText) add.findViewById(R.id.editTextDetails)).setText("Agenda first");
		add.findViewById(R.id.buttonAddTaskToCrm).performClick();
		TestSupport.waitFor(() -> add.isFinishing());

		// The seed holds communications 0 to 2, so the new meeting is index 3; with no type
		// tapped, the screen saves a Meeting.
		JSONObject meeting = server.table("communications").get(3);
		assertEquals("Meeting Appointment Kick-off Agenda first 100 [1]", meeting.getString("action") + " " + meeting.getString("type") + " "
				+ meeting.getString("subject") + " " + meeting.getString("note") + " " + meeting.get("personId") + " " + meeting.get("userIds"));
		// Pause and resume reload the agenda; the new day, two days ahead, falls between the
		// seeded days at row 2.
		calendar.pause().resume();
		assertEquals(day(2) + " 10:30 Kick-off  11:30", TestSupport.rows((ListView) calendar.get().findViewById(R.id.listViewCalender)).get(2));

		calendar.get().findViewById(R.id.imageButtonAdd).performClick();
		Activity addTask = Robolectric.buildActivity(ActivityAddEvent.class, shadowOf(calendar.get()).getNextStartedActivity()).setup().get();
		// This switches the screen to a task, which here gets only a start time and no contact.
		addTask.findViewById(R.id.buttontask).performClick();
		((EditText) addTask.findViewById(R.id.editTextSubject)).setText("Send quote");
		pick(addTask, R.id.editTextStartTime, 16, 0);
		((EditText) addTask.findViewById(R.id.editTextDetails)).setText("Price list");
		addTask.findViewById(R.id.buttonAddTaskToCrm).performClick();
		TestSupport.waitFor(() -> addTask.isFinishing());
		JSONObject task = server.table("communications").get(4);
		// has gives false because the task was saved without a contact and carries no personId.
		assertEquals("ToDo Task Send quote Price list false [1]", task.getString("action") + " " + task.getString("type") + " " + task.getString("subject") + " " + task.getString("note") + " "
				+ task.has("personId") + " " + task.get("userIds"));
		calendar.pause().resume();
		// Both events share that day's row, and the task shows no end time.
		assertEquals(day(2) + " 10:30 Kick-off  11:30 16:00 Send quote", TestSupport.rows((ListView) calendar.get().findViewById(R.id.listViewCalender)).get(2));
	}

	/** Logs admin in online and opens the calendar from the contacts list's drawer. */
	static ActivityController<ActivityCalender> openCalendar(CrmStubServer server) throws Exception {
		Activity contacts = Robolectric.buildActivity(ActivityContactsList.class, TestSupport.login(server, false, "admin", "secret")).setup().get();
		// Takes away any screen the list started during setup, so the later read returns the
		// calendar's intent.
		shadowOf(contacts).getNextStartedActivity();
		contacts.findViewById(R.id.imageButtonDrawer).performClick();
		// The drawer is not visible right after the tap, so the looper runs until it is.
		TestSupport.waitFor(() -> contacts.findViewById(R.id.drawerPanel).getVisibility() == View.VISIBLE);
		contacts.findViewById(R.id.drawerItemCalendar).performClick();
		return Robolectric.buildActivity(ActivityCalender.class, shadowOf(contacts).getNextStartedActivity()).setup();
	}

	/** Taps the n-th event of the day at the given agenda row and opens the details screen. */
	static Activity openEvent(Activity calendar, int row, int n) {
		ListView agenda = (ListView) calendar.findViewById(R.id.listViewCalender);
		ViewGroup day = (ViewGroup) agenda.getAdapter().getView(row, null, agenda);
		// Event views sit at odd child indexes of a day's block, so n 0 is child 1 and n 1 is
		// child 3.
		day.getChildAt(1 + 2 * n).performClick();
		return Robolectric.buildActivity(ActivityCalendarDetails.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
	}

	/** Picks the day after tomorrow and the time in the screen's picker dialog. */
	private static void pick(Activity add, int field, int hour, int minute) {
		add.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Today plus two days is the day that day(2) names; pick(add, field, 10, 30) sets 10:30 on
		// it.
		day.add(Calendar.DATE, 2);
		((DatePicker) dialog.findViewById(R.id.dp)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog.findViewById(R.id.tp)).setHour(hour);
		((TimePicker) dialog.findViewById(R.id.tp)).setMinute(minute);
		dialog.findViewById(R.id.buttonSetTime).performClick();
	}

	/** The agenda's day header for today plus the given days, e.g. "Sunday 13 Dec". */
	private static String day(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		// Locale.US keeps the names in English, and %te has no leading zero, so the 5th reads 5.
		return String.format(Locale.US, "%1$tA %1$te %1$tb", day);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The resource each event icon of a day's block was drawn from. */
	private static List<Integer> icons(View day) {
		List<Integer> icons = new ArrayList<Integer>();
		for (int i = 1; i < ((ViewGroup) day).getChildCount(); i += 2) {
			ImageView icon = (ImageView) ((ViewGroup) day).getChildAt(i).findViewById(R.id.imageViewEventIcon);
			// Robolectric's shadow gives the resource id the drawable was loaded from.
			icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		return icons;
	}
}
