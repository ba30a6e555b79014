/*
 * Shows the opportunities from the repository in a list with a header row, narrows them by
 * description as the user types, and opens the details screen for a tapped row. onCreate puts the
 * list layout into the drawer frame and looks up the repository. Each onResume then binds the
 * views, reloads the data and sets a fresh adapter, so it must come after onCreate. The activity
 * and its inner adapter share three lists: the full list, the current search matches and the ids
 * of every loaded opportunity. Clicks pick between the first two by whether the search box is
 * empty.
 */
package com.zenvonor.crm.opportunities.view;

import android.annotation.SuppressLint;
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

import app.bundles.BundleFactory;
import app.config.AppSettings;
import app.crm.opportunity.api.OpportunityModel;
import app.crm.opportunity.api.OpportunityRepository;
import app.util.Logger;
import app.sync.model.ContactRepository;
import app.util.DateTimeUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;
import com.zenvonor.crm.contacts.view.ActivityOpportunityDetails;

import java.util.ArrayList;

@SuppressLint({"NewApi", "InflateParams"})
public class ActivityOpporyunityList extends BaseDrawerActivity implements AdapterView.OnItemClickListener {

    // Set in onCreate through initFacades, and needed by loadOpportunities on every resume.
    private OpportunityRepository opportunityFacade;

    // Full list as last loaded. The unfiltered adapter and unfiltered clicks both index it with
    // position - 1.
    private ArrayList<OpportunityModel> opportunities;

    private ListView opportunityListView;

    private EditText searchEditText;

    // Ids of every loaded opportunity in repository order. They are handed to the details screen
    // whole, whatever the search currently shows.
    private ArrayList<String> opportunityIds = new ArrayList<String>();
    private FirebaseAnalytics mFirebaseAnalytics;

    // Replaces the list with the repository's current contents and rebuilds the id list in step. A
    // null result leaves the ids empty. The cast throws ClassCastException if getAll returns
    // another List type.
    private ArrayList<OpportunityModel> loadOpportunities() {
        opportunities = (ArrayList<OpportunityModel>) opportunityFacade.getAll();

        // Cleared first so that repeated resumes don't append the same ids again.
        opportunityIds.clear();
        if (null != opportunities) {
            for (int i = 0; i < opportunities.size(); i++) {
                opportunityIds.add(opportunities.get(i).getOppoId());
            }
        }
        return opportunities;

    }

    // Runs on every resume, so it reloads from the repository and sets a new adapter each time;
    // changes made on the details screen show after returning.
    private void initViews() {

        // The back button and the contact list-type buttons in this layout have no use on this
        // list and are hidden.
        backButton.setVisibility(View.GONE);
        searchEditText = (EditText) findViewById(R.id.editTextSearch);
        LinearLayout listTypeButtons = (LinearLayout) findViewById(R.id.buttonContactListType);
        listTypeButtons.setVisibility(View.GONE);
        opportunityListView = (ListView) findViewById(R.id.listViewContacts);

        opportunityListView.setOnItemClickListener(this);
        opportunities = loadOpportunities();
        OpportunityAdapter adapter = new OpportunityAdapter(opportunities, true);
        opportunityListView.setAdapter(adapter);

        // Each text change refilters, including the reset to an empty string in onResume.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterOpportunities();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // Looks both repositories up by key. Only the opportunity repository is stored in a field, for
    // loadOpportunities.
    private void initFacades() {
        ContactRepository contactFacade = (ContactRepository) ServiceRegistry
                .getInstance(ActivityOpporyunityList.this)
                .getService("SER_CONTACT_FACDE");

        opportunityFacade = (OpportunityRepository) ServiceRegistry
                .getInstance(ActivityOpporyunityList.this)
                .getService("SER_OPPORTUNITY_FACDE");
    }

    // Matches for the current search. onItemClick reads from it whenever the search box is not
    // empty, so it must match the adapter being shown.
    private ArrayList<OpportunityModel> filteredOpportunities = new ArrayList<OpportunityModel>();

    // Rebuilds the adapter on every keystroke. A non-empty search matches the lowercased
    // description as a substring, and never an opportunity without one; an empty search shows the
    // full list again.
    private void filterOpportunities() {
        OpportunityAdapter adapter;
        // Lowercased so that matching ignores case: a search for "Roof" becomes "roof" and matches
        // a description "New roof repair".
        String pattern = searchEditText.getText().toString().toLowerCase();
        // Cleared before each pass so matches from an earlier search don't linger.
        filteredOpportunities.clear();
        if (null != pattern && pattern.length() > 0) {
            // Nothing to filter: the current list stays as it is
            if (null == opportunities || opportunities.size() <= 0) {
                return;
            }

            for (int i = 0; i < opportunities.size(); i++) {

                if (null != opportunities.get(i)) {

                    if (opportunities.get(i).getOpportunityDescription() != null && opportunities.get(i).getOpportunityDescription().toLowerCase().contains(pattern)) {

                        filteredOpportunities.add(opportunities.get(i));
                    }
                }
            }

            // An empty result still gets an adapter, which shows the header and the
            // no-opportunities message.
            adapter = new OpportunityAdapter(filteredOpportunities, true);
        } else {

            adapter = new OpportunityAdapter(opportunities, true);
        }

        opportunityListView.setAdapter(adapter);
    }

    // Only the drawer button is passed on to the base class. Other clicks are ignored here.
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.imageButtonDrawer:
                super.onClick(view);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Logs a screen event to Firebase Analytics each time the activity is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ActivityOpporyunityList.this);
        mFirebaseAnalytics.logEvent("Oppo_List", BundleFactory.createBundle("Oppo_List"));
        LinearLayout mainView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_contact_list,
                null);

        // The list layout goes inside the drawer frame supplied by the base class; its views are
        // looked up later, in initViews.
        drawerFrameLayout.addView(mainView);
        // Must run before onResume, because initViews loads from the repository set here.
        initFacades();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();
        // Clearing the search after the reload makes the unfiltered list the one that clicks use.
        searchEditText.setText("");
    }

    // Row 0 is a header and rows from 1 map to list index position - 1. With no items, row 1 holds
    // a message instead.
    class OpportunityAdapter extends BaseAdapter {

        private ArrayList<OpportunityModel> opportunities;
        private boolean showHeader;
        /**
         * Index into the list for the row being built, set from the position in getView.
         */
        private int itemIndex;

        public OpportunityAdapter(ArrayList<OpportunityModel> opportunities, boolean showHeader) {
            this.opportunities = opportunities;
            this.showHeader = showHeader;
        }

        /**
         * One row more than the item count for the header. With a null or empty list it returns 2:
         * the header plus a message row.
         */
        @Override
        public int getCount() {
            if (null == opportunities || opportunities.isEmpty()) {

                return 2;
            } else
                return opportunities.size() + 1;
        }

        // The header and the message row are no opportunities, so they take no item clicks.
        @Override
        public boolean isEnabled(int position) {
            return position > 0 && null != opportunities && !opportunities.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * No item object or id is exposed. onItemClick resolves rows from the position instead.
         */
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
            LinearLayout itemLView = null;

            // The header is built anew on each call rather than taken from convertView, and is
            // made unclickable.
            if (position == 0) {
                if (showHeader) {
                    ContactLayoutFactory factory = new ContactLayoutFactory(ActivityOpporyunityList.this,
                            null);
                    itemLView = factory.createContactSummaryHeader(
                            getResources().getString(R.string.opportunities), "", "", false);

                    ImageView favIcon = (ImageView) itemLView.findViewById(R.id.imageViewFav);

                    favIcon.setVisibility(View.GONE);
                    itemLView.setClickable(false);
                    itemLView.setFocusable(false);
                    itemLView.setOnClickListener(null);
                }
            } else {

                if (showHeader) {
                    // With the header shown, position 3 maps to item 2.
                    itemIndex = position - 1;
                }

                // A null or empty list turns row 1 into the no-opportunities message.
                if (null != opportunities && !opportunities.isEmpty()) {
                    Logger.debug(OpportunityAdapter.class.getName(), "contact is :"
                            + opportunities.get(itemIndex).getData().toString());
                    itemLView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_opportunity, null);
                    ((TextView) itemLView.findViewById(R.id.textViewOpprotunityDescription)).setText(nullToEmpty(opportunities
                            .get(itemIndex).getOpportunityDescription()));
                    ((TextView) itemLView.findViewById(R.id.textViewOpprotunityForecast)).setText(DateTimeUtils
                            .spaceThousandsForFrenchLocale(nullToEmpty(opportunities.get(itemIndex).getForecast())));
                    // A percent sign is added only to a non-empty certainty, so "75" shows as
                    // "75%" and a blank shows nothing.
                    if (opportunities.get(itemIndex).getCertainty() != null && !opportunities.get(itemIndex).getCertainty().equals(""))
                        ((TextView) itemLView.findViewById(R.id.textViewOpprotunityCertainty)).setText(nullToEmpty(opportunities
                                .get(itemIndex).getCertainty())
                                + "%");
                    else
                        ((TextView) itemLView.findViewById(R.id.textViewOpprotunityCertainty)).setText("");
                    ((TextView) itemLView.findViewById(R.id.textViewOpprotunityStage)).setText(nullToEmpty(opportunities.get(
                            itemIndex).getStage()));
                    ((TextView) itemLView.findViewById(R.id.textViewOpprotunityStatus)).setText(nullToEmpty(opportunities.get(
                            itemIndex).getStatus()));
                    // These two fields of the opportunity row layout are not used in this list.
                    itemLView.findViewById(R.id.textViewOpporyunityField).setVisibility(View.GONE);
                    itemLView.findViewById(R.id.textViewOpprotunityText).setVisibility(View.GONE);
                } else {
                    itemLView = createMessageView(getResources().getString(R.string.no_opportunities));
                }
            }

            return itemLView;
        }

    }

    // The back key is consumed and does nothing on this screen.
    @Override
    public void onBackPressed() {
    //do nothing
    }

    // The position counts the header, hence position - 1. The search text decides which list the
    // row came from, matching the adapter chosen in filterOpportunities: with "roof" typed, row 1
    // is the first match, not the first opportunity.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (searchEditText.getText().toString().length() > 0) {

            Intent intent = new Intent(ActivityOpporyunityList.this, ActivityOpportunityDetails.class);
            intent.putExtra("OPPORTUNITY_ID", filteredOpportunities.get(position - 1).getOppoId());
            intent.putExtra(AppSettings.oppIdListKey, opportunityIds);
            Logger.debug(ActivityOpporyunityList.class.getSimpleName(),
                    "opp json before start is : " + filteredOpportunities.get(position - 1).getData());
            startActivity(intent);
        } else {

            Intent intent = new Intent(ActivityOpporyunityList.this, ActivityOpportunityDetails.class);
            intent.putExtra("OPPORTUNITY_ID", opportunities.get(position - 1).getOppoId());
            intent.putExtra(AppSettings.oppIdListKey, opportunityIds);
            Logger.debug(ActivityOpporyunityList.class.getSimpleName(),
                    "opp json before start is : " + opportunities.get(position - 1).getData());
            startActivity(intent);
        }

    }
}
