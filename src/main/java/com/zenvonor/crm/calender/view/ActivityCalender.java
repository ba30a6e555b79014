/*
 * Lists the stored calendar entries and opens the detail or add screen from them. onCreate fetches
 * the repository and the list in loadEvents, then setUpViews attaches CalendarAdapter to the list
 * view. onResume fetches the list again, toggles the empty-state text and refreshes the adapter.
 * The adapter draws a header row at position 0, followed by one row per entry, or by a single
 * message row when there are none. Row taps go through onItemClick into onClick, which opens
 * ActivityCalendarDetails with the row's tag as the entry id.
 */
package com.zenvonor.crm.calender.view;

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

import app.calendar.api.CalendarEventRepository;
import app.calendar.api.CalendarEventsView;
import app.bundles.BundleFactory;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;

import java.util.ArrayList;

public class ActivityCalender extends BaseDrawerActivity implements AdapterView.OnItemClickListener {

    private LinearLayout rootLayout;
    private CalendarEventRepository calendarService;
    private ListView calendarListView;
    private ArrayList<CalendarEventsView> calendarEvents;
    private CalendarAdapter adapter;
    private ContactLayoutFactory eventRowBuilder;
    private LinearLayout calendarLayout;
    private TextView noCalendarText;
    private FirebaseAnalytics analytics;


    /* Private methods ********************************************************/

    private void hideEmptyState() {
    }

    private void setUpViews() {

        backButton.setVisibility(View.GONE);

        calendarLayout = (LinearLayout) rootLayout.findViewById(R.id.layoutCalender);
        calendarListView = (ListView) findViewById(R.id.listViewCalender);
        adapter = new CalendarAdapter();
        calendarListView.setAdapter(adapter);
        calendarListView.setOnItemClickListener(this);
        addButton.setVisibility(View.VISIBLE);

        addButton.setOnClickListener(this);

        noCalendarText = (TextView) findViewById(R.id.textViewNoCalender);
        noCalendarText.setText("No Notes");
    }

    private void loadEvents() {
        calendarService = (CalendarEventRepository) ServiceRegistry.getInstance(this).getService("SER_CALENDAR_FACDE");


        calendarEvents = (ArrayList<CalendarEventsView>) calendarService.listEvents();
        eventRowBuilder = new ContactLayoutFactory(this, calendarLayout);
    }
    /**
     * The override has no body, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs for every view, and runs a second time for the drawer button. Any
        // other click on a view with a tag (an event) opens the details screen, using the tag as
        // the event id; the header, a day and the message row have none.
        super.onClick(view);
        if (view.getId() == R.id.imageButtonAdd) {
            startActivity(new Intent(this, ActivityAddEvent.class));
        }
        else if(view.getId() == drawerButton.getId()){
            super.onClick(view);
        }
        else if (view.getTag() != null) {
            Intent intent = new Intent(this, ActivityCalendarDetails.class);
            // This key must match the one ActivityCalendarDetails reads in loadEvent.
            intent.putExtra("CALENDAE_EVENT_ID", "" + view.getTag());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_calender, null);
        drawerFrameLayout.addView(rootLayout);
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("User_Calendar", BundleFactory.createBundle("User_Calendar"));

        loadEvents();
        setUpViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row view to onClick, where its tag decides whether the detail screen opens.
        onClick(view);
    }

    @Override
    protected void onResume() {
        // Relies on onCreate having set calendarService and noCalendarText. The list is fetched on
        // each resume, so entries added or changed on other screens show up when the user returns.
        if (calendarEvents == null)
            calendarEvents = new ArrayList<CalendarEventsView>();
        calendarEvents.clear();
        calendarEvents = (ArrayList<CalendarEventsView>) calendarService.listEvents();

        // The visibility set here can be overridden when getView draws the header row, which hides
        // the empty-state text.
        if (calendarEvents == null || calendarEvents.isEmpty())
            noCalendarText.setVisibility(View.VISIBLE);
        else {
            hideEmptyState();
            noCalendarText.setVisibility(View.GONE);
        }


        adapter.notifyDataSetChanged();
        super.onResume();
    }

    class CalendarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts one header row plus one row per entry, so three entries give four rows. With
            // no entries it returns 2: the header and the message row.
            return calendarEvents != null && !calendarEvents.isEmpty() ? calendarEvents.size() + 1 : 2;
        }

        @Override
        public Object getItem(int position) {
            return calendarEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout layoutEventRow;
            // Row 0 is a header that cannot be clicked and has its reminder icon hidden. Drawing
            // it also shows the list and hides the empty-state text.
            if (position == 0) {
                layoutEventRow = eventRowBuilder.createContactSummaryHeader(getResources().getString(R.string.calendar), "", "", false);
                ListView calendarList = (ListView) rootLayout.findViewById(R.id.listViewCalender);
                calendarList.setVisibility(View.VISIBLE);

                TextView textViewNoCalender = (TextView) rootLayout.findViewById(R.id.textViewNoCalender);

                textViewNoCalender.setVisibility(View.GONE);
                ImageView imageViewFav = (ImageView) layoutEventRow.findViewById(R.id.imageViewFav);
                imageViewFav.setVisibility(View.GONE);
                layoutEventRow.setClickable(false);
                layoutEventRow.setFocusable(false);

                layoutEventRow.setOnClickListener(null);
            } else {
                if (calendarEvents == null || calendarEvents.isEmpty()) {
                    layoutEventRow = createMessageView(getResources().getString(R.string.no_calendar));

                } else {
                    // Rows after the header are offset by one, so row 1 shows entry 0.
                    layoutEventRow = eventRowBuilder.createEventList(calendarEvents.get(position - 1));
                }

            }

            return layoutEventRow;


        }


    }
}
