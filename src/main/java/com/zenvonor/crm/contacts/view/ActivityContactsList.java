/*
 * Shows a contact list with three tabs: CRM contacts from the contact repository, device contacts
 * read through ContactsContract, and a third list built from the repository's getAllContacts. A
 * tab is picked by its button or by a horizontal fling. Each show method sets exactly one of the
 * three mode flags, recolours the buttons and loads that tab's list. The CRM and phone lists load
 * in a ProgressTask whose onPostExecute turns them into text rows for ContactAdapter; the third
 * list loads on the UI thread. Typing in the search field filters the current tab on every change,
 * and tapping a row opens ActivityContactSummaryNew with an id taken by row index from either the
 * filtered list or the full list.
 */
package com.zenvonor.crm.contacts.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.ProgressTask;
import app.common.Response;
import app.login.facade.LoginService;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.util.Logger;
import app.bundles.BundleFactory;
import app.config.AppSettings;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.SageCrmApplication;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.ActivityOverlay;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.contact.PhoneContact;

import java.util.ArrayList;

/**
 * Acts as its own button click, list item click and touch listener, so a single onClick and a
 * single onItemClick branch on view id and mode flags.
 */
public class ActivityContactsList extends BaseDrawerActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {
	private LoginService loginFacade;
	private Button crmButton, phoneButton, favButton;
	private SharedPreferences prefs;
	private EditText searchField;
	private ListView listView;
	/**
	 * contacts starts null and holds the full list for whichever of the CRM or third tab loaded
	 * last; searchedContacts holds filter matches in row order, so row i maps to element i.
	 */
	private ArrayList<Contact> contacts, searchedContacts = new ArrayList<Contact>();
	/**
	 * phoneContacts and phoneNameList are filled in the same order by the loader, and
	 * searchedPhoneContacts and phoneContactNames are filled together by the filter, so a row
	 * index is valid in both lists of a pair.
	 */
	private ArrayList<PhoneContact> phoneContacts = new ArrayList<PhoneContact>(), searchedPhoneContacts = new ArrayList<PhoneContact>();
	private ArrayList<String> phoneContactNames = new ArrayList<String>(),
			phoneNameList = new ArrayList<String>();
	/**
	 * All three are false until initViews clicks the CRM button; after any show method runs,
	 * exactly one is true.
	 */
	private boolean crmMode, phoneMode, favMode;
	private Cursor phoneCursor;
	private ContactRepository contactRepository;
	private String tag;
	/**
	 * Sent to the summary screen; filled from getIds in the CRM tab and from getDeletedIds in the
	 * third tab.
	 */
	private ArrayList<Integer> contactIds = new ArrayList<Integer>();
	/**
	 * Minimum horizontal fling length, as a percent of screen width, that changes tab.
	 */
	private int swipeThresholdPercent = 50;
	/**
	 * 0 is CRM, 1 is phone, 2 is the third tab; the show methods set it and swipeTab steps it.
	 */
	private int _currentSelectedButtonIndex = 0;
	private TabSwipeListener swipeListener;
	private GestureDetector gestureDetector;
	@Override
	public boolean onTouch(View view, MotionEvent mEvent) {
		// The list gets the event by hand because this listener returns true and consumes it, and
		// scrolling and row taps still have to work; the detector then sees the same event so it
		// can spot flings.
		listView.onTouchEvent(mEvent);
		gestureDetector.onTouchEvent(mEvent);
		return true;
	}
	private FirebaseAnalytics analytics;
	/**
	 * performClick goes through onClick, so a swipe runs the same show method and search reset as
	 * a tap. Any index outside 0 to 2 does nothing.
	 */
	private void selectTab(int tabIndex) {
		  switch (tabIndex) {
		  	case 0:
		  		crmButton.performClick();
				break;

			case 1:
				phoneButton.performClick();
				break;
				
			case 2:
				favButton.performClick();
				break;	
		}
	}
	
	/**
	 * If swipe is left then going to next tab otherwise prev tab
	 * @param swipeDirection 0 for a left swipe, 1 for a right swipe
	 */
	private void swipeTab(int swipeDirection)
	{
		// 0 for swipe left and 1 for swipe Right
		if(swipeDirection == 0)
		{
			// No wrap-around: a left swipe on the last tab leaves the index at 2 and reloads
			// nothing.
			if (_currentSelectedButtonIndex<2) {
				_currentSelectedButtonIndex++;
				selectTab(_currentSelectedButtonIndex);
			}
		}
		else if (swipeDirection ==1) {
			// A right swipe on the first tab likewise leaves the index at 0.
			if (_currentSelectedButtonIndex>0) {
				_currentSelectedButtonIndex--;
				selectTab(_currentSelectedButtonIndex);
			}
		}
		Logger.debug(tag, "takeActionOnSwipe() _currentSelectedButtonIndex: " + _currentSelectedButtonIndex);
	}

	public class TabSwipeListener extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Metrics are fetched once, when the listener is built; widthPixels is read again on every
		 * fling.
		 */
		DisplayMetrics dm = getResources().getDisplayMetrics();
		private int screenWidth ;
		@Override
		public boolean onFling(MotionEvent startElement,
				MotionEvent finalElement, float xVelocity, float yVelocity) {
			float start_x = startElement.getX();
			float end_x = finalElement.getX();
			screenWidth = dm.widthPixels;
			Logger.debug(tag, "screenWidth :"+screenWidth);
			// The sign is dropped below, so only the distance counts toward the threshold; the
			// direction is tested separately afterwards.
			int swipe_width = (int) (end_x-start_x);
			if(swipe_width<0)
				swipe_width = swipe_width*(-1);
			Logger.debug(tag, "swipe_width"+swipe_width);
			// Integer percent of the screen width. On a 1080 px screen a 600 px fling gives
			// 600*100/1080 = 55, which passes the 50 threshold; 500 px gives 46 and is ignored.
			int swipePercentage = (swipe_width * 100/screenWidth) ;
			Logger.debug(tag, "swipePercentage ="+swipePercentage);
			
			if (swipePercentage>=swipeThresholdPercent) {
				
			
			// A finger that moved from right to left has start x greater than end x and goes to
			// the next tab; equal x values match neither test.
			if(startElement.getX() > finalElement.getX())
			{
				Logger.debug(tag, "onFling() Left(Next)");
				swipeTab(0);
			}
			if(startElement.getX() < finalElement.getX())
			{
				Logger.debug(tag, "onFling() Right(Previous)");
				swipeTab(1);
			}
			}
	
			// onTouch ignores the detector's result, so this return value has no effect on touch
			// handling.
			return super.onFling(startElement, finalElement, xVelocity, yVelocity);
		}
	}

	/**
	 * Both phases read the mode flags when they run, so each takes the branch of whichever tab is
	 * current at that moment.
	 */
	class ContactsLoader extends ProgressTask {
		public ContactsLoader(Activity activity, boolean bShowDialog) {
			super(activity, getResources().getString(R.string.loading),
					bShowDialog, false, null);
		}

		@Override
		protected Response doInBackground(Void... params) {
			Logger.debug(tag, "In di in background execute");
			if (crmMode) {
				// The CRM branch writes the activity fields directly and falls through to return
				// null; onPostExecute reads contacts and not the response.
				contacts = (ArrayList<Contact>) contactRepository.getContacts();
				contactIds = contactRepository.getIds();
			} else if (phoneMode) {
				
				ArrayList<String> temp_phoneNameList = new ArrayList<String>();

				ContentResolver cr = getContentResolver();
				String[] projection = new String[] {
		                ContactsContract.Contacts._ID,
		                ContactsContract.Contacts.DISPLAY_NAME,
		        };
		        
				String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;
		        

				// Only id and display name are fetched from the Contacts table, sorted by name, so
				// rows appear in alphabetical display-name order.
				phoneCursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
						projection, null, null, sortOrder);


				// Appends to phoneContacts without clearing it here. loadPhoneContacts empties it
				// before starting this task.
				while (phoneCursor.moveToNext()) {
					
					PhoneContact phoneContactObj = new PhoneContact();
					String id =phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts._ID));
					String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					System.out.println("name : " +name + ", ID : " + id);
					
					// Rows without an id are skipped for both lists, which keeps phoneContacts and
					// the name list the same length and order.
					if((id != null) && (id != "")){
						phoneContactObj.setContactId(id);
						Logger.debug(tag, "_contactId ++>"+id );
						phoneContactObj.setContactName(name);
						// The mobile and office numbers, which the numeric search reads.
						Cursor numbers = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
						while (numbers.moveToNext()) {
							int type = numbers.getInt(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							String number = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// Only mobile and work numbers are kept; if a contact has several of
							// one type, the last row read wins.
							if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
								phoneContactObj.setMobileNo(number);
							} else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
								phoneContactObj.setOfficeNo(number);
							}
						}
						numbers.close();
						
						phoneContacts.add(phoneContactObj);
						temp_phoneNameList.add(name);
					}
				}
				phoneCursor.close();
				
				// The names travel in the Response so onPostExecute can copy them into
				// phoneNameList on the UI thread.
				return new Response(true, "", temp_phoneNameList);
			} else if (favMode) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			if (crmMode) {
				// An empty or null result hides the list and shows the no_crm message instead of
				// an empty adapter.
				if (contacts == null || contacts.isEmpty()) {
					listView.setVisibility(View.GONE);
					((TextView) findViewById(R.id.textViewNoContacts))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.textViewNoContacts))
							.setText(getResources().getString(R.string.no_crm));
					return;
				} else {
					listView.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.textViewNoContacts))
							.setVisibility(View.GONE);
					ArrayList<String> nameList = new ArrayList<String>();

					listView.setVisibility(View.VISIBLE);

					// Row text is group, a space, then home phone, with nulls as empty: group
					// "Sales" and no phone gives "Sales ". Row i is contacts element i, which
					// onItemClick relies on.
					for (int i = 0; i < contacts.size(); i++) {
						nameList.add(nullToEmpty(contacts.get(i).getGroup())
								+ " "
								+ nullToEmpty(contacts.get(i).getHomePhone()));
					}
					ContactAdapter adapter = new ContactAdapter(nameList);
					listView.setAdapter(null);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			} else if (phoneMode) {

				Logger.debug(tag, "In post execute");
				// phoneNameList is emptied and refilled in place, and the adapter already on the
				// list may wrap it, so each change is followed by a notify. The cast requires a
				// ContactAdapter to be set on the list already.
				phoneNameList.clear();
				((ContactAdapter)listView.getAdapter()).notifyDataSetChanged();
				phoneNameList.addAll((ArrayList<String>)response.getData());
				((ContactAdapter)listView.getAdapter()).notifyDataSetChanged();
				ContactAdapter adapter = new ContactAdapter(phoneNameList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
			} else if (favMode) {

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Emptying contacts before the task starts stops the old rows from being used while the new
	 * load runs. If starting the task throws, the no_crm message is shown.
	 */
	private void loadCrmContacts() {
		try {
			
			if (contacts != null && !contacts.isEmpty()) {
				contacts.clear();
			}
			new ContactsLoader(this, true).execute();
		} catch (Exception e) {
			listView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textViewNoContacts))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textViewNoContacts))
					.setText(getResources().getString(R.string.no_crm));
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Loads on the UI thread with no progress dialog, using getAllContacts for rows and
	 * getDeletedIds for the id list sent to the summary screen.
	 */
	private void loadFavContacts() {
		try {
			
			if (contacts != null && !contacts.isEmpty()) {
				contacts.clear();
			}
			contacts = (ArrayList<Contact>) contactRepository.getAllContacts();
			contactIds = contactRepository.getDeletedIds();
			// Empty or null shows the no_fav message and leaves the adapter unchanged.
			if (contacts == null || contacts.isEmpty()) 
			{
				listView.setVisibility(View.GONE);
				((TextView) findViewById(R.id.textViewNoContacts))
						.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textViewNoContacts))
						.setText(getResources().getString(R.string.no_fav));
				return;
			} else {
				ArrayList<String> nameList = new ArrayList<String>();
				((TextView) findViewById(R.id.textViewNoContacts))
						.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				for (int i = 0; i < contacts.size(); i++) {
					nameList.add(nullToEmpty(contacts.get(i).getGroup()) + " "
							+ nullToEmpty(contacts.get(i).getHomePhone()));

				}
				ContactAdapter adapter = new ContactAdapter(nameList);
				listView.setAdapter(null);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				
			}
		} catch (Exception e) {

			listView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textViewNoContacts))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textViewNoContacts))
					.setText(getResources().getString(R.string.no_fav));
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * The CRM button click runs onClick, which logs through analytics, so onCreate has to set
	 * analytics before calling this. The click also loads the CRM tab as the starting view.
	 */
	private void initViews() {
		try {
			backButton.setVisibility(View.GONE);
			addButton.setVisibility(View.INVISIBLE);
			searchField = (EditText) findViewById(R.id.editTextSearch);

			// Filtering runs on every text change, including the clear that each tab switch
			// performs.
			searchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					filterContacts();

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			crmButton = (Button) findViewById(R.id.buttonCrmContacts);
			crmButton.setOnClickListener(this);
			phoneButton = (Button) findViewById(R.id.buttonPhoneContacts);
			phoneButton.setOnClickListener(this);
			favButton = (Button) findViewById(R.id.buttonFavContacts);
			favButton.setOnClickListener(this);
			listView = (ListView) findViewById(R.id.listViewContacts);
			listView.setOnItemClickListener(this);
			listView.setOnTouchListener(this);
			crmButton.performClick();
			swipeListener=  new TabSwipeListener();
			gestureDetector = new GestureDetector( swipeListener);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);

		}
	}

	/**
	 * Services are looked up by string key. If a lookup throws, it is logged and the field stays
	 * null.
	 */
	private void initServices() {
		try {
			contactRepository = (ContactRepository) ServiceRegistry
					.getInstance(this).getService("SER_CONTACT_FACDE");
			loginFacade = (LoginService) ServiceRegistry.getInstance(this)
					.getService("SER_LOGIN_FACDE");
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Matching is lowercase substring matching. A leading digit switches the phone and third tabs
	 * to number fields, while the CRM tab ignores that flag. Empty text reloads the current tab's
	 * full list.
	 */
	private void filterContacts() {
			String search_text = searchField.getText().toString().toLowerCase();
			if (search_text != null && search_text.length() > 0) 
			{
				// A leading digit switches to searching by phone number
				boolean isSearchTextNumeric = false;
				// For example "98" is numeric and "a9" is not; only the first character is tested.
				char temp_SearchChar = search_text.charAt(0);
				isSearchTextNumeric = Character.isDigit(temp_SearchChar);
				
				if (crmMode) 
				{
					// The list is re-read from the repository on each keystroke, not taken from
					// the loaded contacts field.
					ArrayList<Contact> tempList = (ArrayList<Contact>) contactRepository
							.getContacts();
					searchedContacts.clear();
					ArrayList<String> tempStringList = new ArrayList<String>();
					if ((tempList != null) && (tempList.size() > 0)) 
					{
						for (int i = 0; i < tempList.size(); i++) 
						{
							// CRM matches on group, home phone or title.
							if ((tempList.get(i).getGroup() != null && tempList
									.get(i).getGroup()
									.toLowerCase()
									.contains(search_text))
									|| (tempList.get(i).getHomePhone() != null && tempList
											.get(i).getHomePhone()
											.toLowerCase()
											.contains(search_text))
									|| (tempList.get(i).getTitle() != null && tempList.get(i).getTitle().toLowerCase()
											.contains(search_text))) 
							{
								// A match is added to both lists together, so filtered row i maps
								// to searchedContacts element i.
								searchedContacts.add(tempList.get(i));
								tempStringList.add(nullToEmpty(tempList.get(i)
										.getGroup())
										+ " "
										+ nullToEmpty(tempList.get(i)
												.getHomePhone()));
							}

						}
						// When the repository returns null or nothing, the adapter is not replaced
						// and the previous rows stay on screen.
						ContactAdapter adapter = new ContactAdapter(
								tempStringList);
						listView.setAdapter(null);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						
					}
				}
				//If Phone Mode
				if(phoneMode){
					
					if((phoneContacts != null) && (phoneContacts.size() > 0)){
						searchedPhoneContacts.clear();
						phoneContactNames.clear();
						
						Logger.debug("phoneContactList size is:", ""+phoneContacts.size());
						
						for (int i = 0; i < phoneContacts.size(); i++) {
							
							// Whitespace is stripped from the stored numbers but not from the
							// search text, so "987" matches "98 76 5", while "98 7" matches
							// nothing.
							if((isSearchTextNumeric == true) && (phoneContacts.get(i) != null)){
								if((phoneContacts.get(i).getMobileNo().replaceAll("\\s+", "").contains(search_text))||(phoneContacts.get(i).getOfficeNo().replaceAll("\\s+", "").contains(search_text))){
									searchedPhoneContacts.add(phoneContacts.get(i));
									phoneContactNames.add(nullToEmpty(phoneContacts.get(i).getContactName()));
								}
							}
							else{
								// Text search here looks only at the contact name.
								if((phoneContacts.get(i) != null) && (phoneContacts.get(i).getContactName() != null) &&(phoneContacts.get(i).getContactName().toLowerCase().contains(search_text))){
										searchedPhoneContacts.add(phoneContacts.get(i));
										phoneContactNames.add(phoneContacts.get(i).getContactName());
								}
							}
						}
						ContactAdapter adapter = new ContactAdapter(phoneContactNames);
						listView.setAdapter(null);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
					}
				}
				if(favMode){
					ArrayList<Contact> tempList = (ArrayList<Contact>) contactRepository
							.getAllContacts();
					searchedContacts.clear();
					ArrayList<String> tempNameList = new ArrayList<String>();
					if ((tempList != null) && (tempList.size() > 0)) 
					{
						for (int i = 0; i < tempList.size(); i++) 
						{
							Logger.debug("ActivityContactsList", "in digit search");
							// In the third tab, numeric search matches department or year. Because
							// && binds tighter than ||, each field has its own null check.
							if(isSearchTextNumeric == true){
								if((tempList.get(i).getDepartment() != null) && (tempList.get(i).getDepartment().contains(search_text)) ||
										(tempList.get(i).getYear() != null) && (tempList.get(i).getYear().contains(search_text))){
									
									searchedContacts.add(tempList.get(i));
									tempNameList.add(tempList.get(i).getGroup()
											+ " "
											+ tempList.get(i)
													.getHomePhone());
									
								}else continue;
							}
							else if ((tempList.get(i).getGroup() != null && tempList
									.get(i).getGroup()
									.toLowerCase()
									.contains(search_text))
									|| (tempList.get(i).getHomePhone() != null && tempList
											.get(i).getHomePhone()
											.toLowerCase()
											.contains(search_text))) 
							{
								searchedContacts.add(tempList.get(i));
								tempNameList.add(nullToEmpty(tempList.get(i)
										.getGroup())
										+ " "
										+ nullToEmpty(tempList.get(i)
												.getHomePhone()));
							}

						}
						ContactAdapter adapter = new ContactAdapter(
								tempNameList);
						listView.setAdapter(null);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
					}
				}
			} else {

				// With empty text, the CRM and third tabs reload fully, while the phone tab reuses
				// the cached phoneNameList without querying the device again.
				if (crmMode)
					loadCrmContacts();
				if (phoneMode){
					ContactAdapter adapter = new ContactAdapter(phoneNameList);
					listView.setAdapter(adapter);
				}
				if (favMode)
					loadFavContacts();

			}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Each tab button runs its show method and then clears the search. If the field held text, the
	 * clear fires the TextWatcher and filterContacts reloads the full list for the new tab.
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.buttonCrmContacts:
				showCrmContacts();
				searchField.setText("");
				break;
			case R.id.buttonPhoneContacts:
				showPhoneContacts();
				searchField.setText("");
				break;
			case R.id.buttonFavContacts:
				showFavContacts();
				searchField.setText("");
				break;
			// The drawer button is handled by the base drawer activity.
			case R.id.imageButtonDrawer:
				super.onClick(view);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * The layout is added into the drawer frame, which also gets this touch listener, so flings
	 * outside the list can change tabs too.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			tag = "ActivityContactsList";
			super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(
				"MyPREFERENCES", Context.MODE_PRIVATE);
			LinearLayout mainLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.layout_contact_list, null);
			drawerFrameLayout.addView(mainLayout);
			drawerFrameLayout.setOnTouchListener(this);

			// Must come before initViews, whose initial CRM click logs an analytics event.
			analytics = FirebaseAnalytics.getInstance(this);

			initServices();

			initViews();

			// The custom-menu flag becomes true only for "ONLINE LOGIN" when both the CONTACT and
			// OPPORTUNITY settings are non-empty; in every other case it is false. A single commit
			// saves whichever branch ran.
			if(getIntent().hasExtra(AppSettings.loginTypeKey))
			{
			SharedPreferences.Editor editor;
			if (getIntent().getStringExtra(
					AppSettings.loginTypeKey).equals("ONLINE LOGIN")) {
				
				if (loginFacade.getSettings("CONTACT").size()>0 && loginFacade.getSettings("OPPORTUNITY").size()>0) {
					
				
				editor = prefs.edit();
				editor.putBoolean(AppSettings.showCustomMenuKey,true);
				}
				else
				{
					editor = prefs.edit();
					editor.putBoolean(AppSettings.showCustomMenuKey,false);
				}
				
			}
			else
			{
				editor = prefs.edit();
				editor.putBoolean(AppSettings.showCustomMenuKey,false);
			}
			editor.commit();
			}
			// Any environment value other than the cloud value is stored as premise.
			if(getIntent().hasExtra("LOGIN_ENVIRONMENT")){
				SharedPreferences.Editor editor;
				if(getIntent().getStringExtra("LOGIN_ENVIRONMENT").equals("TYPE_OF_LOGIN_ENVIRONMENT_CLOUD"))
				{
					editor = prefs.edit();
					editor.putString("LOGIN_ENVIRONMENT", "TYPE_OF_LOGIN_ENVIRONMENT_CLOUD");
									}
				else
				{
					editor = prefs.edit();
					editor.putString("LOGIN_ENVIRONMENT", "TYPE_OF_LOGIN_ENVIRONMENT_PREMISE");
									}
				editor.commit();
				Logger.debug(tag, "Login Environment : "+getIntent().getStringExtra("LOGIN_ENVIRONMENT"));
			}
			Logger.debug(tag, "SHOW_CUSTOM_MENU :"+prefs.getBoolean(AppSettings.showCustomMenuKey,false));
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);

		}
	}

	/**
	 * index is the row position. When search text is present and the filtered list is non-empty,
	 * the id comes from the filtered list; otherwise it comes from the full list, so both must be
	 * in the order the rows were built.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		try {
			
			if (crmMode) {
				analytics.logEvent("CRM_Contacts",BundleFactory.createBundle("CRM_Contacts"));
				Intent i = null;
				if (searchField.getText().toString().length() > 0 && searchedContacts.size() > 0) 
				{
					i = new Intent(this, ActivityContactSummaryNew.class);
					i.putExtra("CONTACT_ID", searchedContacts.get(index).getId());
					i.putExtra(AppSettings.contactIdListKey, contactIds);
					i.putExtra("CRM_CONTACT", true);
				} else {
					i = new Intent(this, ActivityContactSummaryNew.class);
					i.putExtra("CONTACT_ID", contacts.get(index).getId());
					i.putExtra(AppSettings.contactIdListKey, contactIds);
					i.putExtra("CRM_CONTACT", true);
				}
				startActivity(i);
			}
			if (phoneMode) {
				
				// The phone summary gets the name read from the tapped row's text view, alongside
				// the device contact id.
				LinearLayout fetchedlayout = (LinearLayout)view;
				TextView tv = (TextView) fetchedlayout
						.findViewById(R.id.textViewcontactName);
				String phoneContact = tv.getText().toString();
				Logger.debug(tag, "phone contact name is:" + phoneContact);
				Intent i = null;
				if (searchField.getText().toString().length() > 0 && searchedPhoneContacts.size() > 0) 
				{
					i = new Intent(this, ActivityContactSummaryNew.class);
					i.putExtra("PHONE_CONTACT",
							true);
					i.putExtra("CONTACT_ID",
							searchedPhoneContacts.get(index)
									.getContactId());
					Logger.debug(tag,"phone contact id is:" + 
							searchedPhoneContacts.get(index)
									.getContactId());
					i.putExtra("PHONE_CONTACT_NAME",
							phoneContact);
				} else {
					Logger.debug(tag, "index is :"+index);
					Logger.debug(tag, "phone contact list size is :"+phoneContacts.size());
					Logger.debug(tag, "search phone contact list size is :"+searchedPhoneContacts.size());
					i = new Intent(this, ActivityContactSummaryNew.class);
					i.putExtra("PHONE_CONTACT",
							true);
					
					i.putExtra("CONTACT_ID",
							phoneContacts.get(index).getContactId());
					i.putExtra("PHONE_CONTACT_NAME", phoneContact);
				}
				startActivity(i);
			}
			
			// Unfiltered rows in the third tab send FAV_CONTACT, while filtered rows send
			// CRM_CONTACT.
			if (favMode) {
				
				Intent i = null;
				if (searchField.getText().toString().length() > 0 && searchedContacts.size() > 0) {
					
					i = new Intent(this, ActivityContactSummaryNew.class);
					i.putExtra("CONTACT_ID",
							searchedContacts.get(index).getId());
					i.putExtra(AppSettings.contactIdListKey, contactIds);
					i.putExtra("CRM_CONTACT", true);
				} else {
					i = new Intent(this, ActivityContactSummaryNew.class);
					i.putExtra("CONTACT_ID",
							contacts.get(index).getId());
					i.putExtra(AppSettings.contactIdListKey, contactIds);
					i.putExtra("FAV_CONTACT", true);
				}
				startActivity(i);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// All of the work below is skipped when the application reports it should skip resume.
		if(!((SageCrmApplication)getApplication()).shouldSkipResume()) {
		Logger.debug(tag, "onResume() called");
		// Clearing the search on return restores the full list of the current tab whenever text
		// was left in the field.
		if (searchField != null)
			searchField.setText("");
		SharedPreferences prefs = getSharedPreferences(
				"MyPREFERENCES", Context.MODE_PRIVATE);
		///CHECK FIRST TIME LOGIN
		boolean  firstLogin = prefs.getBoolean("FIRST_LOGIN", false);
		// The overlay is shown once: the flag is reset to false and committed before the overlay
		// starts.
		if(firstLogin)
		{
			Logger.debug(tag, "first time check");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("FIRST_LOGIN",false);
			editor.commit();
			Intent i = new Intent(this,ActivityOverlay.class);
			startActivity(i);
		}
		}
	}

	/**
	 * The index, flags and colours are set before the load, because the loader and filter read the
	 * flags. Casting the backgrounds to GradientDrawable requires the buttons to use shape
	 * backgrounds.
	 */
	public void showCrmContacts() {
		try {
			analytics.logEvent("CRM_Contacts",
					BundleFactory.createBundle("CRM_Contacts"));
			_currentSelectedButtonIndex = 0;
			crmMode = true;
			phoneMode = false;
			favMode = false;
			((GradientDrawable) crmButton
					.getBackground()).setColor(getResources().getColor(
					R.color.dark_grey));
			crmButton.setTextColor(Color.WHITE);
			((GradientDrawable) phoneButton.getBackground())
					.setColor(getResources().getColor(R.color.light_gray));
			phoneButton.setTextColor(getResources().getColor(
					R.color.text_color));
			((GradientDrawable) favButton
					.getBackground()).setColor(getResources().getColor(
					R.color.light_gray));
			favButton.setTextColor(getResources().getColor(R.color.text_color));
			loadCrmContacts();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Same sequence as the CRM tab, but for index 2 and a synchronous load.
	 */
	public void showFavContacts() {
		try {
			
			analytics.logEvent("Fav_Contacts",
					BundleFactory.createBundle("Fav_Contacts"));
			_currentSelectedButtonIndex = 2;
			favMode = true;
			crmMode = false;
			phoneMode = false;
			((GradientDrawable) favButton.getBackground()).setColor(getResources().getColor(
					R.color.dark_grey));
			favButton.setTextColor(Color.WHITE);
			((GradientDrawable) phoneButton.getBackground()).setColor(getResources().getColor(
					R.color.light_gray));
			phoneButton.setTextColor(getResources().getColor(R.color.text_color));
			((GradientDrawable) crmButton.getBackground()).setColor(getResources().getColor(
					R.color.light_gray));
			crmButton.setTextColor(getResources().getColor(R.color.text_color));
			loadFavContacts();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * The two lists are cleared only when phoneContacts holds entries; the loader appends, so this
	 * clear stops repeated loads from duplicating rows.
	 */
	public void loadPhoneContacts() {
		try {
			Logger.debug(tag, "In getPhoneContacts()");
			if (phoneContacts != null && !phoneContacts.isEmpty()) 
			{
				phoneContacts.clear();
				phoneNameList.clear();
			}
			// This query on phone number rows serves only as a count. The loader starts only when
			// the device has at least one number row; otherwise the no_phone message is shown.
			phoneCursor = getContentResolver().query(
												ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												null, 
												null, 
												null);
				if(phoneCursor.getCount() > 0){
					((TextView) findViewById(R.id.textViewNoContacts))
							.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					
					new ContactsLoader(this, true).execute();
				}
				else{
					listView.setVisibility(View.GONE);
					((TextView) findViewById(R.id.textViewNoContacts))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.textViewNoContacts))
							.setText(getResources().getString(R.string.no_phone));
				}
		} catch (Exception e) {
			listView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textViewNoContacts))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textViewNoContacts))
					.setText(getResources().getString(R.string.no_phone));
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Same sequence as the other tabs, for index 1.
	 */
	public void showPhoneContacts() {
		try {
			Logger.debug(tag, "In phoneButtonClicked()");
			analytics.logEvent("Phone_Contact_Summary", BundleFactory.createBundle("Phone_Contact_Summary"));
			_currentSelectedButtonIndex = 1;
			phoneMode = true;
			crmMode = false;
			favMode = false;
			((GradientDrawable) phoneButton.getBackground()).setColor(getResources().getColor(
					R.color.dark_grey));
			phoneButton.setTextColor(Color.WHITE);
			((GradientDrawable) crmButton.getBackground()).setColor(getResources().getColor(
					R.color.light_gray));
			crmButton.setTextColor(getResources().getColor(R.color.text_color));
			((GradientDrawable) favButton.getBackground()).setColor(getResources().getColor(
					R.color.light_gray));
			favButton.setTextColor(getResources().getColor(R.color.text_color));

			loadPhoneContacts();

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Holds the given list by reference, so changes made to that list show up after
	 * notifyDataSetChanged. getItem returns null and getItemId returns 0, so callers read row text
	 * from the view or from the parallel lists.
	 */
	class ContactAdapter extends BaseAdapter {
		ArrayList<String> items;

		public ContactAdapter(ArrayList<String> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for each position and convertView is not reused; the row
			// shows items element position as its only text.
			LinearLayout v = (LinearLayout) getLayoutInflater().inflate(
					R.layout.layout_cust_name_list, null);
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			TextView tv = (TextView) v.findViewById(R.id.textViewcontactName);
			tv.setText(items.get(position));
			return v;
		}
	}

}
