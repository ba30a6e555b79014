/*
 * Shows a screen, inside the drawer frame, for writing an email to one contact, hands the email to
 * an email app, then records the message against the contact. onCreate loads the contact from the
 * repository registered as a service. It then builds a summary card, a header and the form fields,
 * with the recipient field prefilled from the contact. Tapping send checks the three fields and
 * opens a chooser for the email intent. Whatever the chooser returns, onActivityResult uploads the
 * message text as a note through EmailUploadTask, which closes the screen on success. A favourite
 * icon switches a "T"/"F" value stored for the contact.
 */
package com.zenvonor.crm.common.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.ProgressTask;
import app.common.Response;
import app.contact.facade.ActivityEntity;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.sync.model.Note;

import app.bundles.BundleFactory;

import app.util.Logger;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;

public class ActivityEmail extends BaseDrawerActivity implements
		View.OnClickListener {
    private static final String LOG_TAG = ActivityEmail.class.getName();

    private LinearLayout emailContainer;

    /**
     * Comes from the CONTACT_ID extra and is 0 when that extra is absent; it is used for the
     * uploaded note and for the favourite writes.
     */
    private int contactId;

    private Contact contact;
    private TextView emailToField, subjectField, messageField;

    /**
     * Set in loadContact and shared by the upload task and the favourite toggle.
     */
    private ContactRepository contactService;
    
    private ContactLayoutFactory contactCard;
    
    private FirebaseAnalytics analytics ;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        contactId = getIntent().getIntExtra("CONTACT_ID", 0);
        // Inflate your view
        LinearLayout bodyView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_email, null);

        // Add the view to Frame Layout
        drawerFrameLayout.addView(bodyView);

        // loadContact must run first because initViews reads contact. If contact is still null,
        // its first use throws, the catch in initViews logs it, and the fields after that point
        // stay unassigned.
        loadContact();
        initViews();
    }

    /**
     * Reads the favourite state from the last-name field. The result is true only when that field
     * equals "T" ignoring case: "t" gives true, while "F" or null gives false. Any exception is
     * logged and gives false.
     */
    private boolean isFavorite(Contact contact) {
        boolean isFav=false;
        try {
            String tag = contact.getLastName();
            if (tag != null) {
                isFav = tag.equalsIgnoreCase("T") ? true : false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return isFav;
    }

    /**
     * Initialises emailContainer, attaches the child layouts to it and
     * populates the fields.
     */
    private void initViews() {

        try {
            // Hide hamburger button
            drawerButton.setVisibility(View.GONE);
            // Hide add button
            addButton.setVisibility(View.INVISIBLE);
            // will be used to navigate back to previous Activity
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            emailContainer = (LinearLayout) findViewById(R.id.emailLayout);

            // The first header line joins the group and the home phone with a space, so group "A"
            // and a null phone give "A ".
            contactCard = new ContactLayoutFactory(this, emailContainer);
            LinearLayout contactCardLayout = contactCard.createContactSummaryHeader(nullToEmpty(contact.getGroup())
                            + " " + nullToEmpty(contact.getHomePhone()),
                    nullToEmpty(contact.getSortKey()),
                    nullToEmpty(contact.getTitle()), isFavorite(contact));
            emailContainer.addView(contactCardLayout);

            // Menu header layout
            final LinearLayout menuHeaderLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_menu_header, null);
            TextView menuHeaderText = (TextView)menuHeaderLayout.findViewById(R.id.textViewMenuHeader);
            menuHeaderText.setText(getResources().getString(R.string.send_email));
            emailContainer.addView(menuHeaderLayout);
            
            emailToField = (TextView)findViewById(R.id.editTextEmailTo);
            // The recipient starts as the contact's getPhone() value; onClick rejects it only if
            // it is empty.
            emailToField.setText(contact.getPhone());

            subjectField = (TextView)findViewById(R.id.editTextEmailSubject);

            messageField = (TextView)findViewById(R.id.editTextEmailMessage);

            final Button buttonSubmit = (Button)findViewById(R.id.buttonSendEmail);
            // The send tap is handled by this activity's onClick.
            buttonSubmit.setOnClickListener(this);
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void loadContact() {
        try {
            contactService = (ContactRepository) ServiceRegistry.getInstance(
                    this).getService("SER_CONTACT_FACDE");
            // Looks up the contact by the same CONTACT_ID extra that onCreate read into contactId.
            // A failure in the cast or the lookup is logged and leaves contact null.
            contact = contactService.getContactById(getIntent().getIntExtra(
                    "CONTACT_ID", 0));
            getIntent().getStringExtra("EmailId");
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void submitEmail() {
        try {
            // The note carries the contact id as a string and the message body through setVisited;
            // the subject and recipient are not part of the upload.
            final Note request = new ActivityEntity();
            request.setId(contactId + "");
            request.setVisited(messageField.getText().toString());
            final EmailUploadTask task = new EmailUploadTask(this, request);
            task.execute();
        } catch(Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Uploads one note through contactService while showing the uploading string. A successful
     * Response closes the activity. Otherwise an error is shown, built from the response message,
     * or from null when there is no response.
     */
    public class EmailUploadTask extends ProgressTask {
        private Note request;

        public EmailUploadTask(final Activity activity, final Note request) {
            super(activity, getResources().getString(R.string.uploading), true,
                    false, null);
            this.request = request;
        }

        @Override
        protected Response doInBackground(final Void... params) {
            return contactService.updateNote(request);
        }

        @Override
        protected void onPostExecute(final Response result) {
            super.onPostExecute(result);
            Logger.log(LOG_TAG," onPostExecute() result:" + result);
            if (result != null && result.isSuccess()) {
                ActivityEmail.this.finish();
            } else {
                // error
                ActivityEmail.this.showError(getErrorMessage(result == null ? null : result.getMessage()),ActivityEmail.this);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Builds an ACTION_SEND intent of type message/rfc822 with the single recipient from the To
     * field, plus the subject and body. It opens a chooser with request code 0, so
     * onActivityResult runs when the chooser returns.
     */
    protected void launchEmailIntent() {
        final String mailto = emailToField.getText().toString();
        android.util.Log.i("Send email", "");

        final String[] TO = { mailto };
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("message/rfc822");
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectField.getText().toString());
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageField.getText().toString());
        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Send mail using..."), 0);
            Log.i("Finished sending email...", "");
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(ActivityEmail.this,
                    "There is no email client installed.", Toast.LENGTH_SHORT)
                    .show();
            Crashlytics.logException(ex);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(LOG_TAG, "resultCode is :" + resultCode);
        // submitEmail runs for every result code, including a cancelled chooser, so the note is
        // uploaded whenever the chooser returns.
        submitEmail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSendEmail:
                // send your email here...
                analytics.logEvent("Contact_Send_Email", BundleFactory.createBundle("Contact_Send_Email"));
                // The analytics event is logged before validation, so every tap is counted. Fields
                // are checked in the order recipient, subject, message. Only the first empty one
                // gets a toast, and the intent is launched only when all three are non-empty.
                if (emailToField.getText().toString().equals("")) {
                    Toast.makeText(ActivityEmail.this,
                            getResources().getString(R.string.please_enter_email),
                            Toast.LENGTH_SHORT).show();
                } else if (subjectField.getText().toString().equals("")) {
                    Toast.makeText(ActivityEmail.this,
                            getResources().getString(R.string.please_enter_subject),
                            Toast.LENGTH_SHORT).show();
                } else if (messageField.getText().toString().equals("")) {
                    Toast.makeText(ActivityEmail.this,
                            getResources().getString(R.string.please_enter_message),
                            Toast.LENGTH_SHORT).show();
                } else {
                    launchEmailIntent();
                }
                break;
            case R.id.imageViewFav:
                ImageView icon = (ImageView) v;
                // Switches on the view's tag. "unselect" stores "T" and shows the selected icon.
                // Any other tag stores "F" and resets the tag to "unselect", which keeps the tag,
                // the icon and the stored value in step with isFavorite.
                if (icon.getTag().equals("unselect")) {
                    contactService.putValue(contactId, "T");
                    icon.setImageResource(R.drawable.favourite_select);
                    icon.setTag("select");
                } else {
                    contactService.putValue(contactId, "F");
                    icon.setImageResource(R.drawable.favorite_uselect);
                    icon.setTag("unselect");
                }
                break;
        }
    }
}
