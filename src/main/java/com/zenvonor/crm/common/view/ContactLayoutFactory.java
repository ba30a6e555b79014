/*
 * Builds the contact and calendar views for the drawer screens out of inflated layouts, and each
 * builder returns a LinearLayout that the caller adds to its own screen. The constructor must run
 * first, because every builder inflates through the LayoutInflater made from the given context.
 * Rows, header icons and option buttons register this object as their click listener, and onClick
 * hands each click to the context. Click handling therefore lives in the host activity, which
 * tells views apart by their ids and tags. Event lists and detail sections put a separator between
 * consecutive rows, but none after the last.
 */
package com.zenvonor.crm.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Logger;
import app.util.DateTimeUtils;
import app.calendar.api.CalendarEvent;
import app.calendar.api.CalendarEventsView;

import com.crashlytics.android.Crashlytics;
import com.zenvonor.crm.R;

import java.util.ArrayList;

public class ContactLayoutFactory extends BaseDrawerActivity implements
		View.OnClickListener {

	/**
	 * Context given to the constructor; it creates new views, supplies resources and, in onClick,
	 * is cast to BaseDrawerActivity.
	 */
	private Context context;
	private LayoutInflater inflater;
	private String logTag = ContactLayoutFactory.class.getName();

	/**
	 * Writes five log lines for each event, holding its start date, location, colour, attendees
	 * and title in that order, each after the label shown beside it.
	 */
	private void logEvents(ArrayList<CalendarEvent> events) {
		for (int index = 0; index < events.size(); index++) {
			Logger.log(logTag, "event id : "
					+ events.get(index).getStartDate());
			Logger.log(logTag, "event subject : "
					+ events.get(index).getLocation());
			Logger.log(logTag, "event subtitle : "
					+ events.get(index).getColor());
			Logger.log(logTag, "event start time : "
					+ events.get(index).getAttendees());
			Logger.log(logTag, "event end time : "
					+ events.get(index).getTitle());
		}
	}

	public LinearLayout createEventList(CalendarEventsView calendarEventsView) {
		// The events must be an ArrayList at runtime for this cast to hold; an empty list yields
		// the header alone.
		ArrayList<CalendarEvent> events = (ArrayList<CalendarEvent>) calendarEventsView.getEvents();

		logEvents(events);

		LinearLayout mainLayout = new LinearLayout(context);
		AbsListView.LayoutParams mainLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// The whole list also forwards clicks, so a tap outside any entry reaches the activity
		// with this layout as the view.
		mainLayout.setOnClickListener(this);

		LinearLayout headerLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_menu_header, null);
		// The header gets no click handling of its own, unlike the entries below it.
		headerLayout.setOnClickListener(null);
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.setLayoutParams(headerLayoutParams);

		TextView headerTextView = (TextView) headerLayout
				.findViewById(R.id.textViewMenuHeader);
		headerTextView.setText(nullToEmpty(calendarEventsView.getHeaderTitle()));
		mainLayout.addView(headerLayout);

		for (int counter = 0; counter < events.size(); counter++) {

			LinearLayout layoutEntry;

			Logger.log(logTag,
					"EVENT IS:::>>>"
							+ events.get(counter).getData().toString());

			// Read-only events are drawn as appointments, with an end time, a subtitle and the
			// appointment icon; the rest are drawn as tasks, with the end-time block hidden and
			// the task icon.
			if (events.get(counter).isReadOnly()) {
				
				layoutEntry = (LinearLayout) inflater.inflate(
						R.layout.layout_appointment, null);
				// The start date is stored as the row's tag, so the view itself carries which
				// event it shows.
				layoutEntry.setTag(events.get(counter).getStartDate());
				Logger.log(logTag, "meeting cal id is : "
						+ events.get(counter).getStartDate());

				TextView textViewLeft = (TextView) layoutEntry
						.findViewById(R.id.textViewStartTime);
				// The left column shows the attendees value as formatted by
				// DateTimeUtils.formatTimeOfDay.
				textViewLeft.setText(nullToEmpty(DateTimeUtils
						.formatTimeOfDay(events.get(counter).getAttendees())));

				TextView textViewMiddle = (TextView) layoutEntry
						.findViewById(R.id.textViewcalenderTitle);
				textViewMiddle.setText(nullToEmpty(events.get(counter)
						.getLocation()));

				TextView textViewRight = (TextView) layoutEntry
						.findViewById(R.id.textViewEndTime);
				// Here the title goes through nullToEmpty before formatting, the opposite order
				// from the left column.
				textViewRight.setText(DateTimeUtils
						.formatTimeOfDay(nullToEmpty(events.get(counter)
								.getTitle())));

				TextView textViewSubTitle = (TextView) layoutEntry
						.findViewById(R.id.textViewcalenderSubTitle);
				textViewSubTitle.setText(nullToEmpty(events.get(counter)
						.getEndTime()));

				ImageView eventIcon = (ImageView) layoutEntry
						.findViewById(R.id.imageViewEventIcon);
				eventIcon.setImageResource(R.drawable.appointment);

			} else {
				
				layoutEntry = (LinearLayout) inflater.inflate(
						R.layout.layout_appointment, null);
				layoutEntry.setTag(events.get(counter).getStartDate());
				Logger.log(logTag, "task cal id is : "
						+ events.get(counter).getStartDate());

				TextView textViewLeft = (TextView) layoutEntry
						.findViewById(R.id.textViewStartTime);
				textViewLeft.setText(nullToEmpty(DateTimeUtils
						.formatTimeOfDay(events.get(counter).getAttendees())));

				TextView textViewMiddle = (TextView) layoutEntry
						.findViewById(R.id.textViewcalenderTitle);
				textViewMiddle.setText(nullToEmpty(events.get(counter)
						.getLocation()));
				LinearLayout layoutEndTime = (LinearLayout) layoutEntry
						.findViewById(R.id.layoutEndTime);
				// Tasks hide the end-time block and never fill in the subtitle, so only the start
				// time and location are set.
				layoutEndTime.setVisibility(View.GONE);
				ImageView eventIcon = (ImageView) layoutEntry
						.findViewById(R.id.imageViewEventIcon);
				eventIcon.setImageResource(R.drawable.task);

			}
			
			layoutEntry.setOnClickListener(this);

			mainLayout.addView(layoutEntry);

			// A divider follows every entry except the last; with three events, dividers come
			// after entries 0 and 1 only.
			if (!(counter == events.size() - 1)) {
				LinearLayout dividerLayout = (LinearLayout) inflater.inflate(
						R.layout.layout_seprator, null);
				mainLayout.addView(dividerLayout);
			}

		}

		return mainLayout;
	}

	/**
	 * The favourite icon always forwards clicks; isImportant switches it to the selected image and
	 * the "select" tag the screens' click handlers read.
	 */
	public LinearLayout createContactSummaryHeader(String contactName,
			String designation, String organizationName, boolean isImportant) {

		LinearLayout headerLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_contact_summary_header, null);

		TextView textViewContactName = (TextView) headerLayout
				.findViewById(R.id.textViewContactName);
		textViewContactName.setText(contactName);

		TextView textViewContactDesignation = (TextView) headerLayout
				.findViewById(R.id.textViewContactDesignation);
		textViewContactDesignation.setText(designation);

		TextView textViewContactOrganization = (TextView) headerLayout
				.findViewById(R.id.textViewContactOrganization);
		textViewContactOrganization.setText(organizationName);

		headerLayout.findViewById(R.id.imageViewFav)
				.setOnClickListener(this);

		if (isImportant) {
			((ImageView) headerLayout.findViewById(R.id.imageViewFav))
					.setImageResource(R.drawable.favourite_select);
			headerLayout.findViewById(R.id.imageViewFav)
					.setEnabled(true);
			headerLayout.findViewById(R.id.imageViewFav).setTag("select");
		}

		return headerLayout;

	}

	/**
	 * Builds a titled section with one label row for each entry of headerList and fills in values
	 * from dataList at the same index. A row becomes clickable, with id 786 and the item selector
	 * background, in three cases: its value is non-empty and icon is non-null, its label is Email
	 * whatever the value, or its label is Website or Address with a non-empty value. Only whether
	 * icon is null matters, since its elements are never read.
	 */
	public LinearLayout createDetailsSection(String optionName,
			ArrayList<String> headerList, ArrayList<String> dataList, int icon[]) {

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		try {
			LinearLayout headerLayout = (LinearLayout) inflater.inflate(
					R.layout.layout_menu_header, null);
			TextView headerTextView = (TextView) headerLayout
					.findViewById(R.id.textViewMenuHeader);
			headerTextView.setText(optionName);
			mainLayout.addView(headerLayout);

			for (int counter = 0; counter < headerList.size(); counter++) {

				LinearLayout personalDetail = (LinearLayout) inflater.inflate(
						R.layout.layoutcontact_personal_detail_elemant, null);

				TextView labelView = (TextView) personalDetail
						.findViewById(R.id.textViewDetailTitle);
				labelView.setText(headerList.get(counter));


				// Rows past the end of dataList keep only their label: with three headers and two
				// values, the third row shows no value and never becomes clickable.
				if (counter <= dataList.size() - 1) {

					TextView valueView = (TextView) personalDetail
							.findViewById(R.id.textViewDetailContent);

					valueView.setText(dataList.get(counter));

					if (!(dataList.get(counter) == null || dataList
							.get(counter).equals(""))) {
						if (!(icon == null)) {
							ImageView rowIcon = (ImageView) personalDetail
									.findViewById(R.id.imageViewForward);
							rowIcon.setVisibility(View.VISIBLE);

							personalDetail.setOnClickListener(this);
							// Every clickable detail row shares id 786, so the id alone does not
							// tell which row was tapped.
							personalDetail.setId(786);

							personalDetail
									.setBackgroundDrawable(context
											.getResources()
											.getDrawable(
													R.drawable.list_view_item_selector_new));
						}

					}

					// Email rows become clickable even when the value is empty; this check by
					// itself does not show the forward arrow.
					if (!(headerList == null)
							&& headerList.get(counter).equalsIgnoreCase("Email")) {
						personalDetail.setOnClickListener(this);
						personalDetail.setId(786);
						personalDetail
								.setBackgroundDrawable(context
										.getResources()
										.getDrawable(
												R.drawable.list_view_item_selector_new));
					}

					if (!(headerList == null)
							&& headerList.get(counter).equalsIgnoreCase(
									"Website")
							&& !(dataList.get(counter) == null || dataList
									.get(counter).equals(""))) {
						ImageView rowIcon = (ImageView) personalDetail
								.findViewById(R.id.imageViewForward);
						rowIcon.setVisibility(View.VISIBLE);

						personalDetail.setOnClickListener(this);
						personalDetail.setId(786);

						personalDetail
								.setBackgroundDrawable(context
										.getResources()
										.getDrawable(
												R.drawable.list_view_item_selector_new));
					}

					if (!(headerList == null)
							&& headerList.get(counter).equalsIgnoreCase(
									"Address")
							&& !(dataList.get(counter) == null || dataList
									.get(counter).equals(""))) {
						ImageView rowIcon = (ImageView) personalDetail
								.findViewById(R.id.imageViewForward);
						rowIcon.setVisibility(View.VISIBLE);

						personalDetail.setOnClickListener(this);
						personalDetail.setId(786);
						personalDetail
								.setBackgroundDrawable(context
										.getResources()
										.getDrawable(
												R.drawable.list_view_item_selector_new));
					}

				}

				mainLayout.addView(personalDetail);

				if (!(counter == headerList.size() - 1)) {

					LinearLayout dividerLayout = (LinearLayout) inflater
							.inflate(R.layout.layout_seprator, null);
					mainLayout.addView(dividerLayout);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return mainLayout;
	}

	/**
	 * Stores the context and builds the inflater that every create method depends on.
	 */
	public ContactLayoutFactory(Context context, LinearLayout rootLayout) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Wires the history, opportunities, notes and custom-fields buttons to forward their clicks;
	 * the activity tells them apart by view id.
	 */
	public LinearLayout createContactOptions() {
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_contact_image_button_option, null);

		mainLayout.findViewById(R.id.buttonContactHistory)
				.setOnClickListener(this);

		mainLayout.findViewById(R.id.buttonContactOpportunities)
				.setOnClickListener(this);

		mainLayout.findViewById(R.id.buttonContactNotes)
				.setOnClickListener(this);

		mainLayout.findViewById(R.id.buttonCustomFields)
				.setOnClickListener(this);

		return mainLayout;
	}

	// Clicks are forwarded to the hosting activity.
	@Override
	public void onClick(View v) {
		((BaseDrawerActivity) this.context).onClick(v);
	}
}
