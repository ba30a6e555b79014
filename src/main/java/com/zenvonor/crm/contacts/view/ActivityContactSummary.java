/*
 * Shows a contact's summary screen filled with fixed placeholder values. onCreate inflates the
 * layout into the drawer frame and calls initViews, which wires the history, opportunities and
 * notes buttons to their screens and writes titles and values into fixed row layouts. It also
 * attaches DetailsAdapter lists that are sized to fit every row and then hidden. Intent extras
 * change the screen: PHONE_CONTACT swaps the summary controls for an add-to-CRM button, and
 * FAV_CONTACT fixes the star as selected. Clicks go through one onClick switch; option dialogs
 * send their rows back through it to handleOptionClick, which matches on the row label.
 */
package com.zenvonor.crm.contacts.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bundles.BundleFactory;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.ActivityEmail;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.OptionListDialog;

import java.util.ArrayList;

/**
 * Clicks from rows, buttons and option-dialog items all arrive at onClick, which dispatches by
 * view id.
 */
public class ActivityContactSummary extends BaseDrawerActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the option dialog that is currently open, so handleOptionClick can dismiss it.
     */
    private OptionListDialog optionDialog;
    /** The analytics. */
    private FirebaseAnalytics analytics;

    private ImageButton historyButton,opportunitiesButton,notesButton;

    private ListView personalDetailsList,otherDetailsList;

    private ImageView favButton;

    /**
     * The title arrays line up by index with the row-id arrays: four personal rows and seven
     * others.
     */
    private String[] personalTitles = new String[]{"Email","Mobile","Office","Address"};
    private String[] otherTitles = new String[]{"Salutation","Middle","Gender","Title","Department","Webstie","Acc. Manager"};

    private String[] addOptions = new String[]{"Add new Lead","Add new Company and Person","Cancel"};
    /**
     * Both option arrays end with "Cancel"; handleOptionClick matches it through addOptions[2], so
     * it closes either dialog.
     */
    private String[] callOptions = new String[]{"Call","Text Message","Cancel"};

    private int[] personalLayoutIds = new int[]{R.id.lEmail, R.id.lMobile,R.id.lOffice, R.id.lAddress};

    private int[] otherLayoutIds = new int[]{R.id.lSalutation, R.id.lMiddle,R.id.lGender, R.id.lTitle, R.id.lDepartment,R.id.lWebsite,R.id.lAccManager};

    /**
     * Sizes the list view so that all of its rows are shown.
     */
    public static void setListViewHeightBasedOnChildren( ListView listView ){

        // The cast means only a DetailsAdapter is accepted; a list with no adapter is left
        // unchanged.
        DetailsAdapter listAdapter = (DetailsAdapter)listView.getAdapter();

        if( listAdapter == null ){
            // pre-condition
            return;
        }

        int totalHeight = 0;

        int adapterCount = listAdapter.getCount();

        for( int size = 0; size < adapterCount; size++ ){

            View listItem = listAdapter.getView(size, null, listView);

            // Zero width and height specs measure each row unconstrained, giving its natural
            // height.
            listItem.measure( 0, 0 );

            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Rows are summed and one divider is added between each pair: four 60px rows with a 2px
        // divider give 240 + 3 × 2 = 246px.
        params.height = totalHeight + listView.getDividerHeight() * ( adapterCount - 1 );

        listView.setLayoutParams( params );

    }

    private void fillDetailRows(int[] rowIds, String[] rowContents, ArrayList<String> rowValues,boolean flag) {

        // rowIds and rowContents are read at the same index, so rowContents must have at least as
        // many entries as rowIds.
        for (int index = 0; index < rowIds.length; index++) {

            LinearLayout itemLayout = (LinearLayout) findViewById(rowIds[index]);
            // Each row reports its clicks to this activity, where onClick dispatches on the row's
            // id.
            itemLayout.setOnClickListener(this);
            TextView title = (TextView) itemLayout.findViewById(R.id.textViewDetailTitle);

            title.setText(rowContents[index]);

            // An empty values list leaves the rows with titles only; a non-empty list is indexed
            // by row, so it needs one entry per row.
            if (rowValues != null && !rowValues.isEmpty() ) {

                if (rowValues.get(index) != null || rowValues.get(index) != "")
                {
                    // The forward arrow is shown only for rows marked as having detail.
                    if(flag)
                    {
                        ImageView showDetail = (ImageView) itemLayout.findViewById(R.id.imageViewForward);
                        showDetail.setVisibility(View.VISIBLE);
                    }

                    TextView value = (TextView) itemLayout.findViewById(R.id.textViewDetailContent);
                    value.setText(rowValues.get(index));
                }
            }
        }
    }
    private void handleOptionClick(View view)
    {
        // Option-dialog rows are expected to be LinearLayouts with a textViewcontactName label,
        // and the action is chosen by comparing that label with the option strings.
        LinearLayout clickedLayout = (LinearLayout)view;

        TextView textview = (TextView)clickedLayout.findViewById(R.id.textViewcontactName);

        String itemName = textview.getText().toString();

        // Every check runs in turn rather than stopping at the first match, but the labels differ,
        // except for the shared "Cancel" handled by addOptions[2].
        if(itemName.equals(addOptions[0])){

            Toast.makeText(this, "Add new Lead", Toast.LENGTH_SHORT).show();
            optionDialog.dismiss();
        }
        if(itemName.equals(addOptions[1])){

            Toast.makeText(this, "Add new Company Person", Toast.LENGTH_SHORT).show();
            optionDialog.dismiss();
        }
        if(itemName.equals(addOptions[2])){

            Toast.makeText(this, "Cancel", Toast.LENGTH_SHORT).show();
            optionDialog.dismiss();
        }

        if(itemName.equals(callOptions[0])){

            Toast.makeText(this, "call", Toast.LENGTH_SHORT).show();
            // This intent carries no extras, so ActivityCallLog falls back to contact id 0 and a
            // null phone number.
            Intent intent = new Intent(this, ActivityCallLog.class);
            startActivity(intent);
            optionDialog.dismiss();
        }

        if(itemName.equals(callOptions[1])){

            Toast.makeText(this, "text message", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, ActivityMessageContact.class);
            startActivity(intent);
            optionDialog.dismiss();
        }
    }

    /**
     * Returns a new empty list, so rows filled with it keep their titles and show no values.
     */
    private ArrayList<String> emptyValues()
    {
        return new ArrayList<String>();
    }
    private ArrayList<String> defaultContactValues()
    {
        // Adds four placeholder values in the order Email, Mobile, Office, Address to match
        // personalTitles; each call builds a new list.
        ArrayList<String> values = new ArrayList<String>();

        values.add("demo.userascassacsaasassacassasacascsa@sample.example");
        values.add("1234567890");
        values.add("12345678");
        values.add("Mumbai, India svssdvsvsdvdsvsdvsdvcscscszcscsacsaasccsasacsacas");


         return values;
    }

    private void initViews()
    {
        drawerButton.setVisibility(View.GONE);

        backButton.setVisibility(View.GONE);

        // Drawer swipes are disabled, and the drawer and back buttons are hidden.
        setDrawerTouchEnabled(false);

        historyButton = (ImageButton)findViewById(R.id.buttonContactHistory);
        historyButton.setOnClickListener(this);

        opportunitiesButton = (ImageButton)findViewById(R.id.buttonContactOpportunities);
        opportunitiesButton.setOnClickListener(this);

        notesButton = (ImageButton)findViewById(R.id.buttonContactNotes);
        notesButton.setOnClickListener(this);

        TextView name = (TextView)findViewById(R.id.textViewcontactName);
        TextView designation = (TextView)findViewById(R.id.textViewContactDesignation);
        TextView organization = (TextView)findViewById(R.id.textViewContactOrganization);
        favButton = (ImageView)findViewById(R.id.imageViewFav);
        favButton.setOnClickListener(this);
        personalDetailsList = (ListView)findViewById(R.id.listViewContactPersonalDetails);
        personalDetailsList.setOnItemClickListener(this);
        // The personal list shows the placeholder values with forward arrows, and its height is
        // set to fit every row before it is hidden.
        personalDetailsList.setAdapter(new DetailsAdapter(personalTitles,defaultContactValues(),true));
        setListViewHeightBasedOnChildren(personalDetailsList);
        personalDetailsList.setVisibility(View.GONE);
        // The visible details come from the fixed row layouts filled here, not from the hidden
        // list.
        fillDetailRows(personalLayoutIds,personalTitles,defaultContactValues(),true);

        otherDetailsList = (ListView)findViewById(R.id.listViewContactOtherDetails);
        otherDetailsList.setOnItemClickListener(this);
        otherDetailsList.setAdapter(new DetailsAdapter(otherTitles,emptyValues(),false));
        setListViewHeightBasedOnChildren(otherDetailsList);
        otherDetailsList.setVisibility(View.GONE);
        // The other-details rows get titles only, because their values are empty.
        fillDetailRows(otherLayoutIds,otherTitles,emptyValues(),false);

        if(getIntent().getBooleanExtra("CRM_CONTACT", false))
        {

        }
        // A phone contact loses the star, the image buttons and the summary header, and gets an
        // add-to-CRM button that opens the add options dialog.
        if(getIntent().getBooleanExtra("PHONE_CONTACT", false))
        {
            favButton.setVisibility(View.GONE);
            LinearLayout imageLayout = (LinearLayout)findViewById(R.id.layoutImageButtons);
            imageLayout.setVisibility(View.GONE);
            LinearLayout summaryHeader = (LinearLayout)findViewById(R.id.layoutContactDetailSummary);
            summaryHeader.setVisibility(View.GONE);
            Button addToCrm =(Button)findViewById(R.id.buttonAddToCrm);
            addToCrm.setVisibility(View.VISIBLE);
            addToCrm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    optionDialog = new OptionListDialog(ActivityContactSummary.this, addOptions);
                    optionDialog.show();

                }
            });
        }
        // A favourite contact shows the selected star with its listener removed, so it cannot be
        // toggled off here.
        if(getIntent().getBooleanExtra("FAV_CONTACT", false))
        {
            favButton.setImageResource(R.drawable.favourite_select);
            favButton.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;

        switch (v.getId()) {
            case R.id.imageButtonDrawer:
                // The drawer button is handled by the base activity.
                super.onClick(v);
                break;
            case R.id.buttonContactHistory:
                intent = new Intent(this, ActivityTimeLine.class);
                startActivity(intent);
                break;
            case R.id.buttonContactOpportunities:
                intent = new Intent(this, ActivityOpporyunityList.class);
                startActivity(intent);

                break;
            case R.id.buttonContactNotes:
                intent = new Intent(this, ActivityOpportunityDetails.class);
                startActivity(intent);

                break;
            case R.id.imageViewFav:

                // The current icon is identified by comparing drawable constant states with the
                // unselected star; the toggle only swaps the image and stores nothing.
                Drawable currentStar = favButton.getDrawable();
                Drawable unselectedStar = getResources().getDrawable(R.drawable.favorite_uselect);

                if(currentStar.getConstantState() == unselectedStar.getConstantState())
                    favButton.setImageResource(R.drawable.favourite_select);

                else
                    favButton.setImageResource(R.drawable.favorite_uselect);

                break;
            case R.id.lEmail:
                analytics.logEvent("Contact_Write_Email", BundleFactory.createBundle("Contact_Write_Email"));
                Toast.makeText(this, "Email layout clicked", Toast.LENGTH_SHORT).show();
                intent = new Intent(this, ActivityEmail.class);
                startActivity(intent);

                break;
            case R.id.lMobile:
                Toast.makeText(this, "Mobile layout clicked", Toast.LENGTH_SHORT).show();
                // Tapping the mobile row offers Call or Text Message; the selected row comes back
                // through the id 687 case.
                optionDialog = new OptionListDialog(this, callOptions);
                optionDialog.show();
                break;
            case R.id.lAddress:
                Toast.makeText(this, "Address layout clicked", Toast.LENGTH_SHORT).show();

                break;
            case R.id.lOffice:
                Toast.makeText(this, "Office layout clicked", Toast.LENGTH_SHORT).show();

                break;
            // Views with id 687 are handed to handleOptionClick.
            case 687:
                handleOptionClick(v);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final LinearLayout contView = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_contact_summary,null);

        // The content is placed inside the drawer frame from the base activity before initViews
        // looks up views within it.
        drawerFrameLayout.addView(contView);

        analytics = FirebaseAnalytics.getInstance(this);

        initViews();

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View itemView, int position, long rowId) {

        switch (adapter.getId()) {
            case R.id.listViewContactOtherDetails:

                break;
            case R.id.listViewContactPersonalDetails:

                break;

            default:
                break;
        }

    }
    /**
     * Builds detail rows from a title array and an optional value list; the row count is the
     * number of titles.
     */
    class DetailsAdapter extends BaseAdapter
    {
        private String[] items;
        private ArrayList<String> values;
        private boolean showArrow;
        public DetailsAdapter(String[] items,ArrayList<String> values,boolean showArrow)
        {
            this.items = items;
            this.values = values;
            this.showArrow = showArrow;
        }

        @Override
        public int getCount() {

            return items.length;
        }

        @Override
        public Object getItem(int index) {

            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // convertView is not reused; every call inflates a new row, which
            // setListViewHeightBasedOnChildren also relies on to measure each row.
            LinearLayout element =(LinearLayout) getLayoutInflater().inflate(R.layout.layoutcontact_personal_detail_elemant,null);
            TextView text = (TextView)element.findViewById(R.id.textViewDetailTitle);
            text.setText(items[index]);
            // As with fillDetailRows, values must be empty or hold an entry for every title index.
            if(values != null && !values.isEmpty() && values.size() != 0 )
            {

                if (values.get(index) != null || values.get(index) != "")
                {
                    if(showArrow)
                    {
                        ImageView showDetail = (ImageView) element.findViewById(R.id.imageViewForward);
                        showDetail.setVisibility(View.VISIBLE);
                    }

                    TextView value = (TextView) element.findViewById(R.id.textViewDetailContent);
                    value.setText(values.get(index));
                }
            }
            return element;
        }
    }
}
