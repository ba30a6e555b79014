/*
 * Lets the user write a note for one contact and save it, reusing the log-call layout with its
 * call and voicemail parts hidden. onCreate inflates that layout into the drawer frame, then loads
 * the contact by the CONTACT_ID intent extra, and only then builds the views, since setupViews
 * reads the contact. Tapping the send button logs an analytics event and starts SaveNoteTask. The
 * task saves through the contact repository off the main thread, then closes the screen on success
 * or shows the error message.
 */
package com.zenvonor.crm.contacts.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bundles.BundleFactory;
import app.util.Logger;
import app.common.ProgressTask;
import app.common.Response;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.sync.model.Opportunity;
import app.contact.facade.NoteEntity;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;

public class ActivityAddNotes extends BaseDrawerActivity {

	private static final String logTag = ActivityAddNotes.class.getName();

	private LinearLayout logCallLayout;
	private Contact contact;

	private EditText noteInput;

	private ContactLayoutFactory contactLayoutFactory;
	private Button sendButton;

	/**
	 * Looked up in the ServiceRegistry by loadContact and used again by SaveNoteTask in the
	 * background.
	 */
	private ContactRepository contactService;

	/**
	 * Defaults to 0 when the intent has no CONTACT_ID extra; it becomes the saved note's id.
	 */
	private int contactId;

	private FirebaseAnalytics analytics;

	// A value of "T" marks the contact as a favourite.
	private boolean isFlagSet(Contact contact) {
		boolean result = false;
		// Any exception, such as a null contact, is logged and leaves the result false.
		try {
			String flag = contact.getLastName();
			// The comparison ignores case, so "t" also counts.
			if (!(flag == null) && flag.equalsIgnoreCase("T")) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return result;
	}

	private void setupViews() {

		drawerButton.setVisibility(View.GONE);
		addButton.setVisibility(View.INVISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		logCallLayout = (LinearLayout) findViewById(R.id.logCallLayout);

		// The header's name line joins group and home phone with a space, so group A and phone 555
		// give "A 555"; the sort key goes in as designation and the first name as organisation.
		boolean isImportant = isFlagSet(contact);

		contactLayoutFactory = new ContactLayoutFactory(this, logCallLayout);
		LinearLayout summaryHeaderLayout = contactLayoutFactory
				.createContactSummaryHeader(
						nullToEmpty(contact.getGroup()) + " "
								+ nullToEmpty(contact.getHomePhone()),
						contact.getSortKey(), contact.getFirstName(),
						isImportant);

		// The favourite icon is hidden right after this, so isImportant only changes the hidden
		// image and tag here.
		logCallLayout.addView(summaryHeaderLayout);

		((ImageView) summaryHeaderLayout.findViewById(R.id.imageViewFav))
				.setVisibility(View.GONE);

		((LinearLayout) findViewById(R.id.idlatoutCallLogTo))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutVoiceMail))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.textViewNotes)).setText(getResources()
				.getString(R.string.note_details));
		noteInput = (EditText) findViewById(R.id.editTextlogCallNotes);
		sendButton = (Button) findViewById(R.id.buttonSendEmail);
		sendButton.setText(getResources().getString(R.string.add_note));
		// The activity itself handles the send click, in onClick below.
		sendButton.setOnClickListener(this);
	}

	private void loadContact() {
		contactService = (ContactRepository) ServiceRegistry.getInstance(this)
				.getService("SER_CONTACT_FACDE");
		contactId = getIntent().getIntExtra("CONTACT_ID", 0);
		contact = contactService.getContactById(contactId);

	}

	private void saveNote() {

		try {
			// The note is sent as a NoteEntity typed as Opportunity, with the contact id as a
			// string in its id and the typed text in its stage.
			Opportunity noteRequest = new NoteEntity();
			noteRequest.setId("" + contactId);
			noteRequest.setStage(noteInput.getText().toString());

			SaveNoteTask saveNoteTask = new SaveNoteTask(this, noteRequest);
			// Runs asynchronously; errors raised while building or starting the task are only
			// logged.
			saveNoteTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.buttonSendEmail) {
			// analytics is set in onCreate, so this runs only after onCreate has completed.
			analytics.logEvent("Contact_Save_Note", BundleFactory.createBundle("Contact_Save_Note"));
			saveNote();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		drawerFrameLayout.addView((LinearLayout) (getLayoutInflater()
				.inflate(R.layout.layout_log_call, null)));

		analytics = FirebaseAnalytics.getInstance(this);


		loadContact();
		setupViews();

	}

	public class SaveNoteTask extends ProgressTask {

		private Opportunity noteRequest;

		public SaveNoteTask(Activity context, Opportunity param) {
			super(context, getResources().getString(R.string.uploading), true,
					false, null);
			this.noteRequest = param;
		}

		@Override
		protected Response doInBackground(Void... params) {

			// Runs off the main thread and hands the repository's Response to onPostExecute.
			return contactService.save(noteRequest);
		}

		@Override
		protected void onPostExecute(Response result) {

			// The progress dialog is dismissed here directly, not through super.onPostExecute.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			Logger.log("", "task In Post Execute");

			Logger.log(logTag, " onPostExecute() result:" + result);

			// On failure the response message, mapped through getErrorMessage, is shown and the
			// typed note stays in place.
			if (result.isSuccess()) {
				finish();
			} else {
				showMessage(getErrorMessage(result.getMessage()));
			}

		}

		@Override
		protected void onPreExecute() {
			Logger.log("", "In task Pre Execute");
			super.onPreExecute();
		}

	}
}
