/*
 * Records the outcome of a call to a contact. onCreate reads the contact id, loads the contact and
 * phone number, builds the header, notes field and call switch, then offers to dial. The dial
 * dialog calls back into onClick(DialogInterface, int), which opens the dialer with the number
 * shown in the disabled phone field. The send button packs the id, note text and switch state into
 * an ActivityEntity and saves it through CallLogUploadTask. loadContact must run before
 * setupViews, which reads contact and phoneNumber, and setupViews must run before the dialog,
 * whose callback reads phoneEdit.
 */
package com.zenvonor.crm.contacts.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.bundles.BundleFactory;
import app.common.ProgressTask;
import app.common.Response;
import app.contact.facade.ActivityEntity;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.sync.model.Note;

import app.util.Logger;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;

/**
 * @desc Activity this class to reorganize the call log information (feedback after called contact)
 *
 */
public class ActivityCallLog extends BaseDrawerActivity implements CompoundButton.OnCheckedChangeListener,
        DialogInterface.OnClickListener {

    private static final String TAG = ActivityCallLog.class.getName();

    /** The analytics. */
    private FirebaseAnalytics analytics;

    /** The detais layout. */
    private LinearLayout detailsLayout;

    /** The contact layout factory. */
    private ContactLayoutFactory contactLayoutFactory;

    /** The send email button. */
    private Button sendEmailButton;

    /** The notes edit. */
    private EditText notesEdit;

    /** The phone edit. */
    private EditText phoneEdit;

    /** The contact id. */
    private int contactId;

    /** The phone number. */
    private String phoneNumber;

    /** The call switch. */
    private Switch callSwitch;

    /** The checked. */
    private String checked = "false";

    /** The contact. */
    private Contact contact;

    /** The contact repository. */
    private ContactRepository contactRepository;

    /**
     * Returns true when the contact's flag value is "T".
     */
    private boolean isFlagged(Contact entity) {
        // Starts as false, so a null value or any exception during the read leaves the contact
        // unflagged.
        boolean isFlagged = false;
        try
        {
            // The flag is read from the contact's last-name value; "T" in either case counts as
            // flagged, and any other value, including null, does not.
            String flag = entity.getLastName();
            if(flag != null && flag.equalsIgnoreCase("T"))
            {
                isFlagged = true;
            }

        }catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return isFlagged;
    }

    /**
     * Call dialogue box before log a call.
     */
    private void showCallDialog()
    {
        // The positive button routes to this activity's onClick(DialogInterface, int), which opens
        // the dialer; the negative button has no listener and only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(phoneNumber);
        builder.setPositiveButton(getResources().getString(R.string.call), this);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Setup the views.
     */
    private void setupViews() {

        // The drawer and add buttons are hidden, and back only returns through onBackPressed.
        drawerButton.setVisibility(View.GONE);
        addButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }});

        detailsLayout = (LinearLayout)findViewById(R.id.logCallLayout);

        // The factory adds its views to detailsLayout, which gets the contact summary header first
        // and then the menu header.
        contactLayoutFactory = new ContactLayoutFactory(this,detailsLayout);

        // The header title joins the contact's group and home-phone values with one space.
        String title =contact.getGroup()+" "+contact.getHomePhone();

        LinearLayout contactSummaryHeaderLayout = contactLayoutFactory.createContactSummaryHeader(title, contact.getSortKey(), contact.getTitle(),isFlagged(contact));

        detailsLayout.addView(contactSummaryHeaderLayout);


        LinearLayout headerLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_menu_header,null);

        TextView menuHeader = (TextView)headerLayout.findViewById(R.id.textViewMenuHeader);

        menuHeader.setText(getResources().getString(R.string.log_call));

        detailsLayout.addView(headerLayout);

        sendEmailButton = (Button)findViewById(R.id.buttonSendEmail);
        sendEmailButton.setOnClickListener(this);

        // This field holds the phone number from the intent and is disabled so it cannot be
        // edited; the dial callback reads the number back from its text.
        phoneEdit = (EditText)findViewById(R.id.editTextEmailTo);

        phoneEdit.setText(phoneNumber);
        phoneEdit.setOnClickListener(null);
        phoneEdit.setEnabled(false);

        notesEdit = (EditText)findViewById(R.id.editTextlogCallNotes);

        callSwitch = (Switch)findViewById(R.id.switchCallLoger);
        // Each toggle is copied into checked, so the send button always reads the switch's latest
        // state.
        callSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * Loads the contact from the repository.
     */
    private void loadContact()
    {
        try {
            ServiceRegistry serviceRegistry = ServiceRegistry.getInstance(this);
            // The contact repository is fetched from the service registry by key, and the upload
            // task and favourite toggle use it later.
            contactRepository = (ContactRepository)serviceRegistry.getService("SER_CONTACT_FACDE");

            // CONTACT_ID falls back to 0 and PHONE_NUMBER to null when the intent lacks them.
            contact = contactRepository.getContactById(getIntent().getIntExtra("CONTACT_ID", 0));
            phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");

        } catch (Exception e) {
            // Failures are only logged, so contactRepository, contact and phoneNumber can remain
            // null for the following steps.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the switch state as the string "true" or "false" for the note built by the send
        // button.
        checked = isChecked+"";
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // ACTION_DIAL opens the dialer with the number filled in, for example "tel:5551234", and
        // leaves placing the call to the user.
        Intent phone_intent = new Intent(android.content.Intent.ACTION_DIAL);
        phone_intent.setData(Uri.parse("tel:"+phoneEdit.getText().toString()));
        startActivity(phone_intent);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonSendEmail:
                analytics.logEvent("Contact_Log_Call", BundleFactory.createBundle("Contact_Log_Call"));
                // The note carries the contact id as text (42 becomes "42"), the typed notes and
                // the switch string in its creation-date slot.
                Note update = new ActivityEntity();
                update.setId(""+contactId);
                update.setVisited(notesEdit.getText().toString());
                update.setCreationDate(checked);
                // Saving runs in CallLogUploadTask, and the screen closes when it finishes.
                new CallLogUploadTask(this, update).execute();
                break;
            case R.id.imageViewFav:

                ImageView imgView = (ImageView)view;

                // The image tag tracks the state: "unselect" stores "T" for the contact, matching
                // what isFlagged treats as flagged, while any other tag stores "F"; icon and tag
                // are swapped each time.
                if(imgView.getTag().equals("unselect")){
                    contactRepository.putValue(contactId, "T");
                    imgView.setImageResource(R.drawable.favourite_select);
                    imgView.setTag("select");
                }
                else{
                    contactRepository.putValue(contactId, "F");
                    imgView.setImageResource(R.drawable.favorite_uselect);
                    imgView.setTag("unselect");
                }

                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is read here for the send and favourite actions, apart from the read in
        // loadContact.
        contactId = getIntent().getIntExtra("CONTACT_ID", 0);

        final LinearLayout contView = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_log_call,null);

        drawerFrameLayout.addView(contView);

        analytics = FirebaseAnalytics.getInstance(this);
        // The start of the screen is logged before any contact data is loaded.
        analytics.logEvent("Started_Call_Log", BundleFactory.createBundle("Started_Call_Log"));

        loadContact();

        setupViews();

        // The dial offer appears as soon as the screen opens.
        showCallDialog();

    }

    /**
     * The Class CallLogUploadTask.
     */
    public class CallLogUploadTask extends ProgressTask {

        /** The request. */
        private Note request;

        /**
         * Instantiates a new call log upload task.
         *
         * @param activity the activity
         * @param request the request
         */
        public CallLogUploadTask(Activity activity, Note request) {
            // The progress text is the "uploading" string; the other arguments are passed to
            // ProgressTask unchanged.
            super(activity, ActivityCallLog.this.getResources().getString(R.string.uploading), true, false, null);
            this.request = request;
        }

        @Override
        protected Response doInBackground(Void... params) {

            // The save returns a Response that onPostExecute uses to choose what happens next.
            return contactRepository.save(request);
        }

        @Override
        protected void onPostExecute(Response result) {

            Logger.log(TAG, " onPostExecute() result:"+result);
            Logger.log(TAG, " onPostExecute() result:"+result);

            // A successful save closes the screen; otherwise the error text mapped from the
            // response message is shown before the activity finishes.
            if (result.isSuccess()) {
                finish();
            } else {
                showMessageAndFinish(ActivityCallLog.this.getErrorMessage(result.getMessage()), ActivityCallLog.this);
            }
            // The base handling runs after the outcome has been dealt with.
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
