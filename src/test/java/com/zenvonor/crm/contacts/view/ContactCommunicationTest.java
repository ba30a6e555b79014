/*
 * Drives the summary's communication paths end to end under Robolectric: notes, calls, text
 * messages and e-mails, each started from a seeded person's summary. Each test opens the contacts
 * list through ContactsListTest.openList and taps a person through ContactSummaryTest.openSummary.
 * It then builds every further screen from the intent the previous screen started, because
 * Robolectric records started activities instead of launching them. Results are checked in the
 * server's tables, mostly through assertLogged on the last communication, and in the notes and
 * history lists, where withDates masks the shown dates.
 */
package com.zenvonor.crm.contacts.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import app.db.DatabaseProvider;
import com.zenvonor.crm.R;
import com.zenvonor.crm.StandInTest;
import com.zenvonor.crm.TestSupport;
import com.zenvonor.crm.common.view.ActivityEmail;
import com.zenvonor.crm.service.DeleteOrphanService;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactCommunicationTest extends StandInTest {

	public ContactCommunicationTest() {
		// Reuses the list tests' seed, so person 100 starts with one note, one meeting and one
		// opportunity.
		super(ContactsListTest.SEED);
	}

	@Test
	public void aSavedNoteIsUploadedOnThePersonAndShownInTheNotesList() throws Exception {
		Activity summary = ContactSummaryTest.openSummary(ContactsListTest.openList(server), "Ann Lee");
		summary.findViewById(R.id.buttonContactNotes).performClick();
		// The notes screen is kept as a controller so that it can be paused and resumed later to
		// reload its rows.
		ActivityController<ActivityNotes> notes = Robolectric.buildActivity(ActivityNotes.class, shadowOf(summary).getNextStartedActivity()).setup();
		ListView rows = (ListView) notes.get().findViewById(R.id.listViewCalender);
		// The first row is the person's header; the seeded note follows, with its date masked.
		assertEquals(Arrays.asList("Ann Lee CEO Acme", "Note Met at expo DATE"), withDates(TestSupport.rows(rows)));

		notes.get().findViewById(R.id.imageButtonAdd).performClick();
		Activity add = Robolectric.buildActivity(ActivityAddNotes.class, shadowOf(notes.get()).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.editTextlogCallNotes)).setText("Sent the price list");
		add.findViewById(R.id.buttonSendEmail).performClick();
		// The save completes asynchronously, so the test waits for the screen to finish before
		// reading the server's notes table.
		TestSupport.waitFor(add::isFinishing);
		JSONObject note = ContactsListTest.last(server.table("notes"));
		// The upload uses the same foreignTableId as the seeded note, and its foreignId is the id
		// of person 100.
		assertEquals(Arrays.asList(13, 100, "Sent the price list"), Arrays.asList(note.getInt("foreignTableId"), note.getInt("foreignId"), note.getString("text")));
		// Pausing and resuming makes the screen read its notes again, and the new note appears
		// after the seeded one.
		notes.pause().resume();
		assertEquals(Arrays.asList("Ann Lee CEO Acme", "Note Met at expo DATE", "Note Sent the price list DATE"), withDates(TestSupport.rows(rows)));
	}

	@Test
	public void callingTheMobileDialsAndTheSavedLogIsUploadedAndShownInTheHistory() throws Exception {
		Activity summary = ContactSummaryTest.openSummary(ContactsListTest.openList(server), "Ann Lee");
		ContactSummaryTest.row(summary, "Mobile").performClick();
		// Item 0 of the mobile row's dialog leads to the call log screen; item 1, used in the
		// later tests, leads to the text message screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity callLog = Robolectric.buildActivity(ActivityCallLog.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		// The call log screen opens a confirmation dialog, and its positive button starts the
		// dialer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks posted to the main looper, so the dial intent has been started before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(callLog).getNextStartedActivity();
		// ACTION_DIAL with a tel: URI of the seeded mobile number opens the dialer without placing
		// the call.
		assertEquals(Arrays.asList(Intent.ACTION_DIAL, "tel:07700100100"), Arrays.asList(dial.getAction(), dial.getDataString()));

		((EditText) callLog.findViewById(R.id.editTextlogCallNotes)).setText("Left a message");
		callLog.findViewById(R.id.buttonSendEmail).performClick();
		TestSupport.waitFor(callLog::isFinishing);
		assertLogged("PhoneOut", "Left a message");
		// The history is opened anew from the summary, so it reflects the communication just
		// uploaded.
		assertTrue(history(summary).contains("Action PhoneOut"));
	}

	@Test
	public void aCallLogIsStillSavedWhenTheCleanupRemovedItsContactMeanwhile() throws Exception {
		Activity summary = ContactSummaryTest.openSummary(ContactsListTest.openList(server), "Ann Lee");
		ContactSummaryTest.row(summary, "Mobile").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity callLog = Robolectric.buildActivity(ActivityCallLog.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		// Ann is gone from the server, and the cleanup the login started removes her here.
		server.table("persons").remove(0);
		// Runs the orphan cleanup synchronously on the test thread. It runs after the person is
		// removed from the server's persons table and before the log is saved.
		Robolectric.buildIntentService(DeleteOrphanService.class, new Intent()).create().handleIntent();

		((EditText) callLog.findViewById(R.id.editTextlogCallNotes)).setText("Left a message");
		callLog.findViewById(R.id.buttonSendEmail).performClick();
		TestSupport.waitFor(callLog::isFinishing);
		// The log must still reach the server as a communication on person 100, even though the
		// cleanup ran in between.
		assertLogged("PhoneOut", "Left a message");
	}

	@Test
	public void aTextMessageOpensTheSmsAppAndOnReturnIsLoggedAsSmsOut() throws Exception {
		Activity summary = ContactSummaryTest.openSummary(ContactsListTest.openList(server), "Ann Lee");
		ContactSummaryTest.row(summary, "Mobile").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity message = Robolectric.buildActivity(ActivityMessageContact.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		((EditText) message.findViewById(R.id.editTextlogCallNotes)).setText("See you at 10");
		message.findViewById(R.id.buttonSendEmail).performClick();
		// The text goes to the SMS app as ACTION_VIEW on an sms: URI, with the body in the
		// sms_body extra.
		Intent sms = shadowOf(message).getNextStartedActivity();
		assertEquals(Arrays.asList(Intent.ACTION_VIEW, "sms:07700100100", "See you at 10"),
				Arrays.asList(sms.getAction(), sms.getDataString(), sms.getStringExtra("sms_body")));

		// The SMSOut entry is written when the SMS app returns, so RESULT_OK is fed back before
		// the test waits for the screen to finish.
		shadowOf(message).receiveResult(sms, Activity.RESULT_OK, null);
		TestSupport.waitFor(message::isFinishing);
		assertLogged("SMSOut", "See you at 10");
	}

	@Test
	public void aTextSentWhileTheHistoryIsAwayShowsInItOnReturn() throws Exception {
		Activity summary = ContactSummaryTest.openSummary(ContactsListTest.openList(server), "Ben Kay");
		summary.findViewById(R.id.buttonContactHistory).performClick();
		ActivityController<ActivityTimeLine> timeline = Robolectric.buildActivity(ActivityTimeLine.class, shadowOf(summary).getNextStartedActivity()).setup();
		// The history is paused before the text is sent, so only its resume can pick up the new
		// entry.
		timeline.pause();
		ContactSummaryTest.row(summary, "Mobile").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity message = Robolectric.buildActivity(ActivityMessageContact.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		((EditText) message.findViewById(R.id.editTextlogCallNotes)).setText("On my way");
		message.findViewById(R.id.buttonSendEmail).performClick();
		// The next started intent is the SMS one, and returning RESULT_OK for it leads to the
		// SMSOut entry.
		shadowOf(message).receiveResult(shadowOf(message).getNextStartedActivity(), Activity.RESULT_OK, null);
		TestSupport.waitFor(message::isFinishing);
		// Resuming must reload the history; the assertion below fails if it shows the rows from
		// before the pause.
		timeline.resume();
		assertTrue(TestSupport.rows((ListView) timeline.get().findViewById(R.id.listViewContacts)).toString().contains("Action SMSOut"));
	}

	@Test
	public void anEmailGoesThroughTheChooserAndOnReturnIsLoggedAsEmailOut() throws Exception {
		Activity email = sendEmailToAnn();
		// The e-mail screen starts a chooser that wraps the ACTION_SEND intent in its EXTRA_INTENT
		// extra.
		Intent chooser = shadowOf(email).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "ann@x.io", "Offer", "Prices attached"),
				Arrays.asList(chooser.getAction(), send.getAction(), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0],
						send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)));

		// Feeding RESULT_OK back for the chooser intent is what leads to the EmailOut entry.
		shadowOf(email).receiveResult(chooser, Activity.RESULT_OK, null);
		TestSupport.waitFor(email::isFinishing);
		assertLogged("EmailOut", "Prices attached");
	}

	@Test
	public void anEmailWhoseUploadGetsNoAnswerShowsAnError() throws Exception {
		Activity email = sendEmailToAnn();
		// Without the user's stored details the upload has no session to send with.
		DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).execute("DELETE FROM USER_DETAILS");
		// The intent read here is the chooser started by the send button in sendEmailToAnn.
		shadowOf(email).receiveResult(shadowOf(email).getNextStartedActivity(), Activity.RESULT_OK, null);
		// The upload fails, so the test waits for a shown message instead of for the screen to
		// finish.
		TestSupport.waitFor(() -> TestSupport.shownMessage() != null);
		assertEquals("An error has occured.Please contact your system administrator!", TestSupport.shownMessage());
		// On this failure the e-mail screen must stay open.
		assertFalse(email.isFinishing());
	}

	/** The e-mail screen of Ann's summary, with a subject and a text, after its send button. */
	private Activity sendEmailToAnn() throws Exception {
		Activity summary = ContactSummaryTest.openSummary(ContactsListTest.openList(server), "Ann Lee");
		ContactSummaryTest.row(summary, "Email").performClick();
		Activity email = Robolectric.buildActivity(ActivityEmail.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		((EditText) email.findViewById(R.id.editTextEmailSubject)).setText("Offer");
		((EditText) email.findViewById(R.id.editTextEmailMessage)).setText("Prices attached");
		// The send only starts the chooser; callers supply the result that completes the send.
		email.findViewById(R.id.buttonSendEmail).performClick();
		return email;
	}

	/** The stand-in's last communication is a completed task of that action with that note on Ann. */
	private void assertLogged(String action, String note) throws Exception {
		JSONObject c = ContactsListTest.last(server.table("communications"));
		// Every logged communication is a completed Task whose note is the entered text, on person
		// 100.
		assertEquals(Arrays.asList(action, "Task", "Complete", note, 100), Arrays.asList(c.getString("action"), c.getString("type"),
				c.getString("status"), c.getString("note"), c.getInt("personId")));
	}

	/** The texts of the history the summary's history button opens. */
	private static String history(Activity summary) {
		summary.findViewById(R.id.buttonContactHistory).performClick();
		// A new history screen is built on each call, so it reads the current data.
		Activity timeline = Robolectric.buildActivity(ActivityTimeLine.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		return TestSupport.rows((ListView) timeline.findViewById(R.id.listViewContacts)).toString();
	}

	/** The rows with each shown date as DATE. */
	private static List<String> withDates(List<String> rows) {
		List<String> texts = new ArrayList<String>();
		for (String row : rows) {
			// Only a date at the very end of a row is replaced, because the pattern is anchored
			// with $. The pattern wants two-digit month, day and year with slashes, a two-digit
			// hour and minute, then AM or PM; a differently formatted date stays as it is.
			texts.add(row.replaceAll("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d [AP]M$", "DATE"));
		}
		return texts;
	}
}
