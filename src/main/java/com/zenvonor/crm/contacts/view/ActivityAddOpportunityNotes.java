/*
 * Adds a note to one opportunity, whose data arrives as JSON in the OPPORTUNITY_JSON intent extra.
 * onResume inflates the layout, parses the opportunity and builds the views, and only then
 * restores a draft, because the draft key needs the opportunity id and the text needs noteInput. A
 * draft for opportunity 42 lives under PREFRENCE_NOTE42. The send button starts
 * SaveOpportunityNoteTask, which saves through the opportunity repository in the background and
 * either closes the screen or shows the error.
 */
package com.zenvonor.crm.contacts.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Logger;
import app.common.ProgressTask;
import app.common.Response;
import app.crm.opportunity.api.LeadModel;
import app.crm.opportunity.api.OpportunityRepository;
import app.crm.opportunity.OpportunityImpl;
import app.crm.opportunity.OpportunityNoteRecord;
import org.json.JSONObject;

import com.crashlytics.android.Crashlytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;

/**
 * Screen for adding a note to an opportunity. The views are rebuilt on every resume, and unsent
 * text is kept in shared preferences, per opportunity, across a pause.
 */
public class ActivityAddOpportunityNotes extends BaseDrawerActivity {

	/**
	 * Log lines from this screen appear under ActivityAddNotes's class name.
	 */
	private static final String logTag = ActivityAddNotes.class.getName();

	private Button sendButton;

	private OpportunityRepository opportunityService;

	private EditText noteInput;

	private OpportunityImpl opportunity;

	private SharedPreferences preferences;

	/**
	 * Must run after layout_log_call is inflated, since every view it looks up lives there; it
	 * also points noteInput at the freshly inflated field.
	 */
	private void setupViews() {

		drawerButton.setVisibility(View.GONE);
		addButton.setVisibility(View.INVISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		LinearLayout logCallLayout = (LinearLayout) findViewById(R.id.logCallLayout);

		((LinearLayout) findViewById(R.id.idlatoutCallLogTo))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutVoiceMail))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.textViewNotes)).setText(getResources()
				.getString(R.string.note_details));
		noteInput = (EditText) findViewById(R.id.editTextlogCallNotes);
		sendButton = (Button) findViewById(R.id.buttonSendEmail);
		sendButton.setText(getResources().getString(R.string.add_note));
		sendButton.setOnClickListener(this);
	}

	/**
	 * Builds a new OpportunityImpl from the JSON extra each time; a missing or malformed extra is
	 * caught and logged, and then opportunityService is not assigned on that pass.
	 */
	private void loadOpportunity() {

		try {
			opportunity = new OpportunityImpl();
			opportunity.setData((new JSONObject(getIntent().getStringExtra(
					"OPPORTUNITY_JSON"))));
			Logger.log(logTag,
					"opportunity json is" + opportunity.getData());

			opportunityService = (OpportunityRepository) ServiceRegistry
					.getInstance(this).getService(
							"SER_OPPORTUNITY_FACDE");
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	private void saveNote() {

		try {
			LeadModel noteRequest = new OpportunityNoteRecord();
			// Only the opportunity id and the typed text go into the request.
			noteRequest.setOppoId(opportunity.getOppoId());
			noteRequest.setNoteDescription(noteInput.getText().toString());

			SaveOpportunityNoteTask saveOpportunityNoteTask = new SaveOpportunityNoteTask(
					this, noteRequest);
			saveOpportunityNoteTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.buttonSendEmail) {
			saveNote();
		}
	}

	/**
	 * Nothing is built here; the layout, data and views are all set up in onResume, which follows
	 * onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	// Keeps the unsent note, under its opportunity's id, so onResume can restore it.
	@Override
	protected void onPause() {
		try {

			Logger.log(logTag, "onPause() called");
			// Uses the same PREFRENCE_NOTE file that onResume reads.
			preferences = this.getSharedPreferences("PREFRENCE_NOTE", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("PREFRENCE_NOTE" + opportunity.getOppoId(), noteInput.getText().toString());
			// apply writes asynchronously, so pausing does not wait on storage.
			editor.apply();
			super.onPause();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	protected void onResume() {
		Logger.log(logTag, "onResume() called");
		try {
			// Clearing first keeps repeated resumes from stacking a second copy of the layout.
			drawerFrameLayout.removeAllViews();
			drawerFrameLayout.addView((LinearLayout) (getLayoutInflater()
					.inflate(R.layout.layout_log_call, null)));

			loadOpportunity();
			setupViews();

			// The text saved for this opportunity is put back only after setupViews has created
			// noteInput, and then the key is removed so it is restored just once.
			String noteKey = "PREFRENCE_NOTE" + opportunity.getOppoId();
			preferences = this.getSharedPreferences("PREFRENCE_NOTE", Context.MODE_PRIVATE);
			if (preferences.contains(noteKey)) {
				Logger.log(logTag, " before data is:" + preferences
						.getString(noteKey, ""));
				noteInput.setText(preferences.getString(noteKey, ""));

					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(noteKey, "");
					editor.remove(noteKey);
					editor.commit();

					Logger.log(logTag, " after data is:" + preferences
							.getString(noteKey, ""));
			}
			super.onResume();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	public class SaveOpportunityNoteTask extends ProgressTask {

		private LeadModel noteRequest;

		public SaveOpportunityNoteTask(Activity context, LeadModel param) {
			super(context, getResources().getString(R.string.uploading), true,
					false, null);
			this.noteRequest = param;
		}

		@Override
		protected Response doInBackground(Void... params) {

			// Runs off the main thread, using the opportunityService found by the last
			// loadOpportunity.
			return opportunityService.save(noteRequest);
		}

		@Override
		protected void onPostExecute(Response result) {

			super.onPostExecute(result);

			// A successful save closes the screen, leaving no draft for onPause to keep; a failure
			// shows the error and keeps the text so the user can try again.
			if (result.isSuccess()) {
				noteInput.setText("");
				finish();
			} else {
				showMessage(getErrorMessage(result.getMessage()));
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
