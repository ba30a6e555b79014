/*
 * Shows the extra custom fields of one contact or one opportunity, depending on which JSON extra
 * the launching intent carries. onCreate creates the analytics handle first. initModel then looks
 * up the login, contact and opportunity repositories from ServiceRegistry. initView uses them to
 * load the record, build a summary header and a details section, and add both to the scroll
 * container. The field keys and labels come from the login service's settings for "CONTACT" or
 * "OPPORTUNITY", and each value is looked up in the intent's JSON. onClick toggles the favourite
 * flag of whichever record initView loaded, so it depends on contact or opportunity having been
 * set there.
 */
package com.zenvonor.crm.contacts.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.bundles.BundleFactory;
import app.util.Logger;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.login.facade.LoginService;
import app.crm.opportunity.api.OpportunityModel;
import app.crm.opportunity.api.OpportunityRepository;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class ActivityCustomFields extends BaseDrawerActivity {

    private LinearLayout scrollContainer;
    private ContactLayoutFactory detailViewBuilder;
    private Contact contact;
    private OpportunityModel opportunity;
    /**
     * Tag used for every Logger call in this activity.
     */
    private String logTag="ActivityCustomFields";
    private FirebaseAnalytics analytics;
    public LoginService loginFacade;
    private ContactRepository contactFacade;
    private OpportunityRepository opportunityFacade;

    /**
     * Returns true when the record's flag string equals "T", ignoring case. For a Contact the flag
     * is read from getLastName, and for an OpportunityModel from getIsFavourite. Any other type, a
     * null argument (instanceof is false for null) or a null flag gives false. A thrown exception
     * is logged to Crashlytics and also gives false.
     */
    private boolean isFavourite(Object  object) {
        try {
            if (object instanceof Contact)
            {
                Contact contact=(Contact)object;
                String fav =contact.getLastName();
                if(fav!=null&&fav.equalsIgnoreCase("T"))
                    return true;
            }
            else if (object instanceof OpportunityModel)
            {
                OpportunityModel opportunity=(OpportunityModel)object;
                String fav =opportunity.getIsFavourite();
                if(fav!=null&&fav.equalsIgnoreCase("T"))
                    return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return false;
    }

    /**
     * Fetches the three repositories by their registry keys. initView and onClick use them without
     * null checks, so this must run before both.
     */
    protected void initModel() {
        loginFacade = (LoginService)ServiceRegistry.getInstance(this).
                getService("SER_LOGIN_FACDE");

        contactFacade = (ContactRepository) ServiceRegistry.getInstance(this).getService("SER_CONTACT_FACDE");
        opportunityFacade = (OpportunityRepository) ServiceRegistry.getInstance(this).getService("SER_OPPORTUNITY_FACDE");

        Logger.log(logTag,"_loginFacade : initModel()"+loginFacade);
    }

    protected void initView() {
        // The layout is added to the drawer frame first so that the findViewById below can find
        // the scroll container inside it.
        drawerFrameLayout.addView((LinearLayout) getLayoutInflater().inflate(R.layout.layout_contact_summary_new, null));
        scrollContainer= (LinearLayout) findViewById(R.id.layoutScrollViewcustomerDetails);
        detailViewBuilder=new ContactLayoutFactory(this,scrollContainer);
        drawerButton.setVisibility(View.GONE);
        addButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // CONTACT is checked first, so an intent carrying both extras shows the contact.
        if(getIntent().hasExtra("CONTACT")) {
            try {
                // CONTACT_ID is read as a String and parsed here; a missing or non-numeric value
                // throws NumberFormatException, which the JSONException handler does not catch.
                contact=contactFacade.getContactById(Integer.parseInt(getIntent().getStringExtra("CONTACT_ID")));
                boolean isFav=isFavourite(contact);
                JSONObject json=new JSONObject(getIntent().getStringExtra("CONTACT"));
                ArrayList<String> detailTitle = new ArrayList<String>();
                ArrayList<String> detailContent = new ArrayList<String>();
                int[] imageResources = null;
                LinearLayout layoutContactHeader;
                LinearLayout layoutDetailsSummary;
                Logger.log(logTag,"_loginFacade "+loginFacade);
                // Each settings entry maps a JSON key (the item id) to the label shown for it, and
                // the map's iteration order decides the row order.
                Map<String,String> itemsMap=loginFacade.getSettings("CONTACT");
                for(Map.Entry<String,String> item : itemsMap.entrySet()) {
                    // Appending "" turns a null key or value into the text "null" instead of
                    // passing null on.
                    String key = item.getKey()+"";//getting itemid
                    String value =item.getValue()+"";//getting field name
                    Logger.log(logTag,"Key and map is :"+key+"-"+value);
                    detailTitle.add(value);
                    // Every entry adds exactly one title and one content string, which keeps the
                    // two lists the same length and index-aligned. For example, settings
                    // {"f1"->"Region"} with JSON {"f1":"North"} give the title "Region" and the
                    // content "North\n". A key that is missing from the JSON gives an empty
                    // content.
                    if(json.has(key))
                    {
                        detailContent.add(nullToEmpty(json.getString(key))+"\n");
                    }else{
                        detailContent.add("");
                    }
                }
                // The header's first line joins group and home phone with a space, so when both
                // are empty it is a single space.
                layoutContactHeader = detailViewBuilder.createContactSummaryHeader(nullToEmpty(contact.getGroup())+" "+nullToEmpty(contact.getHomePhone()),nullToEmpty(contact.getSortKey()),nullToEmpty(contact.getTitle()),isFav);
                //creating layout for details section
                layoutDetailsSummary = detailViewBuilder.createDetailsSection(getResources().getString(R.string.extra_information), detailTitle, detailContent, imageResources);
                scrollContainer.addView(layoutContactHeader);
                scrollContainer.addView(layoutDetailsSummary);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }else if(getIntent().hasExtra("OPPORTUNITY"))
        {
            Logger.log(logTag,"in else if::::");
            try {
                // The opportunity id is passed on as a String, while the contact branch parses its
                // id to an int.
                opportunity=opportunityFacade.getOpportunity(getIntent().getStringExtra("OPPORTUNITY_ID"));
                boolean isFav=isFavourite(opportunity);
                JSONObject json=new JSONObject(getIntent().getStringExtra("OPPORTUNITY"));
                Logger.log(logTag,"custon oppo jsin is::"+json);
                ArrayList<String> detailTitle = new ArrayList<String>();
                ArrayList<String> detailContent = new ArrayList<String>();
                int[] imageResources = null;
                LinearLayout layoutContactHeader;
                LinearLayout layoutDetailsSummary;
                Map<String,String> itemsMap=loginFacade.getSettings("OPPORTUNITY");
                for(Map.Entry<String,String> item : itemsMap.entrySet())
                {
                    String key = item.getKey()+"";//getting itemid
                    String value =item.getValue()+"";//getting field name
                    detailTitle.add(value);
                    Logger.log(logTag,"key is :"+key);
                    if(json.has(key))
                    {
                        detailContent.add(nullToEmpty(json.getString(key))+"\n");
                        Logger.log(logTag,"value is :"+json.getString(key));
                    }
                    else
                    {
                        detailContent.add("");
                        Logger.log(logTag,"value is :");
                    }
                }
                //creating layout to display header
                layoutContactHeader = detailViewBuilder.createContactSummaryHeader(nullToEmpty(opportunity.getName()),nullToEmpty(opportunity.getOpportunityDescription()),"",isFav);
                //creating layout for details section
                layoutDetailsSummary = detailViewBuilder.createDetailsSection(getResources().getString(R.string.extra_information), detailTitle, detailContent, imageResources);
                //rendering the layouts to UI
                scrollContainer.addView(layoutContactHeader);
                scrollContainer.addView(layoutDetailsSummary);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the favourite star is handled here. The branch follows the same extra as initView,
        // so the field it reads (contact or opportunity) is the one initView loaded.
        if(view.getId() == R.id.imageViewFav)
        {
            if(getIntent().hasExtra("CONTACT")) {
                ImageView img = (ImageView) view;
                // The image tag holds the current state. "unselect" means not a favourite, so a
                // click stores "T" and switches to the selected icon. Any other non-null tag takes
                // the else branch and stores "F". The tag must not be null.
                if (img.getTag().equals("unselect")) {
                    Logger.log(logTag, "in summaryNew onClick()");
                    Bundle params = BundleFactory.createBundle("Contact_Fav");
                    analytics.logEvent("Contact_Fav", params);
                    // The contact's String id is parsed to the int the repository takes, and the
                    // Contact_Fav or Contact_UnFav event is logged before the change.
                    contactFacade.putValue(Integer.parseInt(contact.getId()), "T");
                    img.setImageResource(R.drawable.favourite_select);
                    img.setTag("select");
                } else {
                    Bundle params = BundleFactory.createBundle("Contact_UnFav");
                    analytics.logEvent("Contact_UnFav", params);

                    Logger.log(logTag, "in summaryNew onClick()");
                    contactFacade.putValue(Integer.parseInt(contact.getId()), "F");
                    img.setImageResource(R.drawable.favorite_uselect);
                    img.setTag("unselect");
                }
            }
            else if(getIntent().hasExtra("OPPORTUNITY"))
            {
                ImageView img = (ImageView) view;
                if(img.getTag().equals("unselect")) {
                    // Opportunity toggles log no analytics event, unlike the contact branch.
                    opportunityFacade.setFavourite(opportunity.getOppoId(),"T");
                    img.setImageResource(R.drawable.favourite_select);
                    Logger.log(logTag,"opportunity json is"+opportunity.getData());
                    img.setTag("select");
                }else {
                    opportunityFacade.setFavourite(opportunity.getOppoId(),"F");
                    img.setImageResource(R.drawable.favorite_uselect);
                    Logger.log(logTag,"opportunity json is"+opportunity.getData());
                    img.setTag("unselect");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // analytics is set before any click can arrive, because onClick logs through it. initModel
        // runs before initView because initView reads from the repositories.
        analytics = FirebaseAnalytics.getInstance(this);
        initModel();
        initView();
    }
}
