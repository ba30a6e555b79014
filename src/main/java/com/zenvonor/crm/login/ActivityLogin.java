package com.zenvonor.crm.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import app.common.MessageDialog;
import app.common.ProgressTask;
import app.common.Response;
import app.common.ResponseAction;
import app.calendar.sync.SyncManager;
import app.config.AppSettings;
import app.crm.opportunity.api.OpportunityRepository;
import app.db.Database;
import app.db.DatabaseProvider;
import app.db.schema.TableSchemas;
import app.db.schema2.ColumnDefinition;
import app.login.facade.LoginService;
import app.sync.contract.CancellationToken;
import app.sync.contract.PreferenceStore;
import app.sync.contract.ResultFactory;
import app.sync.model.ContactRepository;
import com.zenvonor.client.application.SageCrmApplication;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.contacts.view.ActivityContactsList;
import com.zenvonor.crm.service.DeleteOrphanService;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Login screen: server URL, on-premise or cloud, online or offline, user name and password. On
 * success it opens the contacts list with the login type and environment; an online login first
 * downloads the data.
 */
public class ActivityLogin extends Activity implements View.OnClickListener {

	/** The live tables a download fills, contacts and opportunities first, then the calendar. */
	private static final String[] DOWNLOADED = { "TBL_CONTACT", "TBL_CONTACT_TIME_LINE_COMMUNICATION",
			"TBL_CONTACT_NOTES", "TBL_CONTACT_OPPORTUNITIES", "TBL_OPPORTUNITY", "TBL_OPPORTUNITY_NOTES", "TBL_CALENDAR" };
	/** The key of each table's person or opportunity, where its rows belong to one. */
	private static final String[] PARENT = { null, "contactID", "contactID", "contactID", null, "oppoID", null };

	private EditText serverUrl;
	private EditText userName;
	private EditText password;
	private RadioButton cloud;
	private RadioButton offline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		serverUrl = (EditText) findViewById(R.id.editTextServerUrl);
		userName = (EditText) findViewById(R.id.editTextUserName);
		password = (EditText) findViewById(R.id.editTextPassword);
		cloud = (RadioButton) findViewById(R.id.radioCloud);
		offline = (RadioButton) findViewById(R.id.radioOffline);
		findViewById(R.id.buttonLogin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String url = serverUrl.getText().toString().trim();
		final String user = userName.getText().toString();
		final String pwd = password.getText().toString();
		// These exact strings go to the facade and, with the mode, to the contacts list.
		final String environment = cloud.isChecked() ? "TYPE_OF_LOGIN_ENVIRONMENT_CLOUD" : "TYPE_OF_LOGIN_ENVIRONMENT_PREMISE";
		final String mode = offline.isChecked() ? "OFFLINE LOGIN" : "ONLINE LOGIN";
		new ProgressTask(this, true) {
			@Override
			protected Response doInBackground(Void... params) {
				// The login runs on the background thread the ProgressTask provides, never on the
				// main thread.
				LoginService loginFacade = (LoginService) ServiceRegistry.getInstance(getApplicationContext()).getService("SER_LOGIN_FACDE");
				Response result = loginFacade.login(url, environment, mode, user, pwd);
				try {
					// An offline login downloads nothing and returns the facade's result
					// unchanged.
					if (result.isSuccess() && mode.equals("ONLINE LOGIN")) {
						download(environment);
					}
				} catch (RuntimeException | JSONException e) {
					// A failed download is a failed online login; the message says why.
					return new Response(false, e.getMessage(), null);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Response result) {
				super.onPostExecute(result);
				// Runs on the main thread, so it may show a dialog or start an activity.
				showResult(result, environment, mode);
			}
		}.execute();
	}

	/**
	 * A plain success opens the contacts list; a message from the facade is shown first, and
	 * after a failure the screen stays.
	 */
	private void showResult(Response result, final String environment, final String mode) {
		// This message means the data holds a ResponseAction whose own message is shown instead.
		boolean fromData = "RES_PROT_SHOW_MSG_FROM_DATA".equals(result.getMessage());
		if (result.isSuccess() && !fromData) {
			openContacts(environment, mode);
			return;
		}
		String message = fromData ? ((ResponseAction) result.getData()).getMessage() : result.getMessage();
		MessageDialog dialog = new MessageDialog(this, null, message);
		// A success that carries a message opens the contacts list only after the dialog is
		// dismissed.
		if (result.isSuccess()) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					openContacts(environment, mode);
				}
			});
		}
		dialog.show();
	}

	/**
	 * Downloads contacts, opportunities and the calendar into the temp tables and moves them into
	 * the live tables, records the sync date and settings for the next changes-only download, then
	 * starts the orphan cleanup. Notes kept while the server could not be reached are uploaded first.
	 */
	private void download(String environment) throws JSONException {
		SageCrmApplication application = (SageCrmApplication) getApplication();
		ServiceRegistry registry = ServiceRegistry.getInstance(getApplicationContext());
		((ContactRepository) registry.getService("SER_CONTACT_FACDE")).sync();
		((OpportunityRepository) registry.getService("SER_OPPORTUNITY_FACDE")).refresh();
		Database database = DatabaseProvider.getInstance(this);
		PreferenceStore store = (PreferenceStore) registry.getService("SER_SYNC_PERSISTANCE");
		// The test that routes changed contacts and opportunities straight to the live tables.
		boolean changesOnly = String.valueOf(store.getSyncSettings().getSyncType()).trim().equals("Get changes only")
				&& store.matchesLastSyncSettings(store.getSyncSettings());
		// The finally block clears the flag even when the sync or a table move throws.
		application.setRefreshing(true);
		try {
			SyncManager.getInstance(null, (ResultFactory) registry.getService("SER_SYNC_COMMUNICATION"), store)
					.process(environment, new CancellationToken() {
						@Override
						public boolean isCancelled() {
							return false;
						}
					});
			TableSchemas schemas = new TableSchemas();
			// PARENT[i] describes DOWNLOADED[i]; both arrays must keep the same length and order.
			// TBL_CONTACT comes first, so the contactID cleanup below checks against contacts that
			// are already updated.
			for (int i = 0; i < DOWNLOADED.length; i++) {
				String live = DOWNLOADED[i];
				// For example, TBL_CONTACT_NOTES becomes TBL_TEMP_CONTACT_NOTES.
				String temp = live.replace("TBL_", "TBL_TEMP_");
				// The calendar (the last table) is always downloaded whole.
				if (changesOnly && i < DOWNLOADED.length - 1) {
					if (PARENT[i] != null) {
						// A changed person's or opportunity's rows are replaced by the downloaded ones.
						Set<String> parents = new HashSet<String>();
						Cursor rows = database.query("SELECT data FROM " + temp, null);
						while (rows.moveToNext()) {
							// Each pattern matches a JSON data column holding that key and value,
							// e.g. %"contactID":"42"%. The set deletes each parent only once,
							// however many of its rows arrived.
							parents.add("%\"" + PARENT[i] + "\":\"" + new JSONObject(rows.getString(0)).optString(PARENT[i]) + "\"%");
						}
						rows.close();
						for (String parent : parents) {
							database.execute("DELETE FROM " + live + " WHERE data LIKE ?", new Object[] { parent });
						}
					}
					// Every column but id is copied, so the live table assigns fresh ids that
					// cannot clash with rows it keeps.
					String columns = "";
					for (ColumnDefinition column : schemas.getColumns(live)) {
						if (!column.getName().equals("id")) {
							columns += (columns.isEmpty() ? "" : " , ") + column.getName();
						}
					}
					store.executeQuery("INSERT INTO " + live + " ( " + columns + " ) SELECT " + columns + " FROM " + temp + ";");
					if ("contactID".equals(PARENT[i])) {
						// The rows of a deleted person, or of one outside the contact setting, go.
						store.executeQuery("DELETE FROM " + live + " WHERE NOT EXISTS ( SELECT 1 FROM TBL_CONTACT WHERE " + live
								+ ".data LIKE '%\"contactID\":\"' || TBL_CONTACT.contactID || '\"%' );");
					}
				} else {
					// A full replace copies with SELECT *, so the temp and live tables must have
					// the same columns in the same order.
					store.executeQuery("DELETE FROM " + live + ";");
					store.executeQuery("INSERT INTO " + live + " SELECT * FROM " + temp + ";");
				}
				// Emptying the temp table keeps these rows out of the next download's move.
				store.executeQuery("DELETE FROM " + temp + ";");
			}
			// The date is recorded only after every table has moved; an exception before this
			// leaves the previous date.
			database.execute("INSERT INTO TBL_SYNC_DETAILS ( date ) VALUES ( ? )", new Object[] { store.getLatestUpdateDate() });
			// Saving the settings gives the next changes-only test its comparison.
			store.saveSyncSettings(store.getSyncSettings());
		} finally {
			application.setRefreshing(false);
		}
		// The cleanup starts only after a complete download, with refreshing already off.
		startService(new Intent(this, DeleteOrphanService.class));
	}

	private void openContacts(String environment, String mode) {
		// The first successful login marks the overlay, which the contacts list shows once.
		SharedPreferences prefs = getSharedPreferences("MyPREFERENCES", MODE_PRIVATE);
		// The flag is written only when absent, so a value stored later is kept on later logins.
		if (!prefs.contains("FIRST_LOGIN")) {
			prefs.edit().putBoolean("FIRST_LOGIN", true).commit();
		}
		Intent intent = new Intent(this, ActivityContactsList.class);
		intent.putExtra(AppSettings.loginTypeKey, mode);
		intent.putExtra("LOGIN_ENVIRONMENT", environment);
		startActivity(intent);
		// Finishing means Back from the contacts list does not return to the login screen.
		finish();
	}
}
