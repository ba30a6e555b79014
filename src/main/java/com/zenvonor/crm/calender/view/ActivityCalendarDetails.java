/*
 * Shows one stored calendar entry and lets the user set or remove a phone alarm for it. onCreate
 * calls loadEvent, which fetches the entry by the id in the starting intent and gets the
 * repositories; then setUpViews fills an appointment or a task layout from the entry's fields.
 * Tapping the reminder icon either clears the stored alarm time and cancels the alarm, or opens a
 * list of three lead times. The chosen index reaches scheduleReminder, which subtracts the minutes
 * from the entry's start, checks the result with isAlarmValid, saves the entry and registers an
 * AlarmManager broadcast to AlarmReceiver. The fields calendarEvent and calendarService are shared
 * by these steps and stay null until loadEvent has run.
 */
package com.zenvonor.crm.calender.view;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DateTimeUtils;
import app.calendar.api.CalendarEvent;
import app.calendar.api.CalendarEventRepository;
import app.history.api.HistoryManager;
import app.sync.model.Contact;
import app.sync.model.ContactRepository;
import app.bundles.BundleFactory;

import app.util.Logger;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.calender.model.AlarmReceiver;
import com.zenvonor.crm.common.view.BaseDrawerActivity;
import com.zenvonor.crm.common.view.ContactLayoutFactory;
import com.zenvonor.crm.common.view.OptionListDialog;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityCalendarDetails extends BaseDrawerActivity implements DialogInterface.OnClickListener {
    private String logTag = "ActivityCalendarDetails";
    private ContactRepository contactService;
    /**
     * Loaded once in loadEvent. setUpViews, scheduleReminder, cancelAlarm and onClick all read it,
     * and scheduleReminder and onClick write it back through calendarService.saveEvent.
     */
    private CalendarEvent calendarEvent;
    private CalendarEventRepository calendarService;
    private ContactLayoutFactory eventRowBuilder;
    private HistoryManager historyService;
    /**
     * Labels for the three lead times, filled in loadEvent. Their order must match the
     * index-to-minutes mapping in onClick(DialogInterface, int) and the checks in
     * selectReminderFromView.
     */
    private String[] reminderOptions = null;
    private OptionListDialog reminderDialog;
    private FirebaseAnalytics analytics;

    /**
     * Returns false only when the alarm time is at or before the current time truncated to whole
     * seconds. eventDateTime is not used. If formatting or parsing fails, truncatedNow stays null,
     * before(null) throws, the outer catch logs it, and true is returned.
     */
    private boolean isAlarmValid(Date alarmTime, Date eventDateTime) {
        boolean alarmValid = true;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            Logger.log(logTag, "currentDate1 : " + now);
            Date truncatedNow = null;
            // Formatting and re-parsing drops the milliseconds. At 10:15:30.750 truncatedNow
            // becomes 10:15:30.000, so an alarm at exactly 10:15:30 is rejected while one at
            // 10:15:31 passes.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                String dateStr = simpleDateFormat.format(now);
                Logger.log(logTag, "dateStr : " + dateStr);
                truncatedNow = simpleDateFormat.parse(dateStr);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            // This value is computed but never read. Only the log lines and the comparison use
            // truncatedNow.
            String dateAfterfirstAdjustment = null;
            if (truncatedNow != null) {
                dateAfterfirstAdjustment = simpleDateFormat.format(truncatedNow);
            }

            Logger.log(logTag, "dateafterAdjustment : " + alarmTime);
            Logger.log(logTag, "currentDate2 : " + truncatedNow);
            // Rejects any alarm time that is not strictly after the truncated now. A lead time
            // that puts the alarm in the past leads scheduleReminder to show the cannot-be-added
            // message.
            if (alarmTime.before(truncatedNow) || alarmTime.equals(truncatedNow)) {
                alarmValid = false;
            }
            Logger.log(logTag, "alarmValid : " + alarmValid);
        } catch (Exception e) {
            Crashlytics.logException(e);

        }
        return alarmValid;
    }


    /**
     * Reads the label of a tapped option row from its textViewcontactName view. When the label
     * equals one of the three reminderOptions, it is passed to scheduleReminder with " Minutes"
     * removed, so a label of the form "30 Minutes" becomes "30". If the remaining text is not a
     * whole number, parseInt in scheduleReminder throws and the error is logged there, so no alarm
     * is set and no message appears.
     */
    private void selectReminderFromView(View view) {
        try {
            LinearLayout layout = (LinearLayout) view;
            TextView textView = (TextView) layout.findViewById(R.id.textViewcontactName);
            String optionClicked = textView.getText().toString();

            if (optionClicked.equals(reminderOptions[0])) {
                scheduleReminder(reminderOptions[0].replace(" Minutes", ""));
                reminderDialog.dismiss();
            }
            if (optionClicked.equals(reminderOptions[1])) {
                scheduleReminder(reminderOptions[1].replace(" Minutes", ""));
                reminderDialog.dismiss();
            }
            if (optionClicked.equals(reminderOptions[2])) {
                scheduleReminder(reminderOptions[2].replace(" Minutes", ""));
                reminderDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows the labels in a plain list dialog. A tap on an item calls this activity's
     * onClick(DialogInterface, int) with the item index. The cancel button has no listener, so it
     * only closes the dialog.
     */
    private void showReminderOptions(String[] options) {
        String title = getResources().getString(R.string.choose_an_option);
        String cancelLabel = getResources().getString(R.string.cancel);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setItems(options, this);

        dialog.setNegativeButton(cancelLabel, null);
        dialog.create().show();

    }

    /**
     * Turns a lead time in minutes into an alarm moment and registers it. The entry's start comes
     * from getAttendees(); its "T" separator is replaced by a space so the pattern yyyy-MM-dd
     * HH:mm:ss can parse it in the default time zone. A start of 10:00:00 with reminder "15" gives
     * 09:45:00. A parse error, a null start or a non-numeric id is caught at the end and only
     * logged, and no message is shown.
     */
    private void scheduleReminder(String reminder) {
        try {

            int reminderUnit = Integer.parseInt(reminder);
            String alarmTimeStr = calendarEvent.getAttendees().replace("T", " ");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date eventDateTime = simpleDateFormat.parse(alarmTimeStr);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(eventDateTime);
            Logger.log(logTag, "calder time before" + calendar.getTime() + "");

            calendar.add(Calendar.MINUTE, -reminderUnit);
            long alarmTimeMS = calendar.getTimeInMillis();

            Logger.log(logTag, "calder time after " + calendar.getTime());
            String message;
            if (isAlarmValid(calendar.getTime(), eventDateTime)) {
                // The alarm moment is stored on the entry as Date.toString text and saved before
                // the alarm is registered. onClick clears it to an empty string when the reminder
                // is removed.
                calendarEvent.setCategory("" + new Date(calendar.getTimeInMillis()));
                calendarService.saveEvent(calendarEvent);

                // Set the alert
                Intent intentAlarm = new Intent(ActivityCalendarDetails.this, AlarmReceiver.class);
                intentAlarm.putExtra("EVENT_JSON", calendarEvent.getData().toString());
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The request code is getStartDate() parsed as an int, so each entry has its own
                // PendingIntent. Setting another reminder for the same entry replaces the earlier
                // alarm and, through FLAG_UPDATE_CURRENT, its JSON extra. RTC_WAKEUP takes
                // wall-clock milliseconds and can wake the device.
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMS,
                        PendingIntent.getBroadcast(ActivityCalendarDetails.this, Integer.parseInt(calendarEvent.getStartDate()), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));

                // Finds the icon in the summary header that setUpViews inserted into the layout
                // and switches it to the set state.
                ImageView imageViewFav = (ImageView) drawerFrameLayout.findViewById(R.id.imageViewFav);
                imageViewFav.setImageResource(R.drawable.reminder_set);
                Logger.log(logTag, "alarm set time is : " + new Date(calendar.getTimeInMillis()));
                message = getResources().getString(R.string.notification_added);
            } else {
                message = getResources().getString(R.string.notification_cannot_be_added);
            }
            showMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * Builds a PendingIntent that matches the one from scheduleReminder: the same context, the
     * same request code from getStartDate() and an intent for the same receiver. Extras are not
     * part of PendingIntent matching, so the absent EVENT_JSON extra does not prevent the match.
     */
    private void cancelAlarm() {
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(ActivityCalendarDetails.this, AlarmReceiver.class);
        alarm.cancel(PendingIntent.getBroadcast(ActivityCalendarDetails.this, Integer.parseInt(calendarEvent.getStartDate()), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
        Logger.log(logTag, "REMOVE ALERT");
    }

    /**
     * Fills the layout from calendarEvent and must run after loadEvent. Notes equal to
     * "Appointment", ignoring case, select the appointment layout with both start and end times.
     * Any other value, including null, selects the task layout, which relabels the start as a due
     * date and hides the end-time row. Both branches insert a summary header at index 0 of
     * layoutMenuHeader, and its icon shows the set state when isAllDay() is true.
     */
    private void setUpViews() {

       try {
           drawerButton.setVisibility(View.GONE);
           addButton.setVisibility(View.INVISIBLE);

           backButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   onBackPressed();
               }
           });



           if (calendarEvent.getNotes() != null && calendarEvent.getNotes().equalsIgnoreCase("Appointment")) {
               LinearLayout layoutContactSummary = eventRowBuilder.createContactSummaryHeader(nullToEmpty(calendarEvent.getLocation()),nullToEmpty(calendarEvent.getEndTime()), "", false);


               if (calendarEvent.isAllDay()) {
                   ImageView imageViewFav = (ImageView) layoutContactSummary.findViewById(R.id.imageViewFav);
                   imageViewFav.setImageResource(R.drawable.reminder_set);
               } else {
                   ImageView imageViewFav = (ImageView) layoutContactSummary.findViewById(R.id.imageViewFav);
                   imageViewFav.setImageResource(R.drawable.reminder_not_set);
               }

               LinearLayout layoutMenuHeader = (LinearLayout) findViewById(R.id.layoutMenuHeader);
               layoutMenuHeader.addView(layoutContactSummary, 0);


               TextView textMenuHeader = (TextView) findViewById(R.id.textViewMenuHeader);
               textMenuHeader.setText(getResources().getString(R.string.appointment_details));


               TextView start_time = (TextView) findViewById(R.id.textViewStartTime);
               // getAttendees() supplies the start and getTitle() the end; both are passed through
               // DateTimeUtils.formatTimeOfDay.
               start_time.setText(nullToEmpty(DateTimeUtils.formatTimeOfDay(calendarEvent.getAttendees())));

               TextView textViewEndTime = (TextView) findViewById(R.id.textViewEndTime);
               textViewEndTime.setText(nullToEmpty(DateTimeUtils.formatTimeOfDay(calendarEvent.getTitle())));


               TextView textViewPerson = (TextView) findViewById(R.id.textViewPerson);
               textViewPerson.setText(nullToEmpty(calendarEvent.getRecurrence()) + " " + nullToEmpty(calendarEvent.getReminder()));

               TextView textViewCompany = (TextView) findViewById(R.id.textViewCompany);
               textViewCompany.setText(nullToEmpty(calendarEvent.getOwner()));
               // A non-empty getDisplayName() is parsed as a contact id. A non-numeric value
               // throws NumberFormatException, which skips the rest of the setup, including the
               // details text, and is only logged. A null or empty value hides the person row
               // instead.
               if (calendarEvent.getDisplayName() != null && !calendarEvent.getDisplayName().equals("")) {

                   Logger.log(logTag, "cal event json is " + calendarEvent.getData());
                   Contact contact = contactService.getContactById(Integer.parseInt(calendarEvent.getDisplayName()));
                   Logger.log(logTag, "contact is " + contact);
                   if (contact != null) {
                       textViewPerson.setText(nullToEmpty(calendarEvent.getRecurrence()) + " " + nullToEmpty(calendarEvent.getReminder()));
                       textViewCompany.setText(nullToEmpty(calendarEvent.getOwner()));
                   }
               } else {
                   LinearLayout layoutPerson = (LinearLayout) findViewById(R.id.layoutPerson);
                   layoutPerson.setVisibility(View.GONE);

               }


               TextView textViewDetails = (TextView) findViewById(R.id.textViewDetails);
               textViewDetails.setText(nullToEmpty(calendarEvent.getStatus()));
           } else {
               LinearLayout layoutContactSummary = eventRowBuilder.createContactSummaryHeader(nullToEmpty(calendarEvent.getLocation()),nullToEmpty(calendarEvent.getEndTime()), "", false);


               if (calendarEvent.isAllDay()) {
                   ImageView imageViewFav = (ImageView) layoutContactSummary.findViewById(R.id.imageViewFav);
                   imageViewFav.setImageResource(R.drawable.reminder_set);
               } else {
                   ImageView imageViewFav = (ImageView) layoutContactSummary.findViewById(R.id.imageViewFav);
                   imageViewFav.setImageResource(R.drawable.reminder_not_set);
               }
               LinearLayout layoutMenuHeader = (LinearLayout) findViewById(R.id.layoutMenuHeader);
               layoutMenuHeader.addView(layoutContactSummary, 0);


               TextView textMenuHeader = (TextView) findViewById(R.id.textViewMenuHeader);
               textMenuHeader.setText(getResources().getString(R.string.task_details));
               TextView textStartTimeLable = (TextView) findViewById(R.id.textStartTimeLable);
               textStartTimeLable.setText(getResources().getString(R.string.due_date));


               TextView start_time = (TextView) findViewById(R.id.textViewStartTime);
               start_time.setText(nullToEmpty(DateTimeUtils.formatTimeOfDay(calendarEvent.getAttendees())));
               LinearLayout layoutEndTime = (LinearLayout) findViewById(R.id.layoutEndTime);
               layoutEndTime.setVisibility(View.GONE);


               TextView textViewPerson = (TextView) findViewById(R.id.textViewPerson);
               textViewPerson.setText(nullToEmpty(calendarEvent.getRecurrence()) + " " + nullToEmpty(calendarEvent.getReminder()));

               TextView textViewCompany = (TextView) findViewById(R.id.textViewCompany);
               textViewCompany.setText(nullToEmpty(calendarEvent.getOwner()));
               // Same contact handling as the appointment branch: a non-numeric value skips the
               // details text, and a null or empty value hides the person row.
               if (calendarEvent.getDisplayName() != null && !calendarEvent.getDisplayName().equals("")) {

                   Logger.log(logTag, "cal event json is " + calendarEvent.getData());
                   Contact contact = contactService.getContactById(Integer.parseInt(calendarEvent.getDisplayName()));
                   Logger.log(logTag, "contact is " + contact);
                   if (contact != null) {
                       textViewPerson.setText(nullToEmpty(calendarEvent.getRecurrence()) + " " + nullToEmpty(calendarEvent.getReminder()));
                       textViewCompany.setText(nullToEmpty(calendarEvent.getOwner()));
                   }
               } else {
                   LinearLayout layoutPerson = (LinearLayout) findViewById(R.id.layoutPerson);
                   layoutPerson.setVisibility(View.GONE);

               }


               TextView textViewDetails = (TextView) findViewById(R.id.textViewDetails);
               textViewDetails.setText(nullToEmpty(calendarEvent.getStatus()));
           }
       }catch (Exception e){
           e.printStackTrace();
           Crashlytics.logException(e);
       }
    }


    /**
     * Must run before setUpViews, which dereferences calendarEvent and the services set here. If
     * findEvent returns null, the later calls throw, the exception is only logged, and onCreate
     * finishes the screen.
     */
    private void loadEvent() {

        try{
        // The index order here must match onClick(DialogInterface, int): 0 maps to 60, 1 to 30 and
        // 2 to 15 minutes.
        reminderOptions = new String[]{getResources().getString(R.string.minutes_60), getResources().getString(R.string.minutes_30), getResources().getString(R.string.minutes_15)};
        contactService = (ContactRepository) ServiceRegistry.getInstance(this).getService("SER_CONTACT_FACDE");

        calendarService = (CalendarEventRepository) ServiceRegistry.getInstance(this).getService("SER_CALENDAR_FACDE");
        // The id comes from the CALENDAE_EVENT_ID extra under the spelling that the list screen
        // writes. A different key gives getStringExtra a null result, so no id reaches findEvent.
        calendarEvent = calendarService.findEvent(getIntent().getStringExtra("CALENDAE_EVENT_ID"));

        eventRowBuilder = new ContactLayoutFactory(this, null);
        historyService = (HistoryManager) ServiceRegistry.getInstance(this).getService("SER_HISTORY_FACDE");
        Logger.log(logTag, "event id is :" + getIntent().getStringExtra("CALENDAE_EVENT_ID"));
        Logger.log(logTag, "event json is :" + calendarEvent);
        // Passes getStartDate() read as an int to the history service; it is the same number used
        // as the alarm request code. A non-numeric value throws here, and the log lines below are
        // skipped.
        historyService.addCalendarEvent(Integer.parseInt(nullToEmpty(calendarEvent.getStartDate())));

        Logger.log(logTag, "Name :" + calendarEvent.getRecurrence() + " " + calendarEvent.getReminder());
        Logger.log(logTag, "Company :" + calendarEvent.getOwner());

    }catch (Exception e){
        e.printStackTrace();
        Crashlytics.logException(e);
    }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_calender_event_details, null);
        // The content layout must be in drawerFrameLayout before setUpViews looks up its views.
        drawerFrameLayout.addView(rootLayout);

        loadEvent();
        // An event that is no longer stored, e.g. after a download replaced the calendar, has
        // nothing to show.
        if (calendarEvent == null) {
            finish();
            return;
        }
        setUpViews();

        // analytics is assigned only here, after setUpViews, so it stays null when the screen
        // finishes early.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("Communication_Summary", BundleFactory.createBundle("Communication_Summary"));
    }

    /**
     * Shows the message in a dialog whose single OK button only dismisses it. scheduleReminder and
     * onClick use it to report the outcome.
     */
    @Override
    protected void showMessage(String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(ActivityCalendarDetails.this).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    /**
     * Receives item taps from the dialog built in showReminderOptions. The index maps to minutes
     * in the same order as reminderOptions, and any other value returns without scheduling.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String reminderUnit;
        switch (which) {
            case 0:
                reminderUnit = "60";
                break;
            case 1:
                reminderUnit = "30";
                break;
            case 2:
                reminderUnit = "15";
                break;

            default:
                return;

        }

        scheduleReminder(reminderUnit);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 99:

                analytics.logEvent("Communication_Cancel", BundleFactory.createBundle("Communication_Cancel"));

                reminderDialog.dismiss();
                break;

            case 687:

                selectReminderFromView(view);

                break;
            // A tap on the reminder icon removes the reminder when isAllDay() is true and
            // otherwise offers the lead times.
            case R.id.imageViewFav:
                if (calendarEvent.isAllDay()) {
                    // Clearing the stored alarm time, saving, resetting the icon and cancelling
                    // the PendingIntent undo the steps that scheduleReminder took.
                    calendarEvent.setCategory("");
                    calendarService.saveEvent(calendarEvent);
                    ImageView imageViewFav = (ImageView) drawerFrameLayout.findViewById(R.id.imageViewFav);
                    imageViewFav.setImageResource(R.drawable.reminder_not_set);
                    cancelAlarm();
                    showMessage(getResources().getString(R.string.notification_removed));


                }
                else {
                    showReminderOptions(reminderOptions);

                }
                break;

            default:

                break;
        }

    }
}
