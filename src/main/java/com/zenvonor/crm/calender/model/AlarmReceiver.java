/*
 * When an alarm broadcast arrives, the event JSON carried in the intent is parsed, saved through
 * the calendar repository from ServiceRegistry, and then shown as a notification that opens
 * ActivityTemp with that JSON. onReceive must assign the context and calendarEvent fields before
 * it calls showEventNotification, because that method reads them. Any exception along the way is
 * printed and reported to Crashlytics, and then no notification is posted.
 */
package com.zenvonor.crm.calender.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import app.calendar.api.CalendarEventRepository;
import app.calendar.impl.CalendarEventRecord;
import org.json.JSONObject;
import app.sync.model.ContactRepository;
import app.util.Logger;
import com.crashlytics.android.Crashlytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.calender.view.ActivityTemp;

public class AlarmReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager;
	private CalendarEventRepository calendarFacade;

	private CalendarEventRecord calendarEvent;
	private ContactRepository contactFacade;

	private Context context;

	private String TAG = AlarmReceiver.class.getSimpleName();

	/**
	 * Posts a notification using the fields set in onReceive, so it throws if context or
	 * calendarEvent is still unset.
	 */
	private void showEventNotification() {
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Logger.log(TAG, "Alarm recivet cal Event :"+calendarEvent.getData().toString());
		
		Intent notificationIntent = new Intent(context,ActivityTemp.class);
		notificationIntent.putExtra("CALENDAR_EVENT", calendarEvent.getData().toString());

		// Request code 12 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, and the latest event's extra replaces the earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				12, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder mBuilder = new Notification.Builder(context);
		mBuilder.setSmallIcon(R.drawable.notification_icon);
		mBuilder.setContentTitle("Acme Office ");
		mBuilder.setSound(sound);
		mBuilder.setContentText(nullToEmpty(calendarEvent.getLocation()));
		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		   // Auto-cancel dismisses the notification once the user taps it.
		   notification.flags |=Notification.FLAG_AUTO_CANCEL;
		

		// The fixed id 999 makes each new event replace the previous notification instead of
		// adding another.
		notificationManager.notify(999,
				notification);
	}
	/**
	 * Returns an empty string for null and otherwise returns the input unchanged, so the content
	 * text is never null.
	 */
	public String nullToEmpty(String input) {
		return input == null ? "" : input;
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			Logger.log(TAG, "in alarm Manager");
			calendarFacade = (CalendarEventRepository) ServiceRegistry.getInstance(context).
					getService("SER_CALENDAR_FACDE");
			contactFacade = (ContactRepository) ServiceRegistry.getInstance(this.context).
					getService("SER_CONTACT_FACDE");
			this.context=context;
			calendarEvent = new CalendarEventRecord();
			String eventString=intent.getStringExtra("EVENT_JSON");
			// Malformed JSON throws a JSONException, which the catch below handles, so nothing is
			// saved and no notification is shown.
			JSONObject eventJson=new JSONObject(eventString);
			calendarEvent.setData(eventJson);
			calendarEvent.setCategory("");

			calendarFacade.saveEvent(calendarEvent);

			// The display name is parsed as an integer contact id, so a non-numeric value throws
			// NumberFormatException and skips the notification.
			if (calendarEvent.getDisplayName() != null
					&& !calendarEvent.getDisplayName().isEmpty()) {
				contactFacade.getContactById(
						Integer.parseInt(calendarEvent.getDisplayName()));
			}
			showEventNotification();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

}
