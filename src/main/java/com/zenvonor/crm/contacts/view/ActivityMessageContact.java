/*
 * Lets the user text one contact and then records the message through the contact repository.
 * onCreate reads CONTACT_ID, inflates the log-call layout, loads the contact and calls initView.
 * initView reuses that layout's fields: a disabled number field filled from the PHONE_NUMBER
 * extra, a message field and a send button. Tapping send checks both fields and hands them to the
 * system SMS app. When that app returns, onActivityResult builds a Note from the message and runs
 * SendMessageTask, whose result either finishes the screen or shows an error and then finishes.
 */
package com.zenvonor.crm.contacts.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bundles.BundleFactory;
import app.util.Logger;
import app.common.ProgressTask;
import app.common.Response;
import app.contact.facade.ActivityEntity;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.sync.model.Note;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;

public class ActivityMessageContact extends BaseDrawerActivity {
    private Contact contact;
    private Button sendButton;
    private EditText messageField;
    private EditText phoneField;
    private LinearLayout logCallLayout;
    private ContactLayoutFactory contactLayoutFactory;
    /**
     * Fully qualified class name, used by the task's log line.
     */
    private static final String TAG = ActivityMessageContact.class.getName();
    private ContactRepository contactFacade;
    private FirebaseAnalytics analytics;
    /**
     * Read from the int extra CONTACT_ID, which defaults to 0 when absent. It is used both for the
     * favourite toggle and as the Note id.
     */
    private int contactId;

    /**
     * Treats the contact as a favourite when getLastName equals "T", ignoring case. A null value
     * or a thrown exception gives false.
     */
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

    private void initView(){
        drawerButton.setVisibility(View.GONE);
        addButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        logCallLayout=(LinearLayout)findViewById(R.id.logCallLayout);
        contactLayoutFactory=new ContactLayoutFactory(this,logCallLayout);
        // Unlike the other screens, the contact fields are passed without nullToEmpty, so a null
        // group or phone shows as the text "null" in the header. The contact must already be
        // loaded, or this line throws.
        LinearLayout headerLayout=contactLayoutFactory.createContactSummaryHeader(contact.getGroup()+" "+contact.getHomePhone(),contact.getSortKey(),contact.getTitle(),isFavourite(contact));

        logCallLayout.addView(headerLayout);
        LinearLayout callIndicatorBar=(LinearLayout)getLayoutInflater().inflate(R.layout.layout_menu_header,null);
        TextView labelCallIndicator=(TextView)callIndicatorBar.findViewById(R.id.textViewMenuHeader);
        labelCallIndicator.setText(getResources().getString(R.string.send_text_messge));
        logCallLayout.addView(callIndicatorBar);

        LinearLayout parentLayout=(LinearLayout) findViewById(R.id.layoutMainScrollView);
        // The shared layout also holds a voicemail section, which is hidden because this screen
        // only sends texts.
        LinearLayout layoutVoicemail=(LinearLayout) parentLayout.findViewById(R.id.layoutVoiceMail);
        layoutVoicemail.setVisibility(View.GONE);

        TextView labelNote=(TextView)parentLayout.findViewById(R.id.textViewNotes);
        labelNote.setText(getResources().getString(R.string.message));
        // The field with the email id is reused for the phone number and disabled, so the number
        // can only come from the intent. When that extra is absent or empty, the send check below
        // stops with a toast.
        phoneField=(EditText)parentLayout.findViewById(R.id.editTextEmailTo);
        phoneField.setText(nullToEmpty(getIntent().getStringExtra("PHONE_NUMBER")));
        phoneField.setOnClickListener(null);
        phoneField.setEnabled(false);
        messageField=(EditText)parentLayout.findViewById(R.id.editTextlogCallNotes);
        sendButton=(Button)parentLayout.findViewById(R.id.buttonSendEmail);
        sendButton.setText(getResources().getString(R.string.send_text_messge));
        // The activity itself is the click listener, and onClick dispatches by view id.
        sendButton.setOnClickListener(this);
    }

    private void loadContact()
    {
        try {
            // The lookup is inside the try, so if it fails, contactFacade and contact both stay
            // null.
            contactFacade = (ContactRepository) ServiceRegistry.getInstance(this).getService("SER_CONTACT_FACDE");
            contact=contactFacade.getContactById(getIntent().getIntExtra("CONTACT_ID",0));
            getIntent().getStringExtra("PHONE_NUMBER");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.buttonSendEmail:
                Bundle params = BundleFactory.createBundle("Contact_Send_Email");
                // Contact_Send_Email is logged on every tap, before the checks. Contact_Send_SMS
                // is logged only when both fields are non-empty.
                analytics.logEvent("Contact_Send_Email", params);
                if(phoneField.getText().toString().equals(""))
                {
                    Toast.makeText(this,"Please enter phone number",Toast.LENGTH_SHORT).show();
                }else if(messageField.getText().toString().equals(""))
                {
                    Toast.makeText(this,"please enter a message",Toast.LENGTH_SHORT).show();
                }else
                {
                    Bundle smsParams = BundleFactory.createBundle("Contact_Send_SMS");
                    analytics.logEvent("Contact_Send_SMS", smsParams);
                    sendSms();
                }
                break;
            case R.id.imageViewFav:
                final ImageView img = (ImageView)view;
                // The tag holds the current state. "unselect" stores "T" for contactId and marks
                // the star selected. Any other tag stores "F".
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
        contactId = getIntent().getIntExtra("CONTACT_ID",0);
        drawerFrameLayout.addView((LinearLayout) getLayoutInflater().inflate(R.layout.layout_log_call, null));
        loadContact();
        initView();
    }

    protected void sendSms() {
        Logger.log("Send SMS", "");
        String phoneNumber = phoneField.getText().toString();
        String message = messageField.getText().toString();
        try{
            // The sms: URI carries the number and the sms_body extra carries the text. If no app
            // can handle the intent, startActivityForResult throws and the catch shows a toast
            // instead.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phoneNumber));
            smsIntent.putExtra("sms_body", message);
            startActivityForResult(smsIntent, 0);
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(),"SMS faild, please try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // sendMessage runs for any request and result code, including when the user backs out of
        // the SMS app, so the note is submitted whether or not a text was sent.
        sendMessage();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendMessage() {
        try {
            // The note holds contactId as a String and the message text, which is read again here
            // after the SMS app returns.
            Note note = new ActivityEntity();
            note.setId(contactId+"");
            note.setVisited(messageField.getText().toString());
            new SendMessageTask(this, note).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public class SendMessageTask extends ProgressTask {
        private Note request;
        public SendMessageTask(Activity  activity, Note request) {
            super(activity, ActivityMessageContact.this.getResources().getString(R.string.uploading), true, false, null);
            this.request = request;
        }

        @Override
        protected Response doInBackground(Void... params) {
           // Returns the repository's Response for the note, which onPostExecute then receives.
           return contactFacade.deleteNote(request);
        }

        @Override
        protected void onPostExecute(Response result) {
            Logger.log(TAG, " onPostExecute() result:" + result);
            // Success closes the screen. Failure shows the mapped error text and then finishes, so
            // the screen closes either way.
            if (result.isSuccess())
                finish();
            else
                showMessageAndFinish(getErrorMessage(result.getMessage()), ActivityMessageContact.this);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
