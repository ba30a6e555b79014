/*
 * Shows one contact's timeline, events from getEvents followed by notes from getNotes, as one list
 * under a contact summary header, with a search box. On each onResume, unless the application
 * reports itself busy, it empties the drawer frame and inflates a fresh list layout. It then runs
 * loadData to fetch the repository and rebuild timeLineItems, runs initActivityView to bind a
 * TimeLineAdapter or show an empty state, and clears the search text. The adapter renders both
 * item types into the same opportunity layout and picks labels and colours by whether an item is
 * an Event or a Note. Several methods catch every exception, print it and report it to
 * Crashlytics. The header's favourite icon toggles "T" and "F" through onClick.
 */
package com.zenvonor.crm.contacts.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.Logger;
import app.util.DateTimeUtils;
import app.contact.facade.ContactImpl;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.sync.model.Event;
import app.sync.model.Note;

import com.crashlytics.android.Crashlytics;
import com.zenvonor.client.application.SageCrmApplication;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;

import java.util.ArrayList;

public class ActivityTimeLine extends BaseDrawerActivity {

	private int contactId;
	private ContactRepository contactService;
	/**
	 * Replaced by the result of loadCommunications on each loadData, so it can be null;
	 * filterItems checks for that.
	 */
	ArrayList<Note> communications = new ArrayList<Note>();
	private ArrayList<Event> opportunities = new ArrayList<Event>();
	/**
	 * Events first, then notes, in load order; the unfiltered source for the adapter, emptied by
	 * loadData before each reload.
	 */
	ArrayList<Object> timeLineItems = new ArrayList<Object>();
	/**
	 * Refilled on every search with matching events and then matching notes.
	 */
	ArrayList<Object> filteredItems = new ArrayList<Object>();
	private LinearLayout listContainer;
	private String logTag = "ActivityTimeLine";
	private ListView listView;
	private EditText searchEditText;
	/**
	 * Yields true only when the contact's last-name field equals "T", ignoring case. A null field
	 * gives false; a null contact or any other exception also gives false, after the exception is
	 * reported to Crashlytics.
	 */
	private boolean isFavourite(Contact c) {

		boolean   fav=false;
		try {
			String favourite = c.getLastName();
			if (favourite != null) {
				if (favourite.equalsIgnoreCase("T")) {
					fav= true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);

		}
		return fav;
	}
	/**
	 * Replaces opportunities with the getEvents result, logs each event's data and appends the
	 * events to timeLineItems. loadData empties timeLineItems and calls this before
	 * loadCommunications, so events come before notes.
	 */
	private ArrayList<Event> loadOpportunities() {
		opportunities = (ArrayList<Event>) contactService
				.getEvents(contactId);
		if (opportunities != null && !opportunities.isEmpty()) {

			for (int i = 0; i < opportunities.size(); i++) {
				Logger.log("ActivityOpporyunityList", "contact opportunity is :"
						+ opportunities.get(i).getData().toString());
			}
			timeLineItems.addAll(opportunities) ;
		}
		return opportunities;
	}
	/**
	 * Gives null when the query throws, and also when it returns null; loadData checks before
	 * appending.
	 */
	private ArrayList<Note> loadCommunications() {

		ArrayList<Note> tempCommunications = null;
		try{
		tempCommunications = (ArrayList<Note>)contactService.getNotes(contactId);} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return tempCommunications;
	}
	/**
	 * The whole body sits in one try, so an exception partway leaves the screen half set up and is
	 * only logged and reported. A non-empty timeline shows the list with an adapter that draws the
	 * header at row 0. An empty one adds a header to listContainer and shows the no-timeline text.
	 * The search watcher is attached in both cases.
	 */
	private void  initActivityView() {
		try {
		drawerButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();

			}
		});

		((LinearLayout) findViewById(R.id.buttonContactListType)).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listViewContacts);

		if (timeLineItems != null && !timeLineItems.isEmpty()) {
			// The list is shown and the empty text hidden in case the layout starts otherwise.
			listView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textViewNoContacts)).setVisibility(View.GONE);
			TimeLineAdapter contactAdapter = new TimeLineAdapter(timeLineItems, true);
			listView.setAdapter(contactAdapter);

		} else {

			Contact con = contactService.getContactById(contactId);
			// An id with no stored contact, as from a screen that passes none, gets an empty header.
			if (con == null) {
				con = new ContactImpl();
			}
			Logger.log(logTag , "contact id is "+contactId);

			boolean isfav =isFavourite(con);
			ContactLayoutFactory contactlayoutFactory = new ContactLayoutFactory(
					this, null);
			LinearLayout headerLinearLayout = contactlayoutFactory
					.createContactSummaryHeader(
							nullToEmpty(con.getGroup()) + " "
									+ nullToEmpty(con.getHomePhone()),
							nullToEmpty(con.getSortKey()),
							nullToEmpty(con.getTitle()),isfav);
			headerLinearLayout.setClickable(false);
			headerLinearLayout.setFocusable(false);
			headerLinearLayout.setOnClickListener(null);
			((ImageView)headerLinearLayout.findViewById(R.id.imageViewFav)).setOnClickListener(this);
			// Index 1 places the header right after the first child of the inflated list layout;
			// listContainer is inflated fresh on each resume, so only one header is added.
			listContainer.addView(headerLinearLayout, 1);
			listView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textViewNoContacts))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textViewNoContacts))
					.setText(getResources().getString(R.string.no_timeline));
		}
		// The search field belongs to the freshly inflated layout, so each resume attaches exactly
		// one watcher to it.
		searchEditText = (EditText) findViewById(R.id.editTextSearch);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				filterItems();
			}
		});} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	/**
	 * Must run before initActivityView, which reads timeLineItems. It looks up the repository,
	 * empties the lists, then loads events and notes in that order. For example, two events and
	 * three notes give timeLineItems [E1, E2, N1, N2, N3]. An exception stops loading and keeps
	 * whatever was added before it.
	 */
	private void loadData(){

		try{
		contactService = (ContactRepository) ServiceRegistry.getInstance(this)
				.getService("SER_CONTACT_FACDE");
		// Either list is null after a load that found nothing.
		if (opportunities != null) {
			opportunities.clear();
		}
		if (communications != null) {
			communications.clear();
		}
		timeLineItems.clear();

		loadOpportunities();

		communications = loadCommunications();
		if(communications != null && !communications.isEmpty()) {
			timeLineItems.addAll(communications);
		}} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	/**
	 * Keeps events whose start date, and notes whose date, contain the text, ignoring case. Events
	 * stay before notes. A missing date matches nothing.
	 */
	private void filterItems() {
		String searchText = searchEditText.getText().toString().toLowerCase();
		TimeLineAdapter adapter;

		filteredItems.clear();

		// The text is lowercased before matching; for example, typing "Ab" searches for "ab",
		// which matches an event whose start date contains "AB".
		if (searchText != null && searchText.length() > 0) {
			if(opportunities!=null && !opportunities.isEmpty()){
				for(int i=0;i<opportunities.size();i++) {
					if(nullToEmpty(opportunities.get(i).getStartDate()).toLowerCase()
							.contains(searchText)){
						filteredItems.add(opportunities.get(i));
					}
				}
			}
			if(communications!=null && !communications.isEmpty()){
				for(int i=0;i<communications.size();i++) {
					if (nullToEmpty(communications.get(i).getDate()).toLowerCase()
							.contains(searchText)){
						filteredItems.add(communications.get(i));
					}
				}
			}
			// The old adapter is detached before a new one is built; every keystroke creates a
			// fresh TimeLineAdapter.
			listView.setAdapter(null);
			adapter = new TimeLineAdapter(filteredItems, true);
		} else {
			listView.setAdapter(null);
			adapter = new TimeLineAdapter(timeLineItems, true);
		}
		listView.setAdapter(adapter);
	}

	/**
	 * With showHeader, row 0 is the contact header and row k shows items.get(k-1), so the count is
	 * size plus one, or 1 for a null list. Without it the count is items.size(). Every
	 * construction here passes true.
	 */
	class TimeLineAdapter extends BaseAdapter {

		private ArrayList<Object> items;
		private boolean showHeader;
		/**
		 * Item index of the row being built, set from posit minus one in getView.
		 */
		private int position;

		public TimeLineAdapter(ArrayList<Object> items,
							   boolean showHeader) {
			if (items != null) {
				this.items = items;
			}

			this.showHeader = showHeader;
		}

		@Override
		public int getCount() {
			int count = 1;
			if (showHeader) {
				if (items != null) {
					count = 1 + items.size();
				}
			} else {
				count = items.size();
			}
			Logger.log(logTag , "return count is "+count);
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates every row fresh and ignores convertView. Row 0 fetches the contact on every
		 * call and uses an empty ContactImpl when none is stored. Other rows pick a layout by item
		 * type. If an exception occurs before a view is assigned, v stays null and null is
		 * returned.
		 */
		@Override
		public View getView(final int posit, View convertView, ViewGroup parent) {

			View v = null;
			try {
			if (posit == 0) {
				if (showHeader) {
					Logger.log(logTag, "Header");
					Contact con = contactService.getContactById(contactId);
					if (con == null) {
						con = new ContactImpl();
					}
					Logger.log(logTag, "contact id is "+contactId);

					boolean isfav =isFavourite(con);

					ContactLayoutFactory contactlayoutFactory = new ContactLayoutFactory(
							ActivityTimeLine.this, null);
					LinearLayout opportunityLinearLayout = contactlayoutFactory
							.createContactSummaryHeader(
									nullToEmpty(con.getGroup()) + " "
											+ nullToEmpty(con.getHomePhone()),
									nullToEmpty(con.getSortKey()),
									nullToEmpty(con.getTitle()),isfav);
					opportunityLinearLayout.setClickable(false);
					opportunityLinearLayout.setFocusable(false);
					opportunityLinearLayout.setOnClickListener(null);
					((ImageView)opportunityLinearLayout.findViewById(R.id.imageViewFav)).setOnClickListener(ActivityTimeLine.this);
					v = opportunityLinearLayout;
				} else {

				}
			} else {
					if (showHeader) {
						// Maps row to list index, so posit 1 shows items.get(0).
						position = posit - 1;
					}
				// Anything that is not an Event is cast to Note. An Event row shows description
				// from the start time, forecast from the owner with French-locale thousands
				// spacing, stage from the description and status from the start date. The
				// remaining rows and the forward arrow are hidden.
				if(items.get(position)instanceof Event){
					Logger.log(logTag, "Opportunity");
					Event event= ((Event)items.get(position));
						LinearLayout opportunityLayout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.layout_opportunity, null);
						(( LinearLayout ) opportunityLayout.findViewById(R.id.opportunityHeaderLayout)).setBackgroundResource(R.color.history_opportunity);
						(( TextView ) opportunityLayout.findViewById(R.id.textViewopportunityHeadrtText)).setText(getResources().getString(R.string.opportunity));
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField1)).setText(getResources().getString(R.string.description));
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityDescription)).setText(nullToEmpty(event.getStartTime()));
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField2)).setText(getResources().getString(R.string.forecast));
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityForecast)).setText(DateTimeUtils.spaceThousandsForFrenchLocale(nullToEmpty(event.getOwner())));
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField3)).setText(getResources().getString(R.string.stage));
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityCertainty)).setText(nullToEmpty(event.getDescription()));
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField4)).setText(getResources().getString(R.string.status));
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityStage)).setText(nullToEmpty(event.getStartDate()));
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField5)).setVisibility(View.GONE);
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityStatus)).setVisibility(View.GONE);
						(( ImageView ) opportunityLayout.findViewById(R.id.imageViewForward)).setVisibility(View.GONE);
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField)).setVisibility(View.GONE);
						(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityText)).setVisibility(View.GONE);

						v = opportunityLayout;


				}else {
					Logger.log(logTag, "Opportunity");
					// A Note row shows subject from data2, action from the date, status from the
					// type, and date from the visited value formatted as day, month and time. The
					// stage and status rows and the forward arrow are hidden.
					Note communication= ((Note)items.get(position));
					Logger.log(logTag, "in else");
					LinearLayout opportunityLayout = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.layout_opportunity, null);
					(( LinearLayout ) opportunityLayout.findViewById(R.id.opportunityHeaderLayout)).setBackgroundColor(getResources().getColor(R.color.light_green));
					(( TextView ) opportunityLayout.findViewById(R.id.textViewopportunityHeadrtText)).setText(getResources().getString(R.string.communication));
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField)).setText(getResources().getString(R.string.subject));
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityText)).setText(nullToEmpty(communication.getData2()));
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField1)).setText(getResources().getString(R.string.action));
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityDescription)).setText(nullToEmpty(communication.getDate()));
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField2)).setText(getResources().getString(R.string.status));
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityForecast)).setText(nullToEmpty(communication.getType()));
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField3)).setText(getResources().getString(R.string.date));
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityCertainty)).setText(nullToEmpty(DateTimeUtils.formatDayMonthTime(communication.getVisited())));
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField4)).setVisibility(View.GONE);
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityStage)).setVisibility(View.GONE);
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField5)).setVisibility(View.GONE);
					(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityStatus)).setVisibility(View.GONE);
					(( ImageView ) opportunityLayout.findViewById(R.id.imageViewForward)).setVisibility(View.GONE);
					v = opportunityLayout;
				}

			}} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return v;
		}


		/**
		 * Every row, header included, is disabled, so taps on the list do nothing.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}


	}

	/**
	 * The parse is inside the try, so a missing or non-numeric CONTACT_ID leaves contactId at 0
	 * and reports the exception.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("CONTACT_ID");
		contactId = Integer.parseInt(id);} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	/**
	 * Handles the favourite icon from the header. Its tag is dereferenced, so it must be non-null;
	 * "unselect" stores "T" and shows the selected image, and any other tag stores "F" and shows
	 * the unselected one. Each branch sets the opposite tag, so the next tap reverses the change.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.imageViewFav: {

				ImageView img = (ImageView)v;
				if(img.getTag().equals("unselect"))
				{
					contactService.putValue(contactId, "T");
					img.setImageResource(R.drawable.favourite_select);
					img.setTag("select");
				}else
				{
					contactService.putValue(contactId, "F");
					img.setImageResource(R.drawable.favorite_uselect);
					img.setTag("unselect");
				}

				break;
			}

		}

	}
	@Override
	protected void onResume() {

		super.onResume();
		// While the application reports itself busy, nothing is rebuilt and the current views and
		// data stay as they are.
		if (!((SageCrmApplication) getApplication()).isActivityBusy()) {

			Logger.log(logTag, "onResume() called");
			drawerFrameLayout.removeAllViews();

			// loadData clears and then replaces this list as well.
			if (communications != null && !communications.isEmpty()) {

				communications.clear();
			}
			listContainer = (LinearLayout) getLayoutInflater().inflate(
					R.layout.layout_contact_list, null);
			drawerFrameLayout.addView(listContainer);
			loadData();
			initActivityView();
			// Runs after initActivityView so the field and its watcher belong to the layout just
			// inflated.
			searchEditText.setText("");
		}

	}

}
