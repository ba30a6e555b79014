package com.zenvonor.crm.common.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.impl.CalendarEventRecord;
import app.common.MessageDialog;

import com.crashlytics.android.Crashlytics;
import com.zenvonor.crm.R;
import com.zenvonor.crm.account.setting.DownloadPreferenceActivity;
import com.zenvonor.crm.calender.view.ActivityCalendarDetails;
import com.zenvonor.crm.calender.view.ActivityCalender;
import com.zenvonor.crm.contacts.view.ActivityContactsList;
import com.zenvonor.crm.favourites.view.ActivityFavourites;
import com.zenvonor.crm.opportunities.view.ActivityOpporyunityList;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the app's screens: a title bar with drawer, back and add buttons above a content frame,
 * and a drawer panel over the content whose items open the top-level screens. Subclasses add their
 * content to drawerFrameLayout after super.onCreate.
 */
public class BaseDrawerActivity extends Activity implements View.OnClickListener {

	protected FrameLayout drawerFrameLayout;
	protected ImageButton drawerButton;
	protected ImageButton addButton;
	protected ImageButton backButton;
	protected LinearLayout headerView;

	private View drawerPanel;
	/**
	 * drawerEnabled controls every way of opening the drawer, while drawerTouchEnabled controls
	 * only the edge swipe.
	 */
	private boolean drawerEnabled = true;
	private boolean drawerTouchEnabled = true;
	/**
	 * -1 means no edge swipe is in progress.
	 */
	private float edgeDownX = -1;

	public BaseDrawerActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up below, or findViewById returns null and
		// onCreate fails.
		setContentView(R.layout.layout_base_drawer);

		headerView = (LinearLayout) findViewById(R.id.layoutHeader);
		drawerButton = (ImageButton) findViewById(R.id.imageButtonDrawer);
		addButton = (ImageButton) findViewById(R.id.imageButtonAdd);
		backButton = (ImageButton) findViewById(R.id.imageButtonBack);
		drawerFrameLayout = (FrameLayout) findViewById(R.id.drawerFrameLayout);
		drawerPanel = findViewById(R.id.drawerPanel);

		// Subclasses pass the drawer button on to super.onClick. The drawer's own views get a
		// listener of their own, because overriding onClick methods drop ids they don't know.
		drawerButton.setOnClickListener(this);
		View.OnClickListener drawerListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleDrawerClick(view);
			}
		};
		int[] drawerViews = { R.id.drawerItemContacts, R.id.drawerItemFavourites,
				R.id.drawerItemOpportunities, R.id.drawerItemCalendar, R.id.drawerItemSettings,
				R.id.drawerScrim };
		for (int id : drawerViews) {
			// A drawer id missing from the layout throws here.
			findViewById(id).setOnClickListener(drawerListener);
		}
	}

	/** A reminder tapped while the app runs left its event here (ActivityTemp): show its details. */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = getSharedPreferences("MyPREFERENCES", MODE_PRIVATE);
		String event = preferences.getString("PREF_CALENDAR_EVENT", null);
		if (event != null) {
			// Removed before starting the details screen, so returning to any screen does not open
			// it again.
			preferences.edit().remove("PREF_CALENDAR_EVENT").commit();
			CalendarEventRecord record = new CalendarEventRecord();
			try {
				record.setData(new JSONObject(event));
				// The details screen receives the event's start date under CALENDAE_EVENT_ID.
				startActivity(new Intent(this, ActivityCalendarDetails.class).putExtra("CALENDAE_EVENT_ID", record.getStartDate()));
			} catch (JSONException e) {
				// A malformed stored event is reported and dropped. The preference is already
				// removed, so it is never retried.
				Crashlytics.logException(e);
			}
		}
	}

	@Override
	public void onClick(View view) {
		handleDrawerClick(view);
	}

	private void handleDrawerClick(View view) {
		Class<?> screen;
		switch (view.getId()) {
		case R.id.imageButtonDrawer:
			if (drawerEnabled) {
				// Applied after the click, so a screen that passes one click to super.onClick
				// twice (ActivityCalender) still toggles once.
				final boolean open = drawerPanel.getVisibility() != View.VISIBLE;
				drawerPanel.post(new Runnable() {
					@Override
					public void run() {
						showDrawer(open);
					}
				});
			}
			return;
		case R.id.drawerItemContacts:
			screen = ActivityContactsList.class;
			break;
		case R.id.drawerItemFavourites:
			screen = ActivityFavourites.class;
			break;
		case R.id.drawerItemOpportunities:
			screen = ActivityOpporyunityList.class;
			break;
		case R.id.drawerItemCalendar:
			screen = ActivityCalender.class;
			break;
		case R.id.drawerItemSettings:
			screen = DownloadPreferenceActivity.class;
			break;
		// Tapping outside the panel closes it without opening another screen.
		case R.id.drawerScrim:
			showDrawer(false);
			return;
		default:
			// Other ids that subclasses pass on do nothing here.
			return;
		}
		showDrawer(false);
		// Choosing the screen already shown only closes the drawer.
		if (!screen.isInstance(this)) {
			// An open top-level screen is brought back instead of stacking a second one.
			startActivity(new Intent(this, screen).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}

	private void showDrawer(boolean open) {
		if (drawerPanel != null) {
			// A locked drawer stays hidden even when opening is requested.
			drawerPanel.setVisibility(open && drawerEnabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A drag to the right that starts at the left edge opens the drawer. Every event still goes to
	 * the views as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The edge is 20 dp. At density 2 that is 40 px, and the drag must move more than 80 px
		// past its start.
		float edge = 20 * getResources().getDisplayMetrics().density;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Only a press inside the edge arms the swipe, and only while both drawer switches
			// allow it.
			edgeDownX = (drawerEnabled && drawerTouchEnabled && event.getX() < edge) ? event.getX() : -1;
		} else if (edgeDownX >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& event.getX() - edgeDownX > 2 * edge) {
			// Disarmed at once so that one drag opens the drawer only once.
			edgeDownX = -1;
			showDrawer(true);
		}
		return super.dispatchTouchEvent(event);
	}

	/** Locks (false) or unlocks the drawer; a locked drawer is closed and cannot be opened. */
	public void setDrawerEnabled(boolean enabled) {
		drawerEnabled = enabled;
		if (!enabled) {
			showDrawer(false);
		}
	}

	/** Switches the edge swipe that opens the drawer. */
	public void setDrawerTouchEnabled(boolean enabled) {
		drawerTouchEnabled = enabled;
	}

	public String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	public ArrayList<String> toList(String[] items) {
		return new ArrayList<String>(Arrays.asList(items));
	}

	/** A list row that shows only the message, e.g. for an empty list. */
	public LinearLayout createMessageView(String message) {
		// Inflated without a parent, so the list that adds the row supplies its layout params.
		LinearLayout row = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_cust_name_list, null);
		((TextView) row.findViewById(R.id.textViewcontactName)).setText(message);
		row.findViewById(R.id.imageViewForwrd).setVisibility(View.GONE);
		return row;
	}

	/** The message to show for a failed request; a null or empty one gets a general text. */
	public String getErrorMessage(String message) {
		return (message == null || message.isEmpty()) ? "An error has occured.Please contact your system administrator!"
				: message;
	}

	protected void showMessage(String message) {
		new MessageDialog(this, null, message).show();
	}

	/** Shows the message and finishes the given activity once the dialog is closed. */
	protected void showMessageAndFinish(String message, final Activity activity) {
		// The dialog is built on the given activity, not this one. Any dismiss, including back or
		// a touch outside, finishes that activity.
		MessageDialog dialog = new MessageDialog(activity, null, message);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				activity.finish();
			}
		});
		dialog.show();
	}

	protected void showError(String message, Activity activity) {
		// Titled "Error", whereas showMessage passes no title.
		new MessageDialog(activity, "Error", message).show();
	}

	protected void showErrorDialog(String message, Activity activity) {
		showError(message, activity);
	}
}
