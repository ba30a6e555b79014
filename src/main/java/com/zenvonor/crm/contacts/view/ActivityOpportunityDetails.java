/*
 * Displays one opportunity with its contact, and lets the user fling sideways through a list of
 * opportunity ids supplied by the caller. onCreate reads the starting id and the id list from the
 * intent and works out the swipe bounds. Each onResume clears the drawer frame, reloads the
 * opportunity and contact through loadData, and rebuilds every view in populateDetails. Swiping
 * changes opportunityId and calls onResume again, so all displayed state comes from that one
 * reload path. Taps arrive through onClick(View), and contact rows open a choice dialog whose
 * picks land in onClick(DialogInterface, int).
 */
package com.zenvonor.crm.contacts.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.ProgressTask;
import app.common.Response;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.history.api.HistoryManager;
import app.login.facade.LoginService;
import app.crm.opportunity.api.OpportunityModel;
import app.crm.opportunity.api.OpportunityRepository;
import app.crm.opportunity.model.OpportunityRecord;
import app.util.Logger;
import app.util.DateTimeUtils;
import app.bundles.BundleFactory;
import app.config.AppSettings;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.ActivityEmail;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;
import com.zenvonor.crm.common.view.OptionListDialog;

import java.util.ArrayList;

/**
 * Acts as its own click, gesture and dialog listener, so onClick is overloaded: one form for views
 * and one for dialog items.
 */
public class ActivityOpportunityDetails extends BaseDrawerActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, DialogInterface.OnClickListener {

	/**
	 * Reloaded on every onResume from opportunityRepository using opportunityId, then read by the
	 * detail getters and the click handlers.
	 */
	private OpportunityModel opportunity;
	private OpportunityRepository opportunityRepository;
	/**
	 * Set only when a mobile or business phone row is tapped, then sent as PHONE_NUMBER to
	 * whichever call or message screen the user picks.
	 */
	private String phoneNumber;
	/**
	 * Row labels of the contact section, in the same order as the values from getContactDetails;
	 * onDetailMenuClicked matches taps by comparing against these exact strings.
	 */
	private String[] contactMenuTitles = null;
	private Contact contact;
	private ContactRepository contactRepository;
	/**
	 * Parsed from the opportunity's contact id in loadData and forwarded as CONTACT_ID to every
	 * screen this activity opens.
	 */
	private int contactId;
	private LinearLayout notesLayout;
	private String logTag;
	/**
	 * Row labels of the details section; their order must match the eight values added in
	 * getOpportunityDetails.
	 */
	private String[] detailMenuTitles = null;
	/**
	 * Labels for the status section, paired by position with the six values of
	 * getOpportunityStatus.
	 */
	private String[] statusMenuTitles = null;
	/**
	 * Two labels paired with the two values of getOpportunityTotals.
	 */
	private String[] totalMenuTitles = null;
	/**
	 * Handed only to the contact section when it is built; the other sections get null.
	 */
	private int[] menuIndices = { 0, 1, 2, 3 };
	private SharedPreferences preferences;
	/**
	 * options for contact layout call, messaging etc
	 */
	private String[] contactOptions = { "Call", "Text Message" };
	private OptionListDialog dialog;
	private FirebaseAnalytics analytics;

	
	
	/**
	 * Bounds and position inside opportunityIds. firstIndex is always 0 and lastIndex is size
	 * minus one, so with five ids the valid range is 0 to 4.
	 */
	private int firstIndex;
	private int lastIndex;
	private int currentIndex;
	/**
	 * Kept equal to opportunityId after every move.
	 */
	private String currentOpportunityId = "";
	private String opportunityId = "";
	private GestureDetector gestureDetector;
	/**
	 * Ordered ids the swipe walks through. It comes from the intent extra named by
	 * AppSettings.oppIdListKey and may be absent.
	 */
	private ArrayList<String> opportunityIds;

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * 
	 * Load data
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void loadData() {

		// Everything below shares one try, so a failure skips the remaining steps and leaves later
		// fields with their previous values. For example, a non-numeric contact id makes parseInt
		// throw after opportunity is updated, so contactId and contact still belong to the earlier
		// opportunity.
		try {

			preferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);

			LoginService loginService = (LoginService) ServiceRegistry
					.getInstance(this).getService("SER_LOGIN_FACDE");

			// The title arrays are rebuilt from string resources on every resume, each in the
			// order its matching getter adds values.
			contactMenuTitles = new String[] {
					getResources().getString(R.string.email),
					getResources().getString(R.string.mobile),
					getResources().getString(R.string.business_phone),
					getResources().getString(R.string.address) };

			detailMenuTitles = new String[] {
					getResources().getString(R.string.type),
					getResources().getString(R.string.source),
					getResources().getString(R.string.certainty),
					getResources().getString(R.string.reference),
					getResources().getString(R.string.description),
					getResources().getString(R.string.details),
					getResources().getString(R.string.opened),
					getResources().getString(R.string.closed) };

			statusMenuTitles = new String[] {
					getResources().getString(R.string.assigned_to),
					getResources().getString(R.string.team),
					getResources().getString(R.string.stage),
					getResources().getString(R.string.priority),
					getResources().getString(R.string.status),
					getResources().getString(R.string.forecast) };

			totalMenuTitles = new String[] {
					getResources().getString(R.string.total_quote_value),
					getResources().getString(R.string.total_order_value) };

			contactRepository = (ContactRepository) ServiceRegistry.getInstance(this)
					.getService("SER_CONTACT_FACDE");
			opportunityRepository = (OpportunityRepository) ServiceRegistry
					.getInstance(this).getService(
							"SER_OPPORTUNITY_FACDE");
			// Looks up whichever id the last swipe or the intent supplied.
			opportunity = opportunityRepository.getOpportunity(opportunityId);
			// The contact is the current opportunity's, which a swipe changes.
			contactId = Integer.parseInt(opportunity.getContactId());
			contact = contactRepository.getContactById(contactId);
			HistoryManager _historyService = (HistoryManager) ServiceRegistry
					.getInstance(this).getService(
							"SER_HISTORY_FACDE");

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * 
	 * Populate details
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void populateDetails() {
		// Hides the drawer and add buttons inherited from the base layout and sends the back
		// button to onBackPressed.
		drawerButton.setVisibility(View.GONE);
		addButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Relies on onResume having just inflated layout_notes into the drawer frame, since
		// layoutNotes is looked up in that layout.
		notesLayout = (LinearLayout) findViewById(R.id.layoutNotes);
		ContactLayoutFactory factory = new ContactLayoutFactory(this,
				notesLayout);
		// The header takes the description first and the name second, with each null turned into
		// an empty string.
		boolean isFav = isFavourite(opportunity);
		LinearLayout linearLayoutContactHeader = factory
				.createContactSummaryHeader(
						nullToEmpty(opportunity.getOpportunityDescription()),
						nullToEmpty(opportunity.getName()), "", isFav);
		LinearLayout linearLayoutContactHeaderBottomDivider = (LinearLayout) linearLayoutContactHeader
				.findViewById(R.id.contactHeaderDivider);
		linearLayoutContactHeaderBottomDivider.setVisibility(View.VISIBLE);
		notesLayout.addView(linearLayoutContactHeader);
		// Of the factory's option buttons, history and opportunities are hidden on this screen.
		LinearLayout linearLayoutContactButtons = factory
				.createContactOptions();

		((ImageView) linearLayoutContactButtons
				.findViewById(R.id.buttonContactHistory))
				.setVisibility(View.GONE);
		((ImageView) linearLayoutContactButtons
				.findViewById(R.id.buttonContactOpportunities))
				.setVisibility(View.GONE);

		// When the custom menu preference is off, as it is by default, the notes button gets
		// wrap-content params with a 5-pixel left margin and left gravity, and the custom fields
		// button is hidden.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 0, 0, 0);
		lp.gravity = Gravity.LEFT;
		if (!preferences.getBoolean(AppSettings.showCustomMenuKey, false)) {
			((ImageView) linearLayoutContactButtons
					.findViewById(R.id.buttonContactNotes))
					.setLayoutParams(lp);
			((ImageButton) linearLayoutContactButtons
					.findViewById(R.id.buttonCustomFields))
					.setVisibility(View.GONE);
		}

		// Views are appended in the order the screen shows them: header, buttons, then the For,
		// Details, Status and Totals sections.
		notesLayout.addView(linearLayoutContactButtons);

		// getContactDetails reads contact without a null check, so this section needs loadData to
		// have found a contact.
		notesLayout.addView(factory.createDetailsSection(
				getResources().getString(R.string.for_),
				toList(contactMenuTitles), getContactDetails(), menuIndices));
		notesLayout.addView(factory.createDetailsSection(
				getResources().getString(R.string.details),
				toList(detailMenuTitles), getOpportunityDetails(), null));
		notesLayout.addView(factory.createDetailsSection(
				getResources().getString(R.string.status),
				toList(statusMenuTitles), getOpportunityStatus(), null));
		notesLayout.addView(factory.createDetailsSection(
				getResources().getString(R.string.opportunity_total),
				toList(totalMenuTitles), getOpportunityTotals(), null));
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Swipe previous and Next Opportunity
	 * 
	 * @param index
	 */
	private void swipeOpportunity(int index) {

		// Index 0 moves forward and 1 moves back; any other value only logs. At the ends nothing
		// happens, so with lastIndex 4 and currentIndex 4 a forward swipe leaves the screen
		// unchanged.
		if (index == 0) { // left(Next)

			// If the starting id was not in the list, currentIndex is -1, so a forward swipe lands
			// on index 0 and a backward one does nothing.
			if (currentIndex < lastIndex) // last
			{
				currentIndex++;
				currentOpportunityId = opportunityIds.get(currentIndex);
				opportunityId = currentOpportunityId;
				// Calling onResume directly reloads and rebuilds the whole screen for the new id,
				// and this includes the call through to the base class onResume.
				onResume();
			}
		} else if (index == 1) // Right(Previous)
		{
			if (currentIndex > firstIndex) {
				currentIndex--;
				currentOpportunityId = opportunityIds.get(currentIndex);
				opportunityId = currentOpportunityId;
				onResume();
			}
		}
		Logger.log(logTag, "takeActionOnSwipe() _currentSelectedButtonIndex: "
				+ currentIndex);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Checking whether favourite or not
	 * 
	 * @param opportunity
	 */
	private boolean isFavourite(OpportunityModel opportunity) {
		// Returns true only for the flag "T" in either case. A null flag, any other text, or an
		// exception such as a null opportunity all give false.
		boolean isFav = false;
		try {

			String favStr = opportunity.getIsFavourite();

			if (null != favStr && favStr.equalsIgnoreCase("T")) {

				isFav = true;

			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return isFav;

	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * on contactActionButtonClicked ()
	 * 
	 * @param v
	 */
	private void onContactActionClicked(View v) {
		try {
			// The choice is identified by the label text in the clicked row, which must match
			// contactOptions exactly. "Call" opens the call log screen and "Text Message" opens
			// the message screen, each given phoneNumber and contactId.
			String option = ((TextView) ((LinearLayout) v)
					.findViewById(R.id.textViewcontactName)).getText()
					.toString();
			if (option.equals(contactOptions[0])) {

				Toast.makeText(this, "call", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ActivityOpportunityDetails.this,
						ActivityCallLog.class);
				intent.putExtra("PHONE_NUMBER", phoneNumber);
				intent.putExtra("CONTACT_ID", contactId);
				startActivity(intent);
				dialog.dismiss();

			}
			if (option.equals(contactOptions[1])) {
				Toast.makeText(this, "text message", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ActivityOpportunityDetails.this,
						ActivityMessageContact.class);
				intent.putExtra("PHONE_NUMBER", phoneNumber);
				intent.putExtra("CONTACT_ID", contactId);
				startActivity(intent);
				dialog.dismiss();

			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * showContactOptionsDialog
	 */
	private void showChoiceDialog(String[] options) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose an Option");

		// Item picks go to onClick(DialogInterface, int) with the item's position, so the order of
		// options decides the action. Cancel has no listener and only closes the dialog.
		builder.setItems(options, this);
		builder.setNegativeButton("Cancel", null);
		AlertDialog alert = builder.create();

		alert.show();
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * onDetailMenuClicked ()
	 * 
	 * @param v
	 */
	private void onDetailMenuClicked(View v) {
		final Intent intent;

		// The tapped row's title selects the action by equality with contactMenuTitles; a title
		// matching none of the four returns without starting anything.
		String title = ((TextView) ((LinearLayout) v)
				.findViewById(R.id.textViewDetailTitle)).getText().toString();
		Logger.log(ActivityOpportunityDetails.class.getName(),
				"menu title is :" + title);

		if (title.equals(contactMenuTitles[0])) // Email
		{
			intent = new Intent(ActivityOpportunityDetails.this,
					ActivityEmail.class);
			intent.putExtra("EmailId", contact.getPhone());
			intent.putExtra("CONTACT_ID", contactId);
		} else if (title.equals(contactMenuTitles[1])) {

			// Both phone rows only store phoneNumber and open the choice dialog, returning before
			// startActivity. The call or message screen starts once an option is picked.
			phoneNumber = contact.getDepartment();
			Logger.log(logTag, "mobile no is " + contact.getDepartment());
			showChoiceDialog(contactOptions);
			return;
		} else if (title.equals(contactMenuTitles[2])) // Phone
		{

			// The business number joins three contact fields, treating nulls as empty text: "555",
			// null and "12" give "55512". getContactDetails builds the same string for the row
			// shown.
			phoneNumber = nullToEmpty(nullToEmpty(contact.getWorkPhone())
					+ nullToEmpty(contact.getCity())
					+ nullToEmpty(contact.getYear()));

			Logger.log(logTag, "mobile no is " + contact.getYear());
			showChoiceDialog(contactOptions);
			return;
		} else if (title.equals(contactMenuTitles[3])) // Address
		{
			// The address screen is opened with no extras.
			intent = new Intent(ActivityOpportunityDetails.this,
					ActivityViewAddress.class);
		} else {
			return;
		}
		startActivity(intent);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * getOpportunity details
	 */
	public ArrayList<String> getOpportunityDetails() {
		// Returns an empty list when no opportunity is loaded. Otherwise it returns eight strings
		// in detailMenuTitles order, with certainty suffixed by a percent sign and both dates
		// passed through DateTimeUtils.formatDateTime12h.
		ArrayList<String> details = new ArrayList<String>();
		if (opportunity != null) {
			details.add(nullToEmpty(opportunity.getType()));
			details.add(nullToEmpty(opportunity.getSource()));
			details.add(nullToEmpty(opportunity.getCertainty() + "%"));
			details.add(nullToEmpty(opportunity.getReference()));
			details.add(nullToEmpty(opportunity.getOpportunityDescription()));
			details.add(nullToEmpty(opportunity.getNote()));
			details.add(nullToEmpty(DateTimeUtils.formatDateTime12h(opportunity.getOpeningDate())));
			details.add(nullToEmpty(DateTimeUtils.formatDateTime12h(opportunity.getCloseDate())));
		}

		return details;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * getContact details
	 */
	public ArrayList<String> getContactDetails() {
		// Produces four values paired with contactMenuTitles: the getPhone value, the
		// getDepartment value, the joined business number and the getZip value.
		ArrayList<String> details = new ArrayList<String>();
		details.add(nullToEmpty(contact.getPhone()));
		details.add(nullToEmpty(contact.getDepartment()));

		String businessPhone = nullToEmpty(contact.getWorkPhone())
				+ nullToEmpty(contact.getCity())
				+ nullToEmpty(contact.getYear());
		businessPhone = nullToEmpty(businessPhone);
		details.add(nullToEmpty(businessPhone));
		details.add(nullToEmpty(contact.getZip()));
		return details;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * getOpportunityTotals
	 */
	public ArrayList<String> getOpportunityTotals() {
		// Returns the quote and order totals, each made non-null and then passed through
		// DateTimeUtils.spaceThousandsForFrenchLocale. The list is empty when there is no
		// opportunity.
		ArrayList<String> details = new ArrayList<String>();
		if (opportunity != null) {

			details.add(DateTimeUtils.spaceThousandsForFrenchLocale(nullToEmpty(opportunity.getTotalQuoteValue())));
			details.add(DateTimeUtils.spaceThousandsForFrenchLocale(nullToEmpty(opportunity.getTotalOrderValue())));
		}
		return details;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * getOpportunityStatus
	 */
	public ArrayList<String> getOpportunityStatus() {
		// Returns six values in statusMenuTitles order; only the forecast goes through the
		// thousands formatting.
		ArrayList<String> details = new ArrayList<String>();
		if (opportunity != null) {
			details.add(nullToEmpty(opportunity.getAssignedUser()));
			details.add(nullToEmpty(opportunity.getTeam()));
			details.add(nullToEmpty(opportunity.getStage()));
			details.add(nullToEmpty(opportunity.getPriority()));
			details.add(nullToEmpty(opportunity.getStatus()));
			details.add(DateTimeUtils.spaceThousandsForFrenchLocale(nullToEmpty(opportunity.getForecast())));
		}

		return details;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * onCreate
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		analytics=FirebaseAnalytics.getInstance(this);
		logTag = "ActivityOpportunityDetails";
		// Made first, so dispatchTouchEvent has it even when the lines below throw.
		gestureDetector = new GestureDetector(this);
		try {

			// The first opportunity shown comes from the OPPORTUNITY_ID extra; loading itself
			// waits for onResume.
			opportunityId = getIntent().getStringExtra("OPPORTUNITY_ID");
			currentOpportunityId = opportunityId;
			opportunityIds = getIntent().getStringArrayListExtra(AppSettings.oppIdListKey);
			firstIndex = 0;
			// A missing list throws here; both indexes stay 0, so a fling moves nowhere.
			lastIndex = opportunityIds.size() - 1;
			// indexOf gives -1 when the id is not in the list.
			currentIndex = opportunityIds.indexOf(currentOpportunityId);

			Logger.log(logTag, "_contactIdList is  :" + opportunityIds);
			Logger.log(logTag, "_contactIdList size is  :"+ opportunityIds.size());

			Logger.log(logTag, "SWIPE_START_INDEX is :" + firstIndex);
			Logger.log(logTag, "SWIPE_END_INDEX is :" + lastIndex);
			Logger.log(logTag, "_currentArrayIndex is :" + currentIndex);

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * dispatchTouchEvent
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector before normal dispatch. Its result is ignored,
		// so child views still get the event while a fling anywhere on screen can swipe.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		try {
			// Only horizontal travel counts. With e1 at x 400 and e2 at x 200 the distance is 200,
			// which meets the 150-pixel threshold, and the leftward motion moves to the next
			// opportunity; a 100-pixel fling is ignored. Vertical movement and velocity play no
			// part.
			int distance = (int) (e1.getX() - e2.getX());
			if (distance < 0)
				distance *= -1;
			if (distance >= 150) {
				if (e1.getX() > e2.getX()) {
					Logger.log(logTag, "onFling() Left(Next)");
					swipeOpportunity(0);
				}
				if (e1.getX() < e2.getX()) {
					Logger.log(logTag, "onFling() Right(Previous)");
					swipeOpportunity(1);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		// Returns true whether or not a swipe happened.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * onClick(View v)
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		final Intent intent;
		switch (v.getId()) {
		// Opens the notes list with OPPORTUNITY_ID and CONTACT_ID, the two extras
		// ActivityOpportunityNotesList reads back.
		case R.id.buttonContactNotes:
			intent = new Intent(ActivityOpportunityDetails.this,
					ActivityOpportunityNotesList.class);
			Logger.log(logTag,
					"opp id is " + opportunity.getData().toString());
			intent.putExtra("OPPORTUNITY_ID", opportunity.getOppoId());
			intent.putExtra("CONTACT_ID",  contactId);
			startActivity(intent);
			break;
	
		// Saves the opportunity through CustomFieldsTask first; the custom fields screen opens
		// only after a successful save.
		case R.id.buttonCustomFields:
			analytics.logEvent("CustomFields",BundleFactory.createBundle("CustomFields"));
			new CustomFieldsTask(ActivityOpportunityDetails.this, true)
					.execute();
			break;

		case R.id.imageViewFav:
		{
			
			ImageView imageView = (ImageView)v;
		
			// The view's tag holds the current state: "unselect" stores "T" and shows the selected
			// icon, and anything else stores "F". The in-memory opportunity is not changed here,
			// and the next loadData reads the flag back from the repository.
			if(imageView.getTag().equals("unselect"))
			{
				opportunityRepository.setFavourite(opportunity.getOppoId(), "T");
				imageView.setImageResource(R.drawable.favourite_select);	
				Logger.log(logTag, "opportunity json is" + opportunity.getData());
				imageView.setTag("select");
			}
			else
			{		
				opportunityRepository.setFavourite(opportunity.getOppoId(), "F");
				imageView.setImageResource(R.drawable.favorite_uselect);	
				Logger.log(logTag, "opportunity json is" + opportunity.getData());
				imageView.setTag("unselect");
			}						
		}
			break;
		// These are raw view ids: 786 goes to the detail row handler and 687 to the contact option
		// handler.
		case 786:
			onDetailMenuClicked(v);
			break;
		case 687:
			onContactActionClicked(v);
			// the dialog is dismissed as well
		case 99:
			dialog.dismiss();
			break;
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * onResume
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		Logger.log(logTag, "onResume() called");
		// Old views are removed before a fresh layout_notes is inflated, so each swipe replaces
		// the screen instead of stacking another copy.
		drawerFrameLayout.removeAllViews();
		drawerFrameLayout.addView((LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_notes, null));
		// loadData must run before populateDetails, which reads the opportunity, contact, title
		// arrays and preferences that loadData sets.
		loadData();
		populateDetails();
		super.onResume();
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * CustomFieldsTask Class
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private class CustomFieldsTask extends ProgressTask {

		/**
		 * The only caller, the custom fields button, passes true for cancellable.
		 */
		public CustomFieldsTask(Activity activity, boolean cancellable) {
			super(activity, cancellable);

		}

		@Override
		protected Response doInBackground(Void... params) {
			return opportunityRepository.save((Object) opportunity);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// On success, the saved data, cast to OpportunityRecord for logging, is sent as a
			// string in the OPPORTUNITY extra along with the id. On failure, the error message
			// goes to showMessageAndFinish.
			if (result.isSuccess()) {

				Logger.log(logTag,
						"response data in activity is: "
								+ ((OpportunityRecord) result.getData())
										.toString());

				Intent intent = new Intent(ActivityOpportunityDetails.this,
						ActivityCustomFields.class);
				intent.putExtra("OPPORTUNITY", result.getData().toString());
				intent.putExtra("OPPORTUNITY_ID", opportunity.getOppoId());
				startActivity(intent);
			} else {
				showMessageAndFinish(
						getErrorMessage(result.getMessage()),
						ActivityOpportunityDetails.this);
			}

		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final Intent intent;
		// which is the position in contactOptions. 0 logs a call event and opens the call log
		// screen, 1 logs an SMS event and opens the message screen, and any other value returns.
		// Both screens get the phoneNumber stored by onDetailMenuClicked.
		switch (which) {
		case 0:
			analytics.logEvent("Contact_Make_Call",BundleFactory.createBundle("Contact_Make_Call"));
			intent = new Intent(ActivityOpportunityDetails.this,
					ActivityCallLog.class);
			break;
		case 1:
			analytics.logEvent("Contact_Write_SMS",BundleFactory.createBundle("Contact_Write_SMS"));
			intent = new Intent(ActivityOpportunityDetails.this,
					ActivityMessageContact.class);
			break;

		default:
			return;
		}
		intent.putExtra("PHONE_NUMBER", phoneNumber);
		intent.putExtra("CONTACT_ID", contactId);
		startActivity(intent);
		
	}

}
