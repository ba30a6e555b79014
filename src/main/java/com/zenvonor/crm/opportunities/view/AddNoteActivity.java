/*
 * Lets the user write a note for an opportunity and saves it through the opportunity repository.
 * onCreate inflates the log-call layout into the drawer and looks up the repository. loadContact
 * then reads the contact and the opportunity id from the intent. bindViews adapts the layout for a
 * note: it adds a contact header, hides the call-type and voice-mail parts and relabels the send
 * button. Tapping that button builds a note record and runs SaveNoteTask, which saves it in
 * doInBackground. On success the task finishes the activity; on failure it shows the response
 * message.
 */
package com.zenvonor.crm.opportunities.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ProgressTask;
import app.common.Response;
import app.crm.opportunity.OpportunityNoteRecord;
import app.crm.opportunity.api.LeadModel;
import app.crm.opportunity.api.OpportunityRepository;
import app.util.Logger;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;

import com.crashlytics.android.Crashlytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;

/**
 * Activity which adds a note to an opportunity
 *
 */
@SuppressLint({"SimpleDateFormat", "NewApi"})
public class AddNoteActivity extends BaseDrawerActivity {

    /**
     * Tag of the class
     */
    private static final String TAG = AddNoteActivity.class.getName();
    // Text of the note, read only when the send button is tapped.
    private EditText notesEditText;
    private Button sendButton;
    /**
     * Linear Layout containing the contact header
     */
    private LinearLayout callLogLayout;
    // Builds the contact header inside callLogLayout.
    private ContactLayoutFactory headerFactory;

    // Looked up in loadContact and used to fetch the contact shown in the header.
    private ContactRepository contactFacade;
    private OpportunityRepository opportunityFacade;

    private Contact contact;
    // 0 when the intent carries no CONTACT_ID extra.
    private int contactId;

    // Replaced in loadContact by the intent's OPPORTUNITY_ID extra, which is null when that extra
    // is missing.
    private String opportunityId = "";

    /**
     * Returns the favourite flag value of the contact
     */
    private boolean readFlag(Contact contact) {
        boolean flag = false;

        try {
            // True only when the last name equals "T", ignoring case. Any exception, such as one
            // from a null contact, gives false and is reported to Crashlytics.
            String tag = contact.getLastName();
            if (null != tag && tag.equalsIgnoreCase("T"))
                flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return flag;
    }

    /**
     * Binds the controls and sets data values
     */
    private void bindViews() {

        // The drawer and back buttons are hidden and drawer swipes are turned off, so the screen
        // offers only the note form.
        drawerButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        setDrawerTouchEnabled(false);
        /*************************************************************************************
         * Header
         ************************************************************************************/

        callLogLayout = (LinearLayout) findViewById(R.id.logCallLayout);

        //Get Favourite Flag
        boolean favouriteFlag = readFlag(contact);
        // The header title is the group and the home phone joined by a space, followed by the sort
        // key and the first name.
        headerFactory = new ContactLayoutFactory(this, callLogLayout);
        LinearLayout contactHeader = headerFactory
                .createContactSummaryHeader(contact.getGroup() + " "
                                + contact.getHomePhone(), contact.getSortKey(),
                        contact.getFirstName(), favouriteFlag);
        callLogLayout.addView(contactHeader);

        ImageView favIcon = (ImageView) contactHeader.findViewById(R.id.imageViewFav);
        favIcon.setVisibility(View.GONE);

        /*************************************************************************************
         * Call Type
         ************************************************************************************/

        LinearLayout callOption = (LinearLayout) findViewById(R.id.idlatoutCallLogTo);
        // Call type applies to call logs, not notes, so the layout hides it.
        callOption.setVisibility(View.GONE);

        /*************************************************************************************
         * Voice Mail
         ************************************************************************************/

        LinearLayout layoutVoiceMail = (LinearLayout) findViewById(R.id.layoutVoiceMail);
        // Voice-mail options are hidden for the same reason.
        layoutVoiceMail.setVisibility(View.GONE);

        /*************************************************************************************
         * Note Details
         ************************************************************************************/

        TextView textViewCallLogDetails = (TextView) findViewById(R.id.textViewNotes);
        // The layout is built for call logs, so its label and button text are reset here for
        // notes.
        textViewCallLogDetails.setText("Note Details");

        notesEditText = (EditText) findViewById(R.id.editTextlogCallNotes);

        sendButton = (Button) findViewById(R.id.buttonSendEmail);
        sendButton.setText("Add Note");
        // The activity itself takes the click, in onClick.
        sendButton.setOnClickListener(this);

    }

    private void loadContact() {

        contactFacade = (ContactRepository) ServiceRegistry
                .getInstance(AddNoteActivity.this)
                .getService("SER_CONTACT_FACDE");

        // 0 is the default when the extra is absent.
        contactId = getIntent().getIntExtra("CONTACT_ID", 0);
        contact = contactFacade.getContactById(contactId);

        opportunityId = getIntent().getStringExtra("OPPORTUNITY_ID");
        // Needs opportunityFacade, so onCreate must look it up before calling loadContact.
        opportunityFacade.setOpportunityId(opportunityId);

    }

    private void saveNote() {

        try {
            LeadModel note = new OpportunityNoteRecord();
            // Concatenation always yields a String; a null id becomes the text "null".
            note.setOppoId("" + opportunityId);
            note.setNoteDescription(notesEditText.getText().toString());

            // The save runs in the task. This catch covers only building the note and starting the
            // task.
            new SaveNoteTask(AddNoteActivity.this, note).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.buttonSendEmail:
                saveNote();
                break;

            default:
                break;
        }
    }

    /**
     * Method called on initialising layout, performs the required initialising
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LinearLayout mainView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_log_call, null);
        drawerFrameLayout.addView(mainView);

        opportunityFacade = (OpportunityRepository) ServiceRegistry
                .getInstance(AddNoteActivity.this)
                .getService("SER_OPPORTUNITY_FACDE");

        // loadContact must run before bindViews, because the header reads the contact loaded
        // there.
        loadContact();
        bindViews();
    }

    public class SaveNoteTask extends ProgressTask {

        private LeadModel note;

        public SaveNoteTask(final Activity activity, LeadModel note) {
            super(activity, false);
            this.note = note;

        }

        @Override
        protected Response doInBackground(final Void... args) {
            // Uses the activity's repository, set in onCreate.
            return AddNoteActivity.this.opportunityFacade.save(note);
        }

        @Override
        protected void onPostExecute(final Response response) {
            super.onPostExecute(response);
            Logger.debug(TAG, " onPostExecute() result:" + response);

            // Success closes the screen. Failure keeps the typed note and shows the message from
            // the repository's response.
            if (response.isSuccess()) {
                AddNoteActivity.this.finish();
            } else {
                AddNoteActivity.this.showMessage(response.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
