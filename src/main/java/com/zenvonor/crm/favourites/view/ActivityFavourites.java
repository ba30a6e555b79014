/*
 * Shows a two-tab list of contacts and opportunities, read from repositories looked up in the
 * ServiceRegistry. A search box narrows the current tab, and horizontal flings switch between the
 * tabs. onCreate must run initServices before initViews, because initViews loads contacts through
 * the contact repository. The mode flags and the contacts and opportunities lists are shared state
 * read by the adapter, the filters and the item click handler. showContacts and showOpportunities
 * set the flags, reload their list and rebuild the id list that is passed on to the detail
 * screens.
 */
package com.zenvonor.crm.favourites.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.config.AppSettings;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.crm.opportunity.api.OpportunityModel;
import app.crm.opportunity.api.OpportunityRepository;
import app.util.Logger;

import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.contacts.view.ActivityContactSummaryNew;
import com.zenvonor.crm.contacts.view.ActivityOpportunityDetails;

import java.util.ArrayList;

public class ActivityFavourites extends BaseDrawerActivity implements
		AdapterView.OnItemClickListener, View.OnTouchListener {
	
	private Button contactsButton;
	private Button opportunitiesButton;
	private ListView listView;
	private FavouritesAdapter listAdapter;
	private boolean contactMode;
	private boolean opportunityMode;
	private ArrayList<Contact> contacts;
	/**
	 * Ids parsed from the full contact list at the last reload; searching does not rebuild this
	 * list.
	 */
	private ArrayList<Integer> contactIds = new ArrayList<Integer>();
	private ArrayList<String> opportunityIds = new ArrayList<String>();
	private ArrayList<Contact> allContacts;
	private ArrayList<Contact> filteredContacts;
	/**
	 * Points either at the full repository list or at filteredOpportunities, depending on the last
	 * search.
	 */
	private ArrayList<OpportunityModel> opportunities;
	private ArrayList<OpportunityModel> filteredOpportunities;
	private ArrayList<OpportunityModel> allOpportunities;
	private ContactRepository contactFacade;
	private OpportunityRepository opportunityFacade;
	private EditText searchBox;
	private SwipeGestureListener swipeListener;
	private GestureDetector gestureDetector;
	/**
	 * 0 means the contacts tab and 1 the opportunities tab; swipeTo keeps the value within 0..1.
	 */
	private int selectedButtonIndex = 0;
	private String TAG = "ActivityFavourites";

	public ActivityFavourites(){
		super();
		this.contacts = new ArrayList<Contact>();
		this.filteredContacts = new ArrayList<Contact>();
		this.allContacts = new ArrayList<Contact>();
		this.opportunities = new ArrayList<OpportunityModel>();
		this.filteredOpportunities = new ArrayList<OpportunityModel>();
		this.allOpportunities = new ArrayList<OpportunityModel>();
	}

	/**
	 * Because super is not called, the back key is ignored on this screen.
	 */
	@Override
	public void onBackPressed() {
		
	}

	/**
	 * The event goes to the list first so scrolling and taps still work, then to the detector for
	 * flings. Returning true marks the event as consumed.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		listView.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views that initViews looks up come from this layout, so it has to be inflated first.
		drawerFrameLayout.addView(getLayoutInflater().inflate(R.layout.layout_contact_list, null));
		initServices();
		initViews();
	}

	public class SwipeGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			float startX = e1.getX();
			float endX = e2.getX();

			// Only horizontal distance counts, and the sign is dropped. For example, a start of
			// 500 and an end of 100 gives -400, which becomes 400.
			int swipe_width = (int) (endX - startX);
			if (swipe_width < 0)
				swipe_width = swipe_width * (-1);

			Logger.log(TAG, "onFling() startX: " + startX
					+ " endX: " + endX
					+ " swipe_width: " + swipe_width);
			// Flings shorter than 300 pixels are ignored. From the example above, 400 passes, and
			// since the start is greater than the end it counts as a left swipe and calls
			// swipeTo(0).
			if (swipe_width >= 300) {
				if (e1.getX() > e2.getX()) {
					Logger.log(TAG, "onFling() Left(Next)");
					swipeTo(0);
				}

				if (e1.getX() < e2.getX()) {
					Logger.log(TAG, "onFling() Right(Previous)");
					swipeTo(1);
				}

			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}
	/**
	 * Index 0 moves to the next tab and index 1 to the previous one. On the last tab a further
	 * left swipe changes nothing, and on the first tab a further right swipe changes nothing.
	 */
	private void swipeTo(int index) {
		if (index == 0) {
			if (selectedButtonIndex < 1) {
				selectedButtonIndex = selectedButtonIndex + 1;
				selectButton(selectedButtonIndex);
			}
		} else if (index == 1) {
			if (selectedButtonIndex > 0) {
				selectedButtonIndex = selectedButtonIndex - 1;
				selectButton(selectedButtonIndex);
			}
		}

		Logger.log(TAG, "takeActionOnSwipe() _currentSelectedButtonIndex: "
				+ selectedButtonIndex);
	}


    /**
     * performClick routes through onClick, so a swipe clears the search and reloads the tab
     * exactly as a tap does.
     */
    private void selectButton(int index) {

		switch (index) {
		case 0:
			contactsButton.performClick();
			break;
		case 1:
			opportunitiesButton.performClick();
			break;
		}
	}
	@Override
	public void onClick(View v) {

		// The buttonFavContacts id belongs to the opportunities button. Clearing the text fires
		// the search watcher, which refilters the current tab with an empty query before the
		// switch below.
		switch (v.getId()) {
		case R.id.buttonCrmContacts:
			searchBox.setText("");
			showContacts();
			break;
		case R.id.buttonFavContacts:
			searchBox.setText("");
			showOpportunities();
			break;
		case R.id.imageButtonDrawer:
			super.onClick(v);
			break;
		}
	}
	
	private void showContacts() {
		selectedButtonIndex = 0;
		contactMode = true;
		opportunityMode = false;
		// The cast requires the button's background to be a GradientDrawable; any other drawable
		// throws ClassCastException.
		GradientDrawable buttonShape = (GradientDrawable) contactsButton.getBackground();
		buttonShape.setColor(getResources().getColor(R.color.dark_grey));
		contactsButton.setTextColor(Color.WHITE);
		buttonShape = (GradientDrawable) opportunitiesButton.getBackground();
		buttonShape.setColor(getResources().getColor(R.color.light_gray));
		opportunitiesButton.setTextColor(getResources().getColor(R.color.text_color));
		if(contacts != null && !contacts.isEmpty())
			contacts.clear();
		// The repository result must be an ArrayList for this cast to succeed.
		contacts = (ArrayList<Contact>) contactFacade.getAllContacts();
		// The ids are rebuilt from the freshly loaded full list before the adapter is told to
		// redraw.
		loadContactIds();
		listAdapter.notifyDataSetChanged();
	}
	
	private void showOpportunities() {
		selectedButtonIndex = 1;
		opportunityMode = true;
		contactMode = false;
		GradientDrawable buttonShape = (GradientDrawable) opportunitiesButton.getBackground();
		buttonShape.setColor(getResources().getColor(R.color.dark_grey));
		opportunitiesButton.setTextColor(Color.WHITE);
		buttonShape = (GradientDrawable) contactsButton.getBackground();
		buttonShape.setColor(getResources().getColor(R.color.light_gray));
		contactsButton.setTextColor(getResources().getColor(R.color.text_color));
		if(opportunities != null && !opportunities.isEmpty())
			opportunities.clear();
		opportunities = (ArrayList<OpportunityModel>) opportunityFacade.getAllOpportunities();
		loadOpportunityIds();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Integer.parseInt throws NumberFormatException for any contact id that is not a number. A
	 * null list leaves the id list empty.
	 */
	private void loadContactIds() {
		this.contactIds.clear();
		if (contacts != null) {
			for (int i = 0; i < contacts.size(); i++)
				this.contactIds.add(Integer.parseInt(contacts.get(i).getId()));
		}
	}
	
	private void loadOpportunityIds() {
		this.opportunityIds.clear();
		if (opportunities != null) {
			for (int i = 0; i < opportunities.size(); i++)
				this.opportunityIds.add(opportunities.get(i).getOppoId());
		}
	}
	
	private void initViews() {
		backButton.setVisibility(View.GONE);
		searchBox = (EditText) findViewById(R.id.editTextSearch);
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				filterList();
			}

		});
		contactsButton = (Button) findViewById(R.id.buttonCrmContacts);
		contactsButton.setOnClickListener(this);
		contactsButton.setText(getResources().getString(R.string.contacts));
		// The shared layout has a third button that this screen hides.
		findViewById(R.id.buttonPhoneContacts).setVisibility(View.GONE);
		opportunitiesButton = (Button) findViewById(R.id.buttonFavContacts);
		opportunitiesButton.setOnClickListener(this);
		opportunitiesButton.setText(getResources().getString(R.string.opportunities));
		// The screen starts on the contacts tab, matching the initial selectedButtonIndex of 0.
		contactMode = true;
		opportunityMode = false;
		listView = (ListView) findViewById(R.id.listViewContacts);
		contacts = (ArrayList<Contact>) contactFacade.getAllContacts();
		loadContactIds();
		listAdapter = new FavouritesAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		swipeListener = new SwipeGestureListener();
		gestureDetector = new GestureDetector(swipeListener);
	}
	
	private void initServices(){
		contactFacade = (ContactRepository) ServiceRegistry.getInstance(this)
				.getService("SER_CONTACT_FACDE");
		opportunityFacade = (OpportunityRepository) ServiceRegistry.getInstance(this).getService("SER_OPPORTUNITY_FACDE");
	}

	private void filterList() {
		if (contactMode)
			filterContacts();
		else
			filterOpportunities();
	}

    /**
     * The full list is reloaded on every keystroke. A contact matches when its group or home phone
     * contains the lower-cased query; for example, "ab" matches the group "Abc". If the repository
     * returns nothing, the list and adapter are left untouched.
     */
    private void filterContacts() {
		contacts = (ArrayList<Contact>) contactFacade.getAllContacts();
		if (contacts != null && !contacts.isEmpty()) {
			Logger.log(TAG, "in fav contact search");
			allContacts = contacts;
			final String query = searchBox.getText().toString().toLowerCase();
			if (query != null && query.length() > 0) {
				// The previous matches are cleared so that results do not pile up across
				// keystrokes.
				if (filteredContacts != null && !filteredContacts.isEmpty())
					filteredContacts.clear();
				for (int i = 0; i < contacts.size(); i++) {
					if ((contacts.get(i).getGroup() != null && contacts.get(i)
							.getGroup().toLowerCase().contains(query))
							|| (contacts.get(i).getHomePhone() != null
							&& contacts.get(i)
							.getHomePhone().toLowerCase()
							.contains(query))) {
						Logger.log(TAG, "match found");
						filteredContacts.add(contacts.get(i));
					}
				}
				contacts = filteredContacts;
			} else {
				contacts = allContacts;
			}
			// Detaching and reattaching the adapter makes the list rebuild every row from the
			// reassigned field.
			listView.setAdapter(null);
			listView.setAdapter(listAdapter);
		}
	}

	/**
	 * Works the same way as filterContacts, but matches only on the opportunity name.
	 */
	private void filterOpportunities() {
		opportunities = (ArrayList<OpportunityModel>) opportunityFacade.getAllOpportunities();
		if (opportunities != null && !opportunities.isEmpty()) {
			Logger.log(TAG, "in fav contact search");
			allOpportunities = opportunities;
			final String query = searchBox.getText().toString()
					.toLowerCase();
			if (query != null && query.length() > 0) {
				if (filteredOpportunities != null && !filteredOpportunities.isEmpty())
					filteredOpportunities.clear();
				for (int i = 0; i < opportunities.size(); i++) {
					// An opportunity without a name never matches.
					if (opportunities.get(i).getName() != null && opportunities.get(i).getName().toLowerCase().contains(query)) {
						Logger.log(TAG, "match found");
						filteredOpportunities.add(opportunities.get(i));
					}
				}
				opportunities = filteredOpportunities;
			} else {
				opportunities = allOpportunities;
			}
			listView.setAdapter(null);
			listView.setAdapter(listAdapter);
		}
	}
	
	/**
	 * The adapter reads the activity's mode flag and lists directly, so reassigning a list and
	 * then refreshing is enough to change what is shown.
	 */
	class FavouritesAdapter extends BaseAdapter {
		
		public FavouritesAdapter(){}
		
		// An empty list still shows one row holding the "no favourites" message.
		@Override
		public int getCount() {
			if (contactMode) {
				return (contacts == null || contacts.isEmpty()) ? 1 : contacts.size();
			} else {
				return (opportunities == null || opportunities.isEmpty()) ? 1 : opportunities.size();
			}
		}

		/**
		 * Clicks index the activity's lists by position, so this method and getItemId are not
		 * relied on.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * A new row is inflated for every position, and convertView is ignored. A contact row
		 * shows the group, a space and the home phone; for example, "Ann" and "555" give "Ann
		 * 555".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (contactMode) {
				if (contacts == null || contacts.isEmpty()) {
					return createMessageView(getResources().getString(R.string.no_favorite_contacts));
				} else {
					LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_cust_name_list,
							null);
					TextView textView = (TextView) ll.findViewById(R.id.textViewcontactName);
					String contactName = nullToEmpty(contacts.get(position).getGroup())
							+ " " 
							+ nullToEmpty(contacts.get(position).getHomePhone());
					textView.setText(contactName);
					return ll;
				}
			} else {
				if (opportunities == null || opportunities.isEmpty()) {
					return createMessageView(getResources().getString(R.string.no_favorite_opportunities));
				} else {
					LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_cust_name_list,
							null);
					TextView textView = (TextView) ll.findViewById(R.id.textViewcontactName);
					String opportunityName = opportunities.get(position).getName();
					textView.setText(opportunityName);
					return ll;
				}
			}
		}
	}

	/**
	 * The emptiness checks keep the single message row from opening anything. The position indexes
	 * the list as currently shown, which may be filtered, while the id list passed along covers
	 * the full list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (contactMode && contacts != null && !contacts.isEmpty()) {
			Intent intent = new Intent(ActivityFavourites.this, ActivityContactSummaryNew.class);
			intent.putExtra("CONTACT_ID", contacts.get(position).getId());
			intent.putExtra(AppSettings.contactIdListKey, contactIds);
			intent.putExtra("CRM_CONTACT", true);
			startActivity(intent);
		}
		if (opportunityMode && opportunities != null && !opportunities.isEmpty()) {
			Intent intent = new Intent(ActivityFavourites.this, ActivityOpportunityDetails.class);
			intent.putExtra("OPPORTUNITY_ID", opportunities.get(position).getOppoId());
			intent.putExtra(AppSettings.oppIdListKey, opportunityIds);
			startActivity(intent);
		}		
	}
	
	/**
	 * Clicking the contacts button on every resume returns the screen to the contacts tab with an
	 * empty search and reloaded data.
	 */
	@Override
	protected void onResume() {
		contactsButton.performClick();
		super.onResume();
	}
}
