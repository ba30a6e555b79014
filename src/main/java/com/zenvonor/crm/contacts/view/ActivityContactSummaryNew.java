/*
 * Shows one contact's details and lets the user act on them. Each resume inflates the layout,
 * loads labels and services, and builds a header, action buttons, a details section and a summary
 * section. The intent's boolean extras choose what is shown: a CRM or favourite contact, or a
 * phone-book contact. For CRM and favourite contacts, horizontal flings step through a list of
 * contact ids from the intent and rebuild the sections in place. Taps on rows, buttons and the
 * star go through onClick(View), and choices in the options dialog go through
 * onClick(DialogInterface,int), which opens call or message screens or uploads a phone contact in
 * a background task.
 */
package com.zenvonor.crm.contacts.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Logger;
import app.common.ProgressTask;
import app.common.Response;
import app.crm.entity.person.PersonFields;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.history.api.HistoryManager;
import app.login.facade.LoginService;
import app.bundles.BundleFactory;
import app.config.AppSettings;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.SageCrmApplication;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.ActivityEmail;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;
import com.zenvonor.crm.common.view.OptionListDialog;

import java.util.ArrayList;

/**
 * The activity is its own gesture listener and its own listener for dialog items; its
 * onClick(View) overrides the inherited one and hands the drawer button back to it.
 */
public class ActivityContactSummaryNew extends BaseDrawerActivity implements GestureDetector.OnGestureListener, android.content.DialogInterface.OnClickListener {
	private SharedPreferences preferences;
	/**
	 * Filled by initResources in the order email, mobile, office, address; onMenuItemClick finds a
	 * tapped row by comparing its title with indexes 0 to 3.
	 */
	private String[] detailLabels = null;
	private String[] summaryLabels;
	private String[] addContactOptions;
	private String[] contactActionOptions;
	private String selectedPhoneNumber = "";
	/**
	 * Row ids for the four rows of a CRM contact's details section; the phone contact's section
	 * passes null instead.
	 */
	private int[] detailIds = {0, 1, 2, 3};
	private int contactId;
	private ContactLayoutFactory sectionBuilder;
	private LinearLayout headerLayout;
	private LinearLayout actionsLayout;
	private LinearLayout detailsLayout;
	private LinearLayout summaryLayout;
	private Contact contact = null;
	/**
	 * The builder methods append to this list and the three lists below, so each rebuild clears
	 * all four first; otherwise every row would appear again.
	 */
	ArrayList<String> summaryLabelList;
	private ArrayList<String> detailLabelList = new ArrayList<String>();
	private ArrayList<String> summaryValueList;
	private ArrayList<String> detailValueList;
	private ContactRepository contactRepository;
	private OptionListDialog loadingDialog;
	private Button addToCrmButton;
	/**
	 * Set only by showPhoneContact; the dialog choices upload it only when it is non-null.
	 */
	private Contact phoneContact;
	private HistoryManager historyFacade;
	private LinearLayout contentLayout;
	/*	--------------- Swiping ---------------- */
	private GestureDetector gestureDetector;
	/**
	 * Order of contacts for swiping, read from the intent; currentIndex points into it and moves
	 * only between swipeStartIndex and swipeEndIndex.
	 */
	private ArrayList<Integer> contactIdList;
	private int initialContactId;
	private int swipeStartIndex;
	private int swipeEndIndex;
	private int currentIndex;
	private FirebaseAnalytics firebaseAnalytics;

	
	/**
	 * The label arrays stay null until initResources runs in onResume; only the lists are created
	 * here.
	 */
	public ActivityContactSummaryNew()
	{
		summaryLabels=null;
		summaryLabelList=new ArrayList<String>();
		addContactOptions=null;
		contactActionOptions=null;
		detailValueList=new ArrayList<String>();
		summaryValueList=new ArrayList<String>();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try
    	{
    		super.onCreate(savedInstanceState);    	
    		
    		this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    		
    		
        // Only CRM and favourite contacts get swipe state. Example: with the list [12, 40, 7] and
        // CONTACT_ID "40", the end index is 2 and currentIndex is 1. The int is autoboxed, so
        // indexOf compares by value, and an id missing from the list gives -1.
        if(super.getIntent().getBooleanExtra("CRM_CONTACT", false) || super.getIntent().getBooleanExtra("FAV_CONTACT", false))
        {
        	this.initialContactId=Integer.parseInt(super.getIntent().getStringExtra("CONTACT_ID"));
        	this.contactIdList=super.getIntent().getIntegerArrayListExtra(AppSettings.contactIdListKey);
        	this.swipeStartIndex = 0;
        	this.swipeEndIndex = this.contactIdList.size() - 1;
        	this.currentIndex=this.contactIdList.indexOf(this.initialContactId);
        	
        	Logger.log("ActivityContactSummaryNew", "_contactIdList is  :"+this.contactIdList);
        	Logger.log("ActivityContactSummaryNew", "_contactIdList size is  :"+this.contactIdList.size());
        	Logger.log("ActivityContactSummaryNew", "SWIPE_START_INDEX is :"+this.swipeStartIndex);
        	Logger.log("ActivityContactSummaryNew", "SWIPE_END_INDEX is :"+this.swipeEndIndex);
        	Logger.log("ActivityContactSummaryNew", "_currentArrayIndex is :"+this.currentIndex);
        	
        }
    		
    		// parseInt throws on a missing or non-numeric extra; the catch below logs it to
    		// Crashlytics and the method returns.
    		this.contactId=Integer.parseInt(super.getIntent().getStringExtra("CONTACT_ID"));
    		
    		
    		/*	--------  swiping -----------*/ 
    		this.gestureDetector=new GestureDetector(this);
    	
    	}
    	catch (Exception e) {
			e.printStackTrace();
			 Crashlytics.logException(e);
		}
    }

    /**
     * Receives the index of the chosen item from showOptionsDialog. The same index means different
     * things: for a phone contact the array was addContactOptions (0 new lead, 1 company or
     * person), otherwise contactActionOptions (0 call, 1 text).
     */
    @Override
    public void onClick(DialogInterface dialog, int value) {
    	Intent intent=null;
    	switch (value) {
		case 0: // Call or Lead
			if (super.getIntent().getBooleanExtra("PHONE_CONTACT", false))
			{
				firebaseAnalytics.logEvent("Phone_Contact_Import_Lead", BundleFactory.createBundle("Phone_Contact_Import_Lead"));
			
				if (this.phoneContact!=null)
				{
					// Returns without starting a screen; SubmitContactTask finishes the activity
					// if the upload succeeds.
					new SubmitContactTask(this, "SUBMIT_CONTACT_AS_NEW_LEAD").execute();
				}
				return;
			}
			else
			{
				firebaseAnalytics.logEvent("Contact_Make_Call", BundleFactory.createBundle("Contact_Make_Call"));
			
			}
			intent = new Intent(this, ActivityCallLog.class);	
			break;
		case 1: // Msg or Contact
			 if (super.getIntent().getBooleanExtra("PHONE_CONTACT", false))
			{
				 	firebaseAnalytics.logEvent("Phone_Contact_Import_Person", BundleFactory.createBundle("Phone_Contact_Import_Person"));
				
					if (this.phoneContact!=null)
					{
						new SubmitContactTask(this, "SUBMIT_CONTACT_AS_PERSON_OR_COMPANY").execute();
					}
					return;
			}
			 else
			 {
				firebaseAnalytics.logEvent("Contact_Write_SMS", BundleFactory.createBundle("Contact_Write_SMS"));
			 }
			 intent=new Intent(this,ActivityMessageContact.class);
			 break;
		// Any other index does nothing, so no intent is built.
		default:
			return;
		}
		
		// selectedPhoneNumber was set by onMenuItemClick from the mobile or office row. CONTACT_ID
		// goes as an int here, while the screens in onClick(View) receive it as a string.
		intent.putExtra("PHONE_NUMBER",this.selectedPhoneNumber);
		intent.putExtra("CONTACT_ID",this.contactId);
		startActivity(intent);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// While the application reports that it is refreshing, the screen keeps its current
		// content and is not rebuilt.
		if (!((SageCrmApplication)this.getApplication()).isRefreshing())
		{
			Logger.log("ActivityContactSummaryNew",  "onResume() called");
			try
			{
				// Replaces the whole content of the inherited frame with a freshly inflated
				// layout.
				drawerFrameLayout.removeAllViews();
				this.detailLabelList.clear();
				this.detailValueList.clear();
				this.summaryLabelList.clear();
				this.summaryValueList.clear();
				LinearLayout linearLayout=(LinearLayout)getLayoutInflater().inflate(R.layout.layout_contact_summary_new,null);
				drawerFrameLayout.addView(linearLayout);
				// Must run before setUpContent, which uses the repository, the preferences and the
				// label arrays it sets.
				initResources();
				setUpContent();
			}
			catch (Exception e) {
				e.printStackTrace();
				 Crashlytics.logException(e);
			}
		}
	}
	
	 @Override
	 public boolean dispatchTouchEvent(MotionEvent event) {
      	
          // Gestures are detected only in the swipeable modes, and the event always goes on to
          // super, so normal taps and scrolls still work.
          if(super.getIntent().getBooleanExtra("CRM_CONTACT", false) || super.getIntent().getBooleanExtra("FAV_CONTACT", false))
          {
          	gestureDetector.onTouchEvent(event);
          }
      	
          return super.dispatchTouchEvent(event);
      }

	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try
		{
			// Only horizontal distance counts, with a threshold of 150 pixels; velocity and
			// vertical motion are ignored. Example: a fling from x=400 to x=200 gives -200, made
			// positive as 200, which is at least 150, and because 400 > 200 it shows the next
			// contact.
			float x = e1.getX();
			
			int deltaX = (int) (e2.getX() - x);
			if(deltaX < 0)
			{
				deltaX = deltaX * -1;
			}
			
			if(deltaX >= 150)
			{
				if(e1.getX() > e2.getX())
				{
					Logger.log("ActivityContactSummaryNew",  "onFling() Left(Next)");
					
					this.onSwipe(0);
					
				}
				if(e1.getX() < e2.getX())
				{
					Logger.log("ActivityContactSummaryNew",  "onFling() Right(Previous)");
	
					this.onSwipe(1);
					
				}
			}
		}
        catch (Exception e) 
        {
        	e.printStackTrace();
			 Crashlytics.logException(e);
		}
		
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
	
	/**
	 * The order of each array matters. onMenuItemClick uses detailLabels[0..3] and
	 * summaryLabels[5], and onClick(DialogInterface,int) maps indexes 0 and 1 of the two option
	 * arrays.
	 */
	private void initResources() 
	{
		try
		{
			this.preferences=getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
			// Services are looked up by key in ServiceRegistry and cast to the type the caller
			// expects.
			LoginService loginFacade=(LoginService)ServiceRegistry.getInstance(this).getService("SER_LOGIN_FACDE");
			this.contactRepository=(ContactRepository)ServiceRegistry.getInstance(this).getService("SER_CONTACT_FACDE");
			this.historyFacade=(HistoryManager)ServiceRegistry.getInstance(this).getService("SER_HISTORY_FACDE");
			this.addContactOptions=new String[]{getResources().getString(R.string.add_new_lead),getResources().getString(R.string.add_new_company_person)};
			this.detailLabels=new String[]{getResources().getString(R.string.email),getResources().getString(R.string.mobile),
			getResources().getString(R.string.office),getResources().getString(R.string.address)};
			
			this.summaryLabels=new String[]{getResources().getString(R.string.salutation),getResources().getString(R.string.middle),
			getResources().getString(R.string.gender),getResources().getString(R.string.title),getResources().getString(R.string.department),
			getResources().getString(R.string.website),getResources().getString(R.string.acc_manager)};
			
			this.contactActionOptions=new String[]{getResources().getString(R.string.call),getResources().getString(R.string.text_message)};
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		    Crashlytics.logException(e);
		}
	}
	
	
	/**
	 * Loads the contact, records it in history, sets up the inherited header buttons and builds
	 * the section factory over the scroll container. Modes are checked in the order CRM, phone,
	 * favourite; if none is set, nothing is added.
	 */
	private void setUpContent()
	{
		try
		{
			this.contact=this.contactRepository.getContactById(this.contactId);
			
			// Runs on every resume that rebuilds, not only the first time.
			this.historyFacade.addContact(this.contactId);
	  	    drawerButton.setVisibility(View.GONE);
	  	    addButton.setVisibility(View.INVISIBLE);
	  	    backButton.setOnClickListener(new View.OnClickListener() 
	  	    {
				@Override
				public void onClick(View view) 
				{
					ActivityContactSummaryNew.this.onBackPressed();
				}
			});
	  	    
	  	    this.contentLayout=(LinearLayout)findViewById(R.id.layoutScrollViewcustomerDetails);
	  	    // Every section built after this is created by this factory and added to
	  	    // contentLayout.
	  	    this.sectionBuilder=new ContactLayoutFactory(this, this.contentLayout);
			
		  	if (super.getIntent().getBooleanExtra("CRM_CONTACT", false))
		  	{
		  		showContact(this.contactId);
		  	}
		  	else if (super.getIntent().getBooleanExtra("PHONE_CONTACT", false))
		  	{
		  		showPhoneContact(this.contactId);
		  	}
		  	else if (super.getIntent().getBooleanExtra("FAV_CONTACT", false))
		  	{
		  		showContact(this.contactId);
		  	}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		    Crashlytics.logException(e);
		}
	}
	
	/**
	 * Builds the four sections in the order header, actions, details, summary. The header title is
	 * group, a space and homePhone, with nulls as empty strings; for example "Ann" and null give
	 * "Ann ".
	 */
	private void showContact(int contactId)
	{
		try
		{
			this.firebaseAnalytics.logEvent("CRM_Contact_Summary", BundleFactory.createBundle("CRM_Contact_Summary"));
      
			Contact contact=this.contactRepository.getContactById(contactId);
			// The rows' actions and the custom fields act on the contact shown, also after a swipe.
			this.contact=contact;
			Logger.log("ActivityContactSummaryNew", "contacd details are :"+contact.getData().toString());
			
			boolean isFavourite=isFavourite(contact);
			String title=nullToEmpty(contact.getGroup()) + " " + nullToEmpty(contact.getHomePhone());
			this.headerLayout=this.sectionBuilder.createContactSummaryHeader(title,nullToEmpty(contact.getSortKey()),nullToEmpty(contact.getTitle()),isFavourite);
			LinearLayout view=(LinearLayout)this.headerLayout.findViewById(R.id.contactHeaderDivider);
			view.setVisibility(View.VISIBLE);
			
			this.contentLayout.addView(this.headerLayout);
			
			this.actionsLayout=this.sectionBuilder.createContactOptions();
			this.contentLayout.addView(this.actionsLayout);
			
			Logger.log("ActivityContactSummaryNew", "SHOW_CUSTOM_MENU :"+this.preferences.getBoolean(AppSettings.showCustomMenuKey, false));
			// The custom fields button stays visible only when the preference is true; it defaults
			// to false.
			if(!this.preferences.getBoolean(AppSettings.showCustomMenuKey, false))
			{
				ImageButton crmCustomButton=(ImageButton)this.actionsLayout.findViewById(R.id.buttonCustomFields);
				crmCustomButton.setVisibility(View.GONE);
			}
			
			this.detailsLayout=this.sectionBuilder.createDetailsSection(getResources().getString(R.string.contact_details),this.getDetailLabels(),this.buildDetailValues(contact),this.detailIds);
			this.contentLayout.addView(this.detailsLayout);
			
			this.summaryLayout=this.sectionBuilder.createDetailsSection(getResources().getString(R.string.summary),this.getSummaryLabels(),this.buildSummaryValues(contact),null);
			this.contentLayout.addView(this.summaryLayout);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			 Crashlytics.logException(e);
		}
	}
	
	/**
	 * Loads the contact with getContact, not getContactById. Sets both phoneContact and contact,
	 * so the row and dialog handlers work on this record.
	 */
	private void showPhoneContact(int contactId)
	{
		try
		{
			this.firebaseAnalytics.logEvent("Phone_Contact_Summary", BundleFactory.createBundle("Phone_Contact_Summary"));
			
			Logger.log("ActivityContactSummaryNew", "phone contact id isssss:"+this.contactId);
			this.phoneContact=this.contactRepository.getContact(this.contactId);
			
			Logger.log("ActivityContactSummaryNew", "contact json from facade:"+phoneContact.getData().toString());
			this.contact=this.phoneContact;
			
			// The first value is replaced when group is non-empty, and the other two parts are
			// then appended with spaces. Example: group "Ann", fax "B" and an empty homePhone give
			// "Ann B".
			String fullName=nullToEmpty(phoneContact.getGroup())+ nullToEmpty(phoneContact.getFax()) + nullToEmpty(phoneContact.getHomePhone());
			if ((phoneContact.getGroup()!=null) && phoneContact.getGroup().length()>0 )
			{
				fullName=phoneContact.getGroup();
			}
			if ((phoneContact.getFax()!=null) && phoneContact.getFax().length()>0 )
			{
				fullName=fullName+" "+phoneContact.getFax();
			}
			if ((phoneContact.getHomePhone()!=null) && phoneContact.getHomePhone().length()>0)
			{
				fullName=fullName+" "+phoneContact.getHomePhone();
			}
			
			// If no part gave any text, the name passed in PHONE_CONTACT_NAME is shown instead.
			if(!(fullName!=null && fullName.length()>0))
			{
				fullName=super.getIntent().getStringExtra("PHONE_CONTACT_NAME");
			}
			
			this.headerLayout=this.sectionBuilder.createContactSummaryHeader(fullName,nullToEmpty(phoneContact.getSortKey()),nullToEmpty(phoneContact.getTitle()),false);
			ImageView imageViewFav=(ImageView)this.headerLayout.findViewById(R.id.imageViewFav);
			// Phone contacts cannot be favourites, so the star is hidden.
			imageViewFav.setVisibility(View.GONE);
			this.contentLayout.addView(this.headerLayout);
			
			LinearLayout phoneDetailsLayout=this.sectionBuilder.createDetailsSection(getResources().getString(R.string.contact_details),this.getDetailLabels(),this.buildDetailValues(this.phoneContact)
					,null);
			
			// The section's second child gets no click listener and a white background.
			LinearLayout childLayout=(LinearLayout)phoneDetailsLayout.getChildAt(1);
			childLayout.setOnClickListener(null);
			childLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
			this.contentLayout.addView(phoneDetailsLayout);
			
			// The button is built in code with id 99 and added under the details section.
			this.addToCrmButton=new Button(this);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
			layoutParams.setMargins(30, 50, 30, 5);
			this.addToCrmButton.setLayoutParams(layoutParams);
			this.addToCrmButton.setText(getResources().getString(R.string.add_to_crm));
			this.addToCrmButton.setTextColor(getResources().getColor(android.R.color.background_light));
			this.addToCrmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selectors));
			this.addToCrmButton.setId(99);
			this.addToCrmButton.setOnClickListener(this);
			this.contentLayout.addView(this.addToCrmButton);
			
			// This replaces the listener set above, so a tap opens the lead or company-person
			// choice, and the answer arrives in onClick(DialogInterface,int).
			this.addToCrmButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					showOptionsDialog(addContactOptions);
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			 Crashlytics.logException(e);
		}
	}
	
	/**
	 * Only the opportunities, notes and history cases reach startActivity; every other case
	 * returns inside the switch, and each screen gets CONTACT_ID as a string.
	 */
	@Override
  	public void onClick(View view)
  	{
  		try
  		{
  			Intent intent=null;
  		  	switch (view.getId()) 
  		  	{
  					case R.id.buttonContactOpportunities:
  						firebaseAnalytics.logEvent("Contact_Oppos", BundleFactory.createBundle("Contact_Oppos"));
  						intent=new Intent(this, ActivityOpporyunityList.class);
  						intent.putExtra("CONTACT_ID", ""+contactId);
  						break;
  					case R.id.buttonContactNotes:
  						firebaseAnalytics.logEvent("Contact_View_Note", BundleFactory.createBundle("Contact_View_Note"));
  						intent=new Intent(this, ActivityNotes.class);
  						intent.putExtra("CONTACT_ID", ""+contactId);
  						break;
  					case R.id.buttonContactHistory:
  						firebaseAnalytics.logEvent("CRM_Contact_History", BundleFactory.createBundle("CRM_Contact_History"));
  						intent=new Intent(this, ActivityTimeLine.class);
  						intent.putExtra("CONTACT_ID", ""+contactId);
  						break;
  					case R.id.buttonCustomFields:
  						firebaseAnalytics.logEvent("CustomFields", BundleFactory.createBundle("CustomFields"));
  						
  						// The task saves the contact first; the custom fields screen opens only
  						// after it succeeds.
  						new CustomFieldsTask(this, true).execute();
  						return;
  					case R.id.imageViewFav:
  						ImageView imageViewFav=(ImageView)view;
  						// The view's tag holds the star's state. A tap stores "T" or "F" for the
  						// contact and flips both the image and the tag, and isFavourite treats a
  						// stored "T", in any case, as a favourite.
  						if (imageViewFav.getTag().equals("unselect"))
  						{
  							Logger.log("ActivityContactSummaryNew",  "in summaryNew onClick()");
  							firebaseAnalytics.logEvent("Contact_Fav", BundleFactory.createBundle("Contact_Fav"));
  							this.contactRepository.putValue(contactId,"T");
  							imageViewFav.setImageResource(R.drawable.favourite_select);
  		  					imageViewFav.setTag("select");
  						}
  						else
  						{
  							firebaseAnalytics.logEvent("Contact_UnFav", BundleFactory.createBundle("Contact_UnFav"));
  							Logger.log("ActivityContactSummaryNew",  "in summaryNew onClick()");
  							this.contactRepository.putValue(contactId, "F");
  		  					imageViewFav.setImageResource(R.drawable.favorite_uselect);
  		  					imageViewFav.setTag("unselect");
  						}
  						return;
  					case 99: // id of the add-to-CRM button
  						this.loadingDialog.dismiss();
  						return;
  					case 786: // id of a detail row
  						this.onMenuItemClick(view);
  						return;
  					case R.id.imageButtonDrawer:
  						super.onClick(view);
  						return;
  					default:
  						return;
  				}
  		  	startActivity(intent);
  		}
  		catch (Exception e) 
  		{
  			e.printStackTrace();
  			 Crashlytics.logException(e);
  		}
  	}
	
	/**
	 * Finds the tapped row by comparing its title text with the label arrays, so the labels must
	 * be the same strings the sections show. A title that matches nothing, such as the company row
	 * of a phone contact, returns without any action.
	 */
	private void onMenuItemClick(View view)
	{
		try
		{
			Intent intent=null;
			TextView textViewDetailTitle=(TextView)((LinearLayout)view).findViewById(R.id.textViewDetailTitle);
			String title=textViewDetailTitle.getText().toString();
			Logger.log(getClass().getName(), "menu title is :"+title);
			if(title.equals(this.detailLabels[0]))//email
			{
				this.firebaseAnalytics.logEvent("Contact_Write_Email", BundleFactory.createBundle("Contact_Write_Email"));
				intent=new Intent(this,ActivityEmail.class);
				intent.putExtra("EmailId", this.contact.getPhone());
				intent.putExtra("CONTACT_ID",this.contactId);
			
			}
			else if(title.equals(this.detailLabels[1]))//mobile
			{
				// The dialog's callback runs later on the main thread, so selectedPhoneNumber is
				// set before the user can choose call or text.
				this.showOptionsDialog(this.contactActionOptions);
				this.selectedPhoneNumber=this.contact.getDepartment();
				return;
			}
			else if(title.equals(this.detailLabels[2]))//office
			{
				this.showOptionsDialog(this.contactActionOptions);
				this.selectedPhoneNumber=this.contact.getYear();
				return;
			}
			else if(title.equals(this.detailLabels[3]))//address
			{
				intent=new Intent(this,ActivityViewAddress.class);
				intent.putExtra("ADDRESS", this.contact.getZip());
				
			}
			else if(title.equals(this.summaryLabels[5]))//website
			{
				String website=this.contact.getPosition();
				if(website.toLowerCase().contains("www"))
				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+this.contact.getPosition()));
				}
				else
				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www."+this.contact.getPosition()));
				}	
			}
			else
			{
				return;
			}
			startActivity(intent);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			 Crashlytics.logException(e);
		}
	}
	
	/**
	 * Tapping an item sends its index to onClick(DialogInterface,int); Cancel has no listener and
	 * only closes the dialog.
	 */
	private void showOptionsDialog(String[] options)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.choose_an_option));
		alert.setItems(options, this);
		alert.setNegativeButton(getResources().getString(R.string.cancel), null);
		alert.create().show();
	}
	
	
	// swipeType 0 shows the next contact, 1 the previous one
	private void onSwipe(int swipeType)
    {
    	// At either end nothing happens. Example: with three ids and currentIndex 2, a next swipe
    	// fails 2 < 2 and nothing is reloaded.
    	boolean reload=false;
        if(swipeType == 0)
        {
            if(this.currentIndex < this.swipeEndIndex)
            {
            	this.currentIndex++;	
            	this.clearContactSummary(false);
            	reload=true;
            }
        }
        else if(swipeType == 1)
        {
            if(this.currentIndex > this.swipeStartIndex)
            {
            	this.currentIndex--;
            	// Only the previous direction also sets the section fields to null; in both
            	// directions showContact creates new ones.
            	this.clearContactSummary(true);
            	reload=true;
            }
        }
        
        if(reload)
        {
	        // The old sections leave the container and the shared lists are emptied before the
	        // builders append again.
	        this.contentLayout.removeAllViews();
			this.contentLayout.removeAllViewsInLayout();
			
			this.detailLabelList.clear();
			this.detailValueList.clear();
			this.summaryLabelList.clear();
			this.summaryValueList.clear();
			
			// contactId moves with the swipe, so the buttons, dialogs and custom fields act on the
			// contact now shown.
			this.contactId=this.contactIdList.get(this.currentIndex);
	        this.showContact(this.contactId);
        }
        
        Logger.log("ActivityContactSummaryNew", "takeActionOnSwipe() _currentSelectedButtonIndex: " + this.currentIndex);
    }
	
	/**
	 * Empties each of the four section layouts. It expects showContact to have built all four; a
	 * null one throws here, and onFling catches and logs that.
	 */
	private void clearContactSummary(boolean releaseLayouts)
	{
		this.headerLayout.removeAllViews();
		this.headerLayout.removeAllViewsInLayout();
		if(releaseLayouts)
		{
			this.headerLayout=null;
		}
		
		this.actionsLayout.removeAllViews();
		this.actionsLayout.removeAllViewsInLayout();
		if(releaseLayouts)
		{
			this.actionsLayout=null;
		}
		
		this.detailsLayout.removeAllViews();
		this.detailsLayout.removeAllViewsInLayout();
		if(releaseLayouts)
		{
			this.detailsLayout=null;
		}
		
		this.summaryLayout.removeAllViews();
		this.summaryLayout.removeAllViewsInLayout();
		if(releaseLayouts)
		{
			this.summaryLayout=null;
		}
	}
	
	/**
	 * Returns false for a null value, for any value other than "T" in any case, and when an
	 * exception is caught.
	 */
	private boolean isFavourite(Contact contact)
	{
		boolean isFavourite=false;
		try
		{
			String favourite=contact.getLastName();
			if(favourite!=null)
            {
                if(favourite.equalsIgnoreCase("T"))
                {
                	isFavourite=true;
                }
                else
                {
                	isFavourite=false;
                }
            }
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			 Crashlytics.logException(e);
		}
		return isFavourite;
	}
	
	/**
	 * Appends all seven labels to the shared list and returns that same list object, so a second
	 * call without clearing repeats them.
	 */
	private ArrayList<String> getSummaryLabels()
	{
		try
		{
			for (int i = 0; i < this.summaryLabels.length; i++) 
			{
				this.summaryLabelList.add(this.summaryLabels[i]);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			 Crashlytics.logException(e);
		}
		return this.summaryLabelList;
	}
	
	/**
	 * The values are appended in the order of summaryLabels, so position 5 is the website value
	 * that onMenuItemClick opens.
	 */
	private ArrayList<String> buildSummaryValues(Contact contact)
	{
		try
		{
			Logger.log("ActivityContactSummaryNew", "Other data : contact json"+contact.getData().toString());
			this.summaryValueList.add(nullToEmpty(contact.getAddress()));
			this.summaryValueList.add(nullToEmpty(contact.getFax()));
			this.summaryValueList.add(nullToEmpty(contact.getEmail()));
			this.summaryValueList.add(nullToEmpty(contact.getSortKey()));
			this.summaryValueList.add(nullToEmpty(contact.getOrganization()));
			this.summaryValueList.add(nullToEmpty(contact.getPosition()));
			this.summaryValueList.add(nullToEmpty(contact.getRegion()));
			this.summaryValueList.add(nullToEmpty(contact.getRegion()));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			 Crashlytics.logException(e);
		}
		
		return this.summaryValueList;
	}
	
	/**
	 * Appends in the order email, mobile, office, the company value for phone contacts only, then
	 * address, to match getDetailLabels.
	 */
	private ArrayList<String> buildDetailValues(Contact contact)
	{
		try
		{
			this.detailValueList.add(nullToEmpty(contact.getPhone()));
			Logger.log("ActivityContactSummaryNew", "contact email is :"+contact.getPhone());
			
			this.detailValueList.add(nullToEmpty(contact.getDepartment()));
			Logger.log("ActivityContactSummaryNew", "contact mobile is :"+contact.getDepartment());
			
			// The office value joins three fields with nulls as empty; for example null, null and
			// "12" give "12".
			this.detailValueList.add(nullToEmpty(contact.getWorkPhone())+nullToEmpty(contact.getCity())+nullToEmpty(contact.getYear()));
			Logger.log("ActivityContactSummaryNew", "contact office is :"+contact.getYear());
			
			if (super.getIntent().getBooleanExtra("PHONE_CONTACT", false))
			{
				this.detailValueList.add(nullToEmpty(contact.getTitle()));
				Logger.log("ActivityContactSummaryNew", "contact company is :"+contact.getTitle());
			}
			
			this.detailValueList.add(nullToEmpty(contact.getZip()));
			Logger.log("ActivityContactSummaryNew", "contact address is :"+contact.getZip());
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			 Crashlytics.logException(e);
		}
		
		return this.detailValueList;
	}
	
	/**
	 * For a phone contact, the company label goes in just before the address label when i is 3,
	 * giving five labels; a CRM contact gets four.
	 */
	private ArrayList<String> getDetailLabels()
	{
		try
		{
			for (int i = 0; i < this.detailLabels.length; i++) 
			{
				if (i==3)
				{
					if (super.getIntent().getBooleanExtra("PHONE_CONTACT", false))
					{
						this.detailLabelList.add(getResources().getString(R.string.company));
					}
				}
				this.detailLabelList.add(this.detailLabels[i]);
				
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			 Crashlytics.logException(e);
		}
		
		return this.detailLabelList;
	}

	/**
	 * Saves the current contact in the background. On success it opens the custom fields screen
	 * with the response data as a string; on failure it shows an error dialog.
	 */
	private class CustomFieldsTask extends ProgressTask{

		public CustomFieldsTask(Activity activity, boolean showCommentDialog) {
			super(activity, showCommentDialog);
		}
		

		@Override
		protected Response doInBackground(Void... params) {
			// The cast makes Object the static argument type when Java chooses which save method
			// to call.
			return contactRepository.save((Object) contact);
		}
		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if(result.isSuccess()){
				 // This cast requires the success data to be a PersonFields; any other type throws
				 // ClassCastException before the screen opens.
				 Logger.log("ActivityContactSummaryNew", "response data in activity is: "+((PersonFields)result.getData()).toString());
				Intent intent = new Intent(ActivityContactSummaryNew.this, ActivityCustomFields.class);
				intent.putExtra("CONTACT", result.getData().toString());
				intent.putExtra("CONTACT_ID",""+contactId);
				startActivity(intent);
			}else{
				showErrorDialog(getErrorMessage(result.getMessage()), ActivityContactSummaryNew.this);
			}

		}

	}
	
	/**
	 * The action string chooses the repository call; an action that matches neither branch leaves
	 * the result null.
	 */
	public class SubmitContactTask extends ProgressTask 
	{
		private String action="";
		public SubmitContactTask(Activity activity, String action)
		{
			// The progress shown during the upload uses the uploading string.
			super(activity, ActivityContactSummaryNew.this.getResources().getString(R.string.uploading), true, false, null);
			this.action=action;
			
			
		}
		
		@Override
		protected Response doInBackground(Void... params) 
		{
			Response result = null;
			
			if (this.action.equals("SUBMIT_CONTACT_AS_PERSON_OR_COMPANY"))
			{
				result = contactRepository.save(phoneContact);
			}
			else if (this.action.equals("SUBMIT_CONTACT_AS_NEW_LEAD"))
			{
				result = contactRepository.updateContact(phoneContact);
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Response result) 
		{
			super.onPostExecute(result);
			Logger.log("ActivityContactSummaryNew", "onPostExecute() result: " + result);

			// On success the activity closes; otherwise the add button gets a different background
			// and the error message is shown.
			if ( (result!=null) && result.isSuccess() ) 
			{
				finish();
			}
			else
			{
				addToCrmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_type_button_off));
				String errorMsg=getErrorMessage(result.getMessage());
				showMessage(errorMsg);
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}
	
}
