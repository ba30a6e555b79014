/*
 * Lists the notes of one contact in a ListView, below the contact's summary card, with an add
 * button and a favourite toggle. onCreate inflates the calendar layout into the drawer, gets the
 * repository, reads the String CONTACT_ID extra and attaches NotesAdapter to the list. onResume
 * reloads the contact's Opportunity records and refreshes the adapter. NotesAdapter reads the
 * activity's opportunities field directly. It shows each record's phase as the note text and its
 * memo, formatted by formatDateTime12h, as the date. The add button opens ActivityAddNotes, and
 * returning from it triggers onResume, which reloads the list.
 */
package com.zenvonor.crm.contacts.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.bundles.BundleFactory;
import app.util.Logger;
import app.util.DateTimeUtils;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.sync.model.Opportunity;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;

import java.util.ArrayList;

public class ActivityNotes extends BaseDrawerActivity {

    private int contactId;
    private ListView notesList;
    private NotesAdapter notesAdapter;
    private String logTag="ActivityAddNotes";
    private ContactRepository contactFacade;

    private FirebaseAnalytics analytics;
    /**
     * Replaced, not appended to, on every onResume. The adapter reads whatever list this field
     * holds when it draws.
     */
    private ArrayList<Opportunity> opportunities=new ArrayList<Opportunity>();
    private TextView noNotesView;
    private LinearLayout calendarLayout;

    class NotesAdapter extends BaseAdapter
    {
        /**
         * Index into opportunities, one less than the list position because row 0 is the header.
         */
        private int position;
        @Override
        public int getCount() {
            if(opportunities!=null&&!opportunities.isEmpty()){
            return opportunities.size()+1;
            }
            return 2;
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
            LinearLayout itemView=null;
            if(position==0)
            {
                //Contact header
                Contact contact =contactFacade.getContactById(contactId);
                boolean isFav=isFavourite(contact);
                ContactLayoutFactory factory=new ContactLayoutFactory(ActivityNotes.this,null);
                itemView=factory.createContactSummaryHeader(nullToEmpty(contact.getGroup())+" "+nullToEmpty(contact.getHomePhone()),nullToEmpty(contact.getSortKey()),nullToEmpty(contact.getTitle()),isFav);
                // The header row itself is made non-clickable, so only the star inside it reacts,
                // with this activity as its listener.
                itemView.setClickable(false);
                itemView.setFocusable(false);
                itemView.setOnClickListener(null);
                ImageView imgFav=(ImageView)itemView.findViewById(R.id.imageViewFav);
                imgFav.setOnClickListener(ActivityNotes.this);
            }
            else{
                //Note items
                this.position=position-1;
                if(opportunities!=null&&!opportunities.isEmpty()){
                    ContactLayoutFactory factory=new ContactLayoutFactory(ActivityNotes.this,null);
                    ArrayList<String> notesList=new ArrayList<String>();
                    notesList.add(nullToEmpty(opportunities.get(this.position).getPhase()));
                    ArrayList<String> datesList=new ArrayList<String>();
                    datesList.add(nullToEmpty(DateTimeUtils.formatDateTime12h(opportunities.get(this.position).getMemo())));
                    Logger.log(logTag,"notesList is "+notesList);
                    Logger.log(logTag,"dates list is : "+datesList);
                    // Each note is a details section with one title (the phase), one content line
                    // (the formatted memo) and no images.
                    itemView=factory.createDetailsSection(getResources().getString(R.string.note),notesList,datesList,new int[0]);
                    ((ImageView)itemView.findViewById(R.id.imageViewForward)).setVisibility(View.GONE);
                    ((LinearLayout)itemView.findViewById(R.id.layoutMenuHeader)).setBackgroundColor(getResources().getColor(R.color.pink));
                    ((TextView)itemView.findViewById(R.id.textViewMenuHeader)).setTextColor(getResources().getColor(android.R.color.white));
                    TextView noteText = (TextView) itemView.findViewById(R.id.textViewDetailTitle);
                    noteText.setTextColor(getResources().getColor(R.color.text_color));
                    noteText.setTextSize(15);
                    TextView noteDateText = (TextView) itemView.findViewById(R.id.textViewDetailContent);
                    noteDateText.setTextColor(getResources().getColor(R.color.dark_grey));
                    noteDateText.setTextSize(13);
                } else {
                    itemView=(LinearLayout)createMessageView(getResources().getString(R.string.no_notes));
                }
            }
            return itemView;
        }
    }

    private boolean isFavourite(Contact item) {
        try {
            String fav =item.getLastName();
            if(fav!=null&&fav.equalsIgnoreCase("T"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return false;
    }

    private void logNotes()
    {
        // Logs each record's raw data under the "ActivityHistory" tag. It is called only when the
        // list is non-empty.
        for(int i=0; i<opportunities.size(); ++i)
        {
            Logger.log("ActivityHistory", "obj json is :" + opportunities.get(i).getData());
        }
    }

    private void initView()
    {
        drawerButton.setVisibility(View.GONE);
        addButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The add button is shown again with the activity as its listener, because on this screen
        // it adds a note.
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);
         notesList=(ListView) findViewById(R.id.listViewCalender);
         notesAdapter=new NotesAdapter();
         notesList.setAdapter(notesAdapter);
         noNotesView=(TextView)findViewById(R.id.textViewNoCalender);
         noNotesView.setText(getResources().getString(R.string.no_notes));
    }

    private void loadContactData()
    {
        contactFacade = (ContactRepository) ServiceRegistry.getInstance(this).getService("SER_CONTACT_FACDE");
        // The id arrives as a String extra and is parsed here. A missing or non-numeric value
        // throws before the view is set up.
        contactId=Integer.parseInt(getIntent().getStringExtra("CONTACT_ID"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.imageButtonAdd:
                Bundle params = BundleFactory.createBundle("Contact_Add_Note");
                analytics.logEvent("Contact_Add_Note", params);
                Intent intent=new Intent(this,ActivityAddNotes.class);
                // The id is passed on as an int extra, while this screen reads its own CONTACT_ID
                // as a String.
                intent.putExtra("CONTACT_ID",contactId);
                startActivity(intent);
                break;
            case R.id.imageViewFav:
                final ImageView img = (ImageView)view;
                if(img.getTag().equals("unselect")) {
                    contactFacade.putValue(contactId, "T");
                    img.setImageResource(R.drawable.favourite_select);
                    img.setTag("select");
                }else {
                    contactFacade.putValue(contactId,"F");
                    img.setImageResource(R.drawable.favorite_uselect);
                    img.setTag("unselect");
                }
                break;

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        // The layout must be in the drawer frame before initView looks up the list and the
        // empty-state view. loadContactData runs first so that contactFacade exists when the
        // adapter draws.
        calendarLayout=(LinearLayout)getLayoutInflater().inflate(R.layout.layout_calender,null);
        drawerFrameLayout.addView(calendarLayout);
        loadContactData();
        initView();
    }

    @Override
    protected void onResume() {
        // The old list is emptied before the field is replaced. The cast requires the repository
        // to return an ArrayList.
        if(opportunities!=null&&!opportunities.isEmpty())
        opportunities.clear();
        opportunities= (ArrayList<Opportunity>)contactFacade.getOpportunities(contactId);
        // The separate noNotesView is shown only when there are no records, next to the adapter's
        // own no-notes row.
        if(opportunities!=null&&!opportunities.isEmpty())
        {
            logNotes();
            noNotesView.setVisibility(View.GONE);
        }
        else
            noNotesView.setVisibility(View.VISIBLE);
        // Makes the list call getCount and getView again, this time against the newly loaded
        // records.
        notesAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
