/*
 * Shows the upcoming events of one contact, identified by the CONTACT_ID intent extra, as a list
 * under a contact summary header, with a search box that narrows the rows. Each onResume empties
 * the drawer frame, inflates a fresh list layout and looks up the contact repository. It then
 * calls initActivityView, which loads events through loadOpportunities and either binds an
 * OpportunityAdapter or adds a header with an empty-list message. The adapter draws the header at
 * position 0 and events from position 1, so onItemClick subtracts one from the row position. The
 * header's favourite icon routes to onClick, which stores "T" or "F" through the repository and
 * swaps the icon and its tag.
 */
package com.zenvonor.crm.contacts.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.Logger;
import app.util.DateTimeUtils;
import app.config.AppSettings;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.sync.model.Event;

import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;

import java.util.ArrayList;

public class ActivityOpporyunityList extends BaseDrawerActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Parsed from the CONTACT_ID string extra in onCreate, used by every repository call and
	 * passed on to the details screen as an int extra.
	 */
	private int contactId;
	private ContactRepository contactService;
	/**
	 * Backs the adapter whenever the search box is empty; filterOpportunities and onItemClick both
	 * index it directly.
	 */
	private ArrayList<Event> opportunities;
	/**
	 * Refilled with matches by each filterOpportunities call; onItemClick reads it whenever the
	 * search text is non-empty, so its order must match the rows the adapter shows.
	 */
	private ArrayList<Event> filteredOpportunities = new ArrayList<>();
	private EditText searchEditText;
	private ListView listView;
	private LinearLayout listContainer;
	private String logTag = "ActivityOpporyunityList";
	/**
	 * Holds the end date of every loaded event in load order and is passed whole to the details
	 * screen. Each reload refills it.
	 */
	private ArrayList<String> opportunityIds = new ArrayList<>();

	/**
	 * Yields true only when the contact's last-name field equals "T", ignoring case, which is the
	 * value onClick stores for a favourite. A null field gives false, and so does a null contact,
	 * because its exception is caught, printed and turned into false.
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

		}
		return fav;
	}

	/**
	 * Replaces the event list with a fresh query and refills opportunityIds with each event's end
	 * date. The result may be null, and callers check for that.
	 */
	private ArrayList<Event> loadOpportunities() {
		opportunities = (ArrayList<Event>) contactService
				.getUpcomingEvents(contactId);
		// Cleared before the null check, so a reload that finds nothing leaves no end dates from
		// the earlier load.
		opportunityIds.clear();
		if (opportunities != null && !opportunities.isEmpty()) {

			for (int i = 0; i < opportunities.size(); i++) {
				opportunityIds.add(opportunities.get(i).getEndDate());
			}
		}
		return opportunities;
	}

	/**
	 * Needs listContainer inflated and contactService set, both done by onResume just before this
	 * call; drawerButton, addButton and backButton are inherited fields.
	 */
	private void initActivityView(){

		drawerButton.setVisibility(View.GONE);
		addButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();

			}
		});

		searchEditText = (EditText) findViewById(R.id.editTextSearch);
		((LinearLayout) findViewById(R.id.buttonContactListType))
				.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.listViewContacts);
		listView.setOnItemClickListener(this);

		// Fills opportunities and opportunityIds before the branch below reads them.
		loadOpportunities();



		if (opportunities != null && !opportunities.isEmpty()) {


			Logger.log(logTag,"in initActivityView() IF");

			// This adapter draws the contact header itself at row 0, so this branch adds no header
			// view to listContainer.
			OpportunityAdapter contactAdapter = new OpportunityAdapter(
					opportunities, true);
			listView.setAdapter(contactAdapter);

			// The search field is new on each resume, so it gets this one watcher.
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
					filterOpportunities();
				}
			});
		} else {

			Logger.log(logTag,"in initActivityView() ELSE");

			// Header strings pass through nullToEmpty so missing fields show as blanks; for
			// example, group "Sales" with a null home phone gives the first line "Sales ".
			Contact con = contactService.getContactById(contactId);

			Logger.log(logTag,"contact details is : "+con.getData());

			boolean isfav =isFavourite(con);
			ContactLayoutFactory contactlayoutFactory = new ContactLayoutFactory(
					this, null);
			LinearLayout headerLinearLayout = contactlayoutFactory
					.createContactSummaryHeader(
							nullToEmpty(con.getGroup()) + " "
									+ nullToEmpty(con.getHomePhone()),
							nullToEmpty(con.getSortKey()),
							nullToEmpty(con.getTitle()),isfav);
			// The header itself ignores taps; only its favourite icon, wired to onClick, reacts.
			headerLinearLayout.setClickable(false);
			headerLinearLayout.setFocusable(false);
			headerLinearLayout.setOnClickListener(null);
			((ImageView)headerLinearLayout.findViewById(R.id.imageViewFav)).setOnClickListener(this);
			// Index 1 places the header directly after the first child of the inflated list
			// layout. listContainer is inflated fresh on each resume, so only one header is there.
			listContainer.addView(headerLinearLayout, 1);
			// With no events the list is hidden and the no-opportunities text is shown in its
			// place.
			listView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textViewNoContacts))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textViewNoContacts))
					.setText(getResources().getString(R.string.no_opportunities));
		}
	}
	private void initService() {

		// Looked up again on every resume because initActivityView and the adapter use this
		// field.
		contactService = (ContactRepository) ServiceRegistry.getInstance(this)
				.getService("SER_CONTACT_FACDE");

	}
	/**
	 * Keeps events whose start time contains the lowercased search text and binds a new adapter
	 * over them; empty text rebinds the full list. For example, "10" keeps an event starting
	 * "10:30" and drops one with a null start time. With text present but no events loaded, it
	 * returns and leaves the current adapter.
	 */
	private void filterOpportunities() {
		String searchText = searchEditText.getText().toString().toLowerCase();
		OpportunityAdapter adapter;

		filteredOpportunities.clear();

		if (searchText != null && searchText.length() > 0) {
			if (opportunities != null && opportunities.size() > 0) {
				for (int i = 0; i < opportunities.size(); i++) {
					if (opportunities.get(i) != null) {
						// A missing start time matches nothing.
						if (nullToEmpty(opportunities.get(i).getStartTime()).toLowerCase()
								.contains(searchText)) {
							filteredOpportunities.add(opportunities.get(i));
						}
					}
				}


				// A new adapter is built on every keystroke, and its row 0 fetches the contact
				// from the repository again.
				adapter = new OpportunityAdapter(filteredOpportunities, true);
			} else {
				return;
			}
		} else {
			adapter = new OpportunityAdapter(opportunities, true);
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("CONTACT_ID");
		// parseInt throws NumberFormatException when the extra is missing or not a number.
		contactId = Integer.parseInt(id);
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

	/**
	 * Row 0 is the contact header and row k shows items.get(k-1), so getCount is size plus one, or
	 * 1 when the list is null. getItem returns null and getItemId returns 0, so click handling
	 * reads the activity's own lists.
	 */
	class OpportunityAdapter extends BaseAdapter {

		private ArrayList<Event> items;
		private boolean showHeader;
		/**
		 * Item index of the row being built, set from posit minus one in getView.
		 */
		private int position;

		/**
		 * A null list leaves items unset, so getCount returns 1 and only the header row appears.
		 */
		public OpportunityAdapter(ArrayList<Event> items, boolean showHeader) {
			if (items != null) {
				this.items = items;
			}
			this.showHeader = showHeader;
		}

		@Override
		public int getCount() {
			int count = 1;
			if (items != null) {
				count = 1 + items.size();
			}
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
		 * Inflates every row fresh and ignores convertView. Row 0 fetches the contact and builds a
		 * header whose favourite icon routes to the activity's onClick. Any other row maps posit
		 * to index posit-1, so posit 3 shows items.get(2).
		 */
		@Override
		public View getView(final int posit, View convertView, ViewGroup parent) {

			View v = null;
			if (posit == 0) {
				if (showHeader) {
					Contact con = contactService.getContactById(contactId);

					boolean isfav =isFavourite(con);

					ContactLayoutFactory contactlayoutFactory = new ContactLayoutFactory(
							ActivityOpporyunityList.this, null);
					LinearLayout opportunityLinearLayout = contactlayoutFactory
							.createContactSummaryHeader(
									con.getGroup() + " " + con.getHomePhone(),
									con.getSortKey(), con.getTitle(),isfav);
					opportunityLinearLayout.setClickable(false);
					opportunityLinearLayout.setFocusable(false);
					opportunityLinearLayout.setOnClickListener(null);
					((ImageView)opportunityLinearLayout.findViewById(R.id.imageViewFav)).setOnClickListener(ActivityOpporyunityList.this);
					v = opportunityLinearLayout;
				} else {

				}
			} else {
				if (showHeader) {
					position = posit - 1;
				}

				Logger.log(OpportunityAdapter.class.getName(), "contact is :"
						+ items.get(position).getData().toString());

				LinearLayout opportunityLayout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.layout_opportunity, null);

				TextView description = (TextView) opportunityLayout
						.findViewById(R.id.textViewOpprotunityDescription);

					description.setText(nullToEmpty(items.get(position).getStartTime()));

				TextView forcastTextView = (TextView) opportunityLayout
						.findViewById(R.id.textViewOpprotunityForecast);

					// The owner field is shown as the forecast; a non-empty value goes through
					// spaceThousandsForFrenchLocale, and an empty one is shown as is.
					String forcast = nullToEmpty(items.get(position).getOwner());
					if(forcast.length()>0)
					{
						forcast = DateTimeUtils.spaceThousandsForFrenchLocale(forcast);
					}

				// Below, a non-null subject is shown with "%" appended, so "75" becomes "75%", and
				// a null subject shows blank; the field and text rows are hidden.
				forcastTextView.setText(forcast);

				// code to set oppoturnity certainity
					if(items.get(position).getSubject()!=null){
						((TextView) opportunityLayout
								.findViewById(R.id.textViewOpprotunityCertainty)).setText(items.get(position).getSubject()+"%");}
					else{
						((TextView) opportunityLayout
								.findViewById(R.id.textViewOpprotunityCertainty)).setText("");
					}
				((TextView) opportunityLayout
						.findViewById(R.id.textViewOpprotunityStage))
						.setText(nullToEmpty(items.get(position).getEndTime()));

				((TextView) opportunityLayout
						.findViewById(R.id.textViewOpprotunityStatus))
						.setText(nullToEmpty(items.get(position).getStartDate()));
				(( TextView ) opportunityLayout.findViewById(R.id.textViewOpporyunityField)).setVisibility(View.GONE);
				(( TextView ) opportunityLayout.findViewById(R.id.textViewOpprotunityText)).setVisibility(View.GONE);
				v = opportunityLayout;
			}
			return v;
		}
	}
	/**
	 * Opens the details screen with the contact id, the tapped event's data as JSON, and its end
	 * date as OPPORTUNITY_ID. opportunityIds goes whole, listing every loaded event's end date
	 * even while a search narrows the rows.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Intent detailActivity = new Intent(
				ActivityOpporyunityList.this,
				ActivityOpportunityDetails.class);
		detailActivity.putExtra("CONTACT_ID", contactId);
		// Uses position-1 to skip the header and indexes the list the rows show: the filtered one
		// after a search.
		ArrayList<Event> shown = searchEditText.getText().length() > 0 ? filteredOpportunities : opportunities;
		detailActivity.putExtra("OPPORTUNITY_JSON", shown
				.get(position-1).getData().toString());
		detailActivity.putExtra(AppSettings.oppIdListKey, opportunityIds);
		detailActivity.putExtra("OPPORTUNITY_ID", shown
				.get(position-1).getEndDate());
		Logger.log(logTag , "opp json is " + shown
				.get(position-1).getData());
		startActivity(detailActivity);
	}
	/**
	 * Rebuilds views and data on every resume, so each return to this screen reloads events;
	 * super.onResume runs last, after the views exist.
	 */
	@Override
	protected void onResume() {

		Logger.log(logTag, "onResume() called");

		// The drawer is emptied and a fresh listContainer is added so the frame holds only this
		// screen's layout, with one header.
		drawerFrameLayout.removeAllViews();
		if (opportunities != null && !opportunities.isEmpty()) {
			// Clears the old data before initActivityView reloads it.
			opportunities.clear();
		}
		listContainer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_contact_list, null);
		drawerFrameLayout.addView(listContainer);
		initService();
		initActivityView();
		super.onResume();
	}

}
