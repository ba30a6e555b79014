/*
 * An Android screen for creating a calendar meeting or task tied to a contact. onCreate inflates
 * the form into the drawer layout, then loadData fetches the calendar and contact services and the
 * contact list, and setupViews wires the buttons and clicks the meeting button so meeting mode is
 * the starting state. The meetingMode and taskMode flags, which the two mode buttons switch,
 * decide which fields are shown, checked in validateForm, copied into the event in saveEvent, and
 * which repository call CalendarSaveTask makes. Date fields are filled only through
 * DateTimePickerDialog, and a contact is picked from an autocomplete list keyed by the same
 * strings as contactMap.
 */
package com.zenvonor.crm.calender.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.util.DateTimeUtils;
import app.util.Logger;
import app.calendar.api.CalendarEvent;
import app.calendar.api.CalendarEventRepository;
import app.calendar.impl.CalendarEventRecord;
import app.common.ProgressTask;
import app.common.Response;
import app.bundles.BundleFactory;
import app.contact.facade.ContactImpl;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click, focus and autocomplete-item listener; onClick tells the sources apart by
 * view id, so every view it is attached to needs a distinct id covered by its switch.
 */
public class ActivityAddEvent extends BaseDrawerActivity implements
		View.OnFocusChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Variables.
	 */
	private ContactLayoutFactory headerFactory;
	private EditText subjectInput;
	private AutoCompleteTextView searchInput;
	private EditText startTimeInput;
	private EditText endTimeInput;
	private EditText locationInput;
	private EditText detailsInput;
	private Button addTaskButton;
	private Button meetingButton;
	private Button taskButton;

	/**
	 * Written by DateTimePickerDialog as year-month-dayThour:minute built from the raw picker
	 * numbers, without zero padding, so the month is zero-based as DatePicker returns it.
	 */
	private String endDateTime;
	private String startDateTime;

	/**
	 * Each setup method sets one flag true and the other false; both stay false only until
	 * setupViews performs the meeting-button click.
	 */
	private boolean meetingMode = false;
	private boolean taskMode = false;
	/**
	 * Keys are a contact's group and home phone joined by one space; getContactMap adds to this
	 * map on every call and never clears it, so a repeated key overwrites the earlier contact.
	 */
	private Map<String,Contact> contactMap = new HashMap<String,Contact>();
	/**
	 * Set by an autocomplete pick and reset to null when the search box is emptied; saveEvent
	 * writes "0" as the summary when it is null.
	 */
	private Contact selectedContact;

	private String logTag;
	private FirebaseAnalytics analytics;
	private SharedPreferences preferences;

	/**
	 * Inner class for saving meeting and task
	 *
	 */
	public class CalendarSaveTask extends ProgressTask {
		/**
		 * Variables
		 */
		private CalendarEvent request;

		/**
		 * Constructors.
		 *
		 * @param activity
		 * @param request
		 */
		public CalendarSaveTask(Activity activity, CalendarEvent request) {
			// The progress text comes from the uploading string resource; the other arguments go
			// to ProgressTask unchanged.
			super(activity, getResources().getString(R.string.uploading), true,
					false, null);
			this.request = request;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response doInBackground(Void... arg0) {
			Response response = null;
			// Meeting mode goes to saveEventWithTag and task mode to updateEventWithTag, both
			// given the stored LOGIN_ENVIRONMENT value, which defaults to "Cloud". The display
			// name must parse as an integer, or Integer.parseInt throws NumberFormatException on
			// the background thread.
			if (meetingMode){
				analytics.logEvent("Add_Calendar_Meeting", BundleFactory.createBundle("Add_Calendar_Meeting"));
				Contact contact = contactFacade.getContactById(Integer.parseInt(request.getDisplayName()));
				response = calendarFacade.saveEventWithTag(request,preferences.getString("LOGIN_ENVIRONMENT", "Cloud"),contact);
			}
			if (taskMode){
				analytics.logEvent("Add_Calendar_Task", BundleFactory.createBundle("Add_Calendar_Task"));
				Contact contact = contactFacade.getContactById(Integer.parseInt(request.getDisplayName()));
				response = calendarFacade.updateEventWithTag(request,preferences.getString("LOGIN_ENVIRONMENT", "Cloud"),contact);
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			Logger.debug("ActivityAddEvent", " onPostExecute() result:" + response);
			// Success closes the activity and returns to the previous screen; on failure the form
			// stays open with its input so the user can retry.
			if (response.isSuccess()) {
				finish();
			} else {
				// show error.
				showMessage(getErrorMessage(response.getMessage()));
			}
		}
	}

	/**
	 * Saving Event.
	 */
	private void saveEvent() {
		// Validation shows its own message, so an invalid form just stops here without building an
		// event.
		if (!validateForm()) {
			return;
		}

		// build event.
		CalendarEventRecord event = new CalendarEventRecord();
		// In meeting mode the subject text goes into setEndDate and the contact's id, group, home
		// phone and title into summary, owner, event title and priority; the displayed 12-hour
		// start and end strings are converted back by DateTimeUtils.toIsoFromDisplay.
		if (meetingMode){
			event.setEndDate(subjectInput.getText().toString());
			if (selectedContact != null){
				event.setSummary(selectedContact.getId());
				event.setOwner(selectedContact.getGroup());
				event.setEventTitle(selectedContact.getHomePhone());
				event.setPriority(selectedContact.getTitle());
			}else {
				// With no contact picked the summary is "0".
				event.setSummary("0");
			}
			event.setAttendees(DateTimeUtils.toIsoFromDisplay(startTimeInput.getText().toString()));
			event.setRecurrence(DateTimeUtils.toIsoFromDisplay(endTimeInput.getText().toString()));
			event.setReminder(locationInput.getText().toString());
			event.setDetails(detailsInput.getText().toString());

		}if (taskMode){
			event.setEndDate(subjectInput.getText().toString());
			if (selectedContact != null){
				event.setSummary(selectedContact.getId());
				event.setOwner(selectedContact.getGroup());
				event.setEventTitle(selectedContact.getHomePhone());
				event.setPriority(selectedContact.getTitle());
			}else {
				event.setSummary("0");
			}
			Logger.debug(logTag,"");
			event.setAttendees(DateTimeUtils.toIsoFromDisplay(startTimeInput.getText().toString()));
			event.setDetails(detailsInput.getText().toString());
		}
		Logger.debug(logTag,"event is : "+event.getData().toString());

		// save activity
		CalendarSaveTask task = new CalendarSaveTask(this, event);
		// execute returns at once; the activity is finished, or an error shown, later in
		// onPostExecute.
		task.execute();
	}

	/**
	 * Setting views For meeting mode.
	 */
	private void setupMeetingMode() {
		meetingMode = true;
		taskMode = false;

		// Both mode buttons need a GradientDrawable background or these casts throw
		// ClassCastException; the active button becomes dark grey with white text and the other
		// light grey.
		GradientDrawable background = (GradientDrawable)meetingButton.getBackground();
		background.setColor(getResources().getColor(R.color.dark_grey));
		meetingButton.setTextColor(Color.WHITE);
		GradientDrawable otherBackground = (GradientDrawable)taskButton.getBackground();
		otherBackground.setColor(getResources().getColor(R.color.light_gray));
		taskButton.setTextColor(getResources().getColor(R.color.text_color));

		// The views are bound here, and setupTaskMode reuses subjectInput and detailsInput without
		// binding them, so meeting mode must run first, which setupViews ensures.
		subjectInput = (EditText) findViewById(R.id.editTextSubject);
		searchInput = (AutoCompleteTextView) findViewById(R.id.editTextSearch);
		// Suggestions are the current contactMap keys; a threshold of 1 shows them after the first
		// typed character.
		ArrayList<String> groups = new ArrayList<String>(getContactMap().keySet());
		ArrayAdapter<String> arrayAdapter= new ArrayAdapter<>(this,
				R.layout.layout_spinner_item,groups);
		searchInput.setThreshold(1);
		searchInput.setAdapter(arrayAdapter);
		searchInput.setOnItemClickListener(this);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Clearing the search box forgets the chosen contact, so a later save falls back
				// to summary "0".
				if (searchInput.getText().toString().isEmpty()){
					selectedContact = null;
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		startTimeInput = (EditText) findViewById(R.id.editTextStartTime);
        // Input type 0 is InputType.TYPE_NULL, so no soft keyboard opens and a tap goes to
        // onClick, which shows the picker instead.
        startTimeInput.setInputType(0);
        startTimeInput.setOnClickListener(this);
		endTimeInput = (EditText) findViewById(R.id.editTextEndTime);
        endTimeInput.setInputType(0);
        endTimeInput.setOnClickListener(this);
		locationInput = (EditText) findViewById(R.id.editTextLocation);
		detailsInput = (EditText) findViewById(R.id.editTextDetails);

		// Restores the start-time label and the end-time and location views that task mode renames
		// or hides.
		findViewById(R.id.textViewStartTime).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.textViewStartTime)).setText(getResources().getString(R.string.start_time));
		findViewById(R.id.textViewEndTime).setVisibility(View.VISIBLE);
		findViewById(R.id.editTextEndTime).setVisibility(View.VISIBLE);
		findViewById(R.id.textViewLocation).setVisibility(View.VISIBLE);
		findViewById(R.id.editTextLocation).setVisibility(View.VISIBLE);

		// Each switch of mode clears the form, so text typed in one mode is not carried into the
		// other.
		subjectInput.setText("");
		startTimeInput.setText("");
		endTimeInput.setText("");
		locationInput.setText("");
		detailsInput.setText("");
	}

	/**
	 * Setting views For task mode.
	 */
	private void setupTaskMode() {
		taskMode = true;
		meetingMode = false;

		GradientDrawable background = (GradientDrawable)taskButton.getBackground();
		background.setColor(getResources().getColor(R.color.dark_grey));
		taskButton.setTextColor(Color.WHITE);
		GradientDrawable otherBackground = (GradientDrawable)meetingButton.getBackground();
		otherBackground.setColor(getResources().getColor(R.color.light_gray));
		meetingButton.setTextColor(getResources().getColor(R.color.text_color));

		((TextView)findViewById(R.id.textViewStartTime)).setText(getResources().getString(R.string.due_time));
		startTimeInput = (EditText) findViewById(R.id.editTextStartTime);
        startTimeInput.setInputType(0);
        startTimeInput.setOnClickListener(this);
		findViewById(R.id.textViewEndTime).setVisibility(View.GONE);
		findViewById(R.id.editTextEndTime).setVisibility(View.GONE);
		findViewById(R.id.textViewLocation).setVisibility(View.GONE);
		findViewById(R.id.editTextLocation).setVisibility(View.GONE);
		subjectInput.setText("");
		startTimeInput.setText("");
		detailsInput.setText("");
	}
	/**
	 * Getting contact map from display name to contact.
	 */

	private Map<String,Contact> getContactMap(){
		// For each contact the key is its group, one space, then its home phone, each first passed
		// through nullToEmpty.
		if (contacts != null && !contacts.isEmpty()){
			for (int i=0 ; i<contacts.size(); i++){
				contactMap.put(nullToEmpty(contacts.get(i).getGroup()) + " "+nullToEmpty(contacts.get(i).getHomePhone()),contacts.get(i));
			}
		}
		return contactMap ;
	}
	/**
	 * Initializing views.
	 */
	private void setupViews() {
		// hide left menu button
		drawerButton.setVisibility(View.GONE);

		// INVISIBLE, not GONE, keeps the add button's space in the header layout.
		addButton.setVisibility(View.INVISIBLE);

		// hook up back button
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// hook up add button to save event.
		addTaskButton = (Button) findViewById(R.id.buttonAddTaskToCrm);
		addTaskButton.setOnClickListener(this);

		// The summary header is inserted at index 0 of the menu header layout so it sits above its
		// other children.
		headerFactory = new ContactLayoutFactory(this, null);
		LinearLayout headerLayout = headerFactory.createContactSummaryHeader(
				getResources().getString(R.string.calendar), "", "", false);
		// hide favourite icon
		ImageView favIcon = (ImageView) headerLayout
				.findViewById(R.id.imageViewFav);
		favIcon.setVisibility(View.GONE);

		LinearLayout menuheaderLayout = (LinearLayout) findViewById(R.id.layoutMenuHeader);
		menuheaderLayout.addView(headerLayout, 0);

		meetingButton = (Button) findViewById(R.id.buttonMeeting);
		meetingButton.setOnClickListener(this);
		taskButton = (Button) findViewById(R.id.buttontask);
		taskButton.setOnClickListener(this);
		// performClick calls onClick, which runs setupMeetingMode, binding the form views and
		// making meeting the default mode.
		meetingButton.performClick();
	}

	private CalendarEventRepository calendarFacade;
	private ContactRepository contactFacade;
	private ArrayList<Contact> contacts;

	private void loadData() {
		calendarFacade = (CalendarEventRepository) ServiceRegistry.getInstance(this).
                getService("SER_CALENDAR_FACDE");
		contactFacade = (ContactRepository) ServiceRegistry.getInstance(this).
                getService("SER_CONTACT_FACDE");

		// The cast requires getContacts to return an ArrayList. The default contact is added only
		// when the list is non-empty, then the list is sorted by Contact's natural ordering.
		contacts = (ArrayList<Contact>) contactFacade.getContacts();
		if (contacts != null && contacts.size()>0){
			Contact defaultContact =ContactImpl.createDefault();
			if(defaultContact != null){
				contacts.add(defaultContact);
				Collections.sort(contacts);
			}
		}

		// Kept for the save task, which reads LOGIN_ENVIRONMENT from these preferences.
		preferences = getSharedPreferences("MyPREFERENCES",
                Context.MODE_PRIVATE);
		Logger.debug(logTag,"LOGIN_ENVIRONMENT " + preferences.getString("LOGIN_ENVIRONMENT", "Cloud"));
	}

	/**
	 * Validating form fields.
	 */
	private boolean validateForm() {
		// Checks run in order and only the first failure is reported; with neither mode set it
		// returns false without any message.
		String errorMessage = null;
		if (meetingMode){
			if (subjectInput.getText().toString().length() == 0) {
				errorMessage = "Subject Cannot be blank";
			}else if (startTimeInput.getText().toString().length() == 0
					|| endTimeInput.getText().toString().length() == 0) {
				errorMessage = "Date Must be specified";
			}
		}else if (taskMode) {
			if (subjectInput.getText().toString().length() == 0) {
				errorMessage = "Subject Cannot be blank";
			}else if (startTimeInput.getText().toString().length() == 0){
				errorMessage = "Date Must be specified";
			}
		}else{
			return false;
		}
		// show message.
		if (errorMessage != null) {
			showMessage(getErrorMessage(errorMessage));
			return false;
		}
		return true;
	}
	/**
	 * On Click Listeners.
	 */
	@Override
	public void onClick(View v) {
		// Save, the two mode buttons and the two date fields all route here; other ids fall
		// through with no action.
		switch (v.getId()) {
		case R.id.buttonAddTaskToCrm:
			analytics.logEvent("Comm_Save", BundleFactory.createBundle("Comm_Save"));
			saveEvent();
			break;
		case R.id.buttonMeeting:
			setupMeetingMode();
			break;
		case R.id.editTextStartTime:
			DateTimePickerDialog startTimeDialog=new DateTimePickerDialog(this,R.id.editTextStartTime);
			startTimeDialog.show();
			break;
		case R.id.editTextEndTime:
			DateTimePickerDialog endTimeDialog=new DateTimePickerDialog(this,R.id.editTextEndTime);
			endTimeDialog.show();
			break;
		case R.id.buttontask:
			setupTaskMode();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logTag = "ActivityAddEvent";
		super.onCreate(savedInstanceState);
		LinearLayout bodyView = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.layout_calendar_addevent, null);
		drawerFrameLayout.addView(bodyView);

		// loadData has to run before setupViews, because the meeting-mode setup reads the contact
		// list to build the autocomplete adapter.
		loadData();
		setupViews();
		// analytics is only read from click handlers and the save task, which can run only after
		// onCreate has returned.
		analytics = FirebaseAnalytics.getInstance(this);
		analytics.logEvent("Add_Communication", BundleFactory.createBundle("Add_Communication"));

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Opens the picker when a date field gains focus, as onClick does on a tap; losing focus
		// does nothing.
		int id=view.getId();
		DateTimePickerDialog dialog;
		switch(id) {
			case R.id.editTextStartTime:
				if (hasFocus) {
					startTimeInput.setInputType(0);
					dialog=new DateTimePickerDialog(this,R.id.editTextStartTime);
					dialog.show();
				}
				break;
			case R.id.editTextEndTime:
				if (hasFocus) {
					endTimeInput.setInputType(0);
					dialog=new DateTimePickerDialog(this,R.id.editTextEndTime);
					dialog.show();
				}
				break;
		}

	}
	/**
	 * Inner Class For Date Time Picker Dialog
	 */

	class DateTimePickerDialog extends Dialog implements View.OnClickListener {
		private Button setTimeButton;

		private int targetFieldId;
		private TimePicker timePicker;
		private DatePicker datePicker;

		/**
		 * targetFieldId records which form field the chosen value is written to when the set
		 * button is pressed.
		 */
		public DateTimePickerDialog(Context context, int targetFieldId) {
			super(context);
			this.targetFieldId = targetFieldId;

			setContentView(R.layout.layout_custom_picker_dialog);
			setTitle("Set Time");

			bindViews();
		}

		private void bindViews() {
			datePicker = (DatePicker) findViewById(R.id.dp);
			timePicker = (TimePicker) findViewById(R.id.tp);
			setTimeButton = (Button) findViewById(R.id.buttonSetTime);
			setTimeButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The Calendar starts at the current time, so seconds and milliseconds keep their
			// current values while date, hour and minute come from the pickers.
			Calendar calendar=Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			calendar.set(Calendar.MONTH, datePicker.getMonth());
			calendar.set(Calendar.YEAR, datePicker.getYear());
			calendar.set(Calendar.HOUR_OF_DAY,timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE,timePicker.getCurrentMinute());
			// The pattern gives an ISO-like string ending in a numeric zone offset such as +0530,
			// which DateTimeUtils.formatDateTime12h turns into the 12-hour text shown in the
			// field.
			SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			String dateTimeStr= formatter.format(calendar.getTime());
			Logger.debug(logTag,"calender date :"+calendar.getTime());
			Logger.debug(logTag,"dateTimeStr: "+dateTimeStr);
			Logger.debug(logTag,"formated date :"+ DateTimeUtils.formatDateTime12h(""+dateTimeStr));

			switch (targetFieldId ) {

			case R.id.editTextStartTime:
				startDateTime = datePicker.getYear() + "-" + datePicker.getMonth()
				+ "-" + datePicker.getDayOfMonth() + "T"
				+ timePicker.getCurrentHour() + ":"
				+ timePicker.getCurrentMinute();
				startTimeInput.setText( DateTimeUtils.formatDateTime12h(""+dateTimeStr));
				break;
			case R.id.editTextEndTime:
				endDateTime= datePicker.getYear() + "-" + datePicker.getMonth()
				+ "-" + datePicker.getDayOfMonth() + "T"
				+ timePicker.getCurrentHour() + ":"
				+ timePicker.getCurrentMinute();
				endTimeInput.setText( DateTimeUtils.formatDateTime12h(""+dateTimeStr));
				break;
			default:
				// An unknown target id returns before dismiss, so the dialog stays open.
				return;
			}
			dismiss();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selection fills the box with a map key, so the contact is looked up by the box's
		// exact text; getContactMap refreshes the map before the lookup, and a key that no longer
		// matches yields null.
		if (searchInput.getText().toString().length() > 0 && getContactMap().size() > 0){
			Logger.info(logTag,"text is: "+searchInput.getText().toString());
			selectedContact = contactMap.get(searchInput.getText().toString());
		}
	}
}
