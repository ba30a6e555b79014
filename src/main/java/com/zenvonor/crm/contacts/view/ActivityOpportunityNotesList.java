/*
 * Lists the notes of one opportunity under a header that shows the opportunity and its favourite
 * star. Each onResume inflates layout_calender into the drawer frame, reads CONTACT_ID and
 * OPPORTUNITY_ID from the intent, builds a fresh NotesAdapter and then fetches the notes, so the
 * whole list is rebuilt every time the screen resumes. The adapter reads the notes field directly:
 * row 0 is the header and each later row is one note. The add button opens
 * ActivityAddOpportunityNotes, and the star toggles the favourite flag in the repository.
 */
package com.zenvonor.crm.contacts.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.sync.model.ContactRepository;
import app.crm.opportunity.api.LeadModel;
import app.crm.opportunity.api.OpportunityModel;
import app.crm.opportunity.api.OpportunityRepository;
import app.util.Logger;
import app.util.DateTimeUtils;

import com.crashlytics.android.Crashlytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;

import java.util.ArrayList;

public class ActivityOpportunityNotesList extends BaseDrawerActivity implements AdapterView.OnItemClickListener{

	private ListView listView;
	/**
	 * Recreated in setupList on every resume.
	 */
	private NotesAdapter adapter ;
	private TextView noNotesText;
	/**
	 * Starts as an empty list but is replaced in onResume by the repository result, which may be
	 * null; the adapter and onResume check for both null and empty.
	 */
	private ArrayList<LeadModel> notes = new ArrayList<LeadModel>();
	private OpportunityRepository opportunityRepository;
	private ContactRepository contactRepository;
	private OpportunityModel opportunity;
	/**
	 * Taken from the OPPORTUNITY_ID extra and used for the notes query, the favourite flag and the
	 * add screen.
	 */
	private String opportunityId="";
	/**
	 * Defaults to 0 when the intent has no CONTACT_ID.
	 */
	private int contactId;

	
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * onCreate
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	private void logNotes()
	{
		// Logs each note's data in list order; onResume calls it only when notes is non-empty.
		for (int i =0;i<notes.size();i++)
		{
			Logger.log("ActivityAddOpportunityNotes","obj json is :"+notes.get(i).getData());
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * setupList()
	 * 
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void setupList()
	{
		// The add button is shown and wired to this activity's onClick, and the back button calls
		// onBackPressed.
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(this);
		drawerButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		listView = (ListView)findViewById(R.id.listViewCalender);		
		// A new adapter is attached on every resume because the list view is new after the layout
		// is re-inflated.
		adapter = new NotesAdapter();
		listView.setAdapter(adapter);
		noNotesText=(TextView)findViewById(R.id.textViewNoCalender);		
		noNotesText.setText("No Notes");
	}
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * loadopportunity()
	 * 
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void loadOpportunity() {
		

		try
		{
			// One try covers all lookups, so a failure skips the remaining steps and leaves the
			// later fields with their earlier values.
			contactRepository = (ContactRepository) ServiceRegistry.getInstance(this).getService("SER_CONTACT_FACDE");
			contactId = getIntent().getIntExtra("CONTACT_ID", 0);
			contactRepository.getContactById(contactId);
			opportunityRepository = (OpportunityRepository)ServiceRegistry.getInstance(this).getService("SER_OPPORTUNITY_FACDE");
		    opportunityId = getIntent().getStringExtra("OPPORTUNITY_ID");
			opportunity = opportunityRepository.getOpportunity(opportunityId);
			Logger.log("ActivityAddOpportunityNotes","opportunity json is" + opportunity.getData());

		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}


	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * isFavaurite
	 *
	 *
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private boolean isFavourite(OpportunityModel opportunity) {
		// Returns true only for the flag "T" in either case. A null flag, any other text, or a
		// thrown exception such as a null opportunity all give false.
		boolean isFav = false;
		try
		{

			String favStr = opportunity.getIsFavourite();
			
			if(null != favStr && favStr.equalsIgnoreCase("T"))
			{			
				isFav = true;
			
			}

			
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		
		return isFav;
		
	}
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * onClick(View v)
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		// Only the add and favourite views act here; other ids are ignored.
		switch(v.getId())
		{
		
		case R.id.imageButtonAdd:

			// Sends the opportunity's data as a string with both ids, which requires
			// loadOpportunity to have found the opportunity.
			Intent intent = new Intent(ActivityOpportunityNotesList.this,ActivityAddOpportunityNotes.class);
			intent.putExtra("CONTACT_ID", contactId);
			intent.putExtra("OPPORTUNITY_JSON", opportunity.getData().toString());
			intent.putExtra("OPPORTUNITY_ID",opportunityId);
			startActivity(intent);
			
			break;

		case R.id.imageViewFav:
		{
			
			ImageView imageView = (ImageView)v;
		
			// Tag "unselect" stores "T" and switches to the selected icon and tag; anything else
			// stores "F". The header reads the flag again after the opportunity is reloaded on the
			// next resume.
			if(imageView.getTag().equals("unselect"))
			{
				opportunityRepository.setFavourite(opportunityId, "T");
				imageView.setImageResource(R.drawable.favourite_select);	
				
				imageView.setTag("select");
			}
			else
			{		
				opportunityRepository.setFavourite(opportunityId, "F");
				imageView.setImageResource(R.drawable.favorite_uselect);	
				
				imageView.setTag("unselect");
			}						
		}
			break;

		default:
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
		Logger.log("ActivityAddOpportunityNotes", "onResume() called");
		// Called first, so an exception while rebuilding below cannot skip it.
		super.onResume();

		try
		{
		// The old layout is removed before layout_calender is inflated. loadOpportunity runs
		// before the notes are fetched because getNotes uses the opportunityRepository and
		// opportunityId it sets.
		drawerFrameLayout.removeAllViews();
		drawerFrameLayout.addView((LinearLayout)getLayoutInflater().inflate(R.layout.layout_calender, null));
		if (notes != null && !(notes.isEmpty())) 
			{
				notes.clear();
			}
		loadOpportunity();
		setupList();
		// The result replaces the field the adapter reads directly, so notifyDataSetChanged is
		// enough to redraw. The cast expects an ArrayList back.
		notes = (ArrayList<LeadModel>) opportunityRepository.getNotes(opportunityId);

		// With notes present, the empty text is hidden; without them it is shown. Both paths
		// refresh the adapter.
		if(notes != null && !(notes.isEmpty()))
		{
			logNotes();
			noNotesText.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();		
		}
		else
		{
			noNotesText.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * NotesAdapter
	 */
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	class NotesAdapter extends BaseAdapter
	{
		/**
		 * Index into notes for the row being built, which is the list position minus one.
		 */
		private int position;

		public NotesAdapter()
		{
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount()
		{	
			// One row for the header plus one per note: three notes give four rows, and a null or
			// empty list gives only the header.
			int count=1;

			if(notes!=null&&!notes.isEmpty())
				count+=notes.size();

			return count;
		}



		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) 
		{
			// No item objects or ids are exposed; getView reads notes directly.
			return null;
		}



		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}



		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is built on every call; convertView is never reused.
			LinearLayout parentLayout;
			// Row 0 is the opportunity header, made non-clickable except for its star, whose taps
			// go to the activity's onClick.
			if(position==0){

				boolean isFav=isFavourite(opportunity);

				ContactLayoutFactory factory = new ContactLayoutFactory(ActivityOpportunityNotesList.this, null);
				parentLayout=factory.createContactSummaryHeader(opportunity.getOpportunityDescription(),opportunity.getName(),"", isFav);
				parentLayout.setClickable(false);
				parentLayout.setFocusable(false);
				parentLayout.setOnClickListener(null);
			((ImageView)parentLayout.findViewById(R.id.imageViewFav)).setOnClickListener(ActivityOpportunityNotesList.this);
			
			}
			else
			{
				// Later rows map to notes shifted by one, so row 2 shows notes.get(1).
				this.position=position-1;
			
				if(notes!=null&&!notes.isEmpty())
				{
					ContactLayoutFactory factory  = new ContactLayoutFactory(ActivityOpportunityNotesList.this, null);

					ArrayList<String> details=new ArrayList<String>();
					details.add(nullToEmpty(notes.get(this.position).getNote()));

					ArrayList<String> notesDate=new ArrayList<String>();
					notesDate.add(DateTimeUtils.formatDayMonthTime(nullToEmpty(notes.get(this.position).getCreationDate())));

					// The note text goes in the title slot and its creation date, formatted by
					// formatDayMonthTime, in the value slot. The header is then coloured pink and
					// the title and content text set to 15 and 13 sp.
					parentLayout=factory.createDetailsSection( getResources().getString(R.string.note),details,notesDate, null);					
					LinearLayout notesHeader=(LinearLayout)parentLayout.findViewById(R.id.layoutMenuHeader);
					notesHeader.setBackgroundColor(getResources().getColor(R.color.pink));

					TextView notesHeaderTxt=(TextView)parentLayout.findViewById(R.id.textViewMenuHeader);
					notesHeaderTxt.setTextColor(getResources().getColor(android.R.color.white));

					TextView noteText=(TextView)parentLayout.findViewById(R.id.textViewDetailTitle);
					noteText.setTextColor(getResources().getColor(R.color.text_color));
					noteText.setTextSize(15);

					TextView noteDateText=(TextView)parentLayout.findViewById(R.id.textViewDetailContent);
					noteDateText.setTextColor(getResources().getColor(R.color.dark_grey));
					noteDateText.setTextSize(13);
				}
				else
					parentLayout=(LinearLayout) createMessageView(getResources().getString(R.string.no_notes));

			}
			return parentLayout;
		}


		@Override
		public boolean isEnabled(int position) {

			// Every row reports itself disabled, so list rows do not react to taps; only the
			// star's own listener does.
			return false;
		}

	
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
