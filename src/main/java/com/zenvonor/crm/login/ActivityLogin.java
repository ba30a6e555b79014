package com.zenvonor.crm.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import app.common.MessageDialog;
import app.common.ProgressTask;
import app.common.Response;
import app.common.ResponseAction;
import app.config.AppSettings;
import app.login.facade.LoginService;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.R;
import com.zenvonor.crm.contacts.view.ActivityContactsList;

/**
 * Login screen: server URL, on-premise or cloud, online or offline, user name and password. On
 * success it opens the contacts list with the login type and environment.
 */
public class ActivityLogin extends Activity implements View.OnClickListener {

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
		final String environment = cloud.isChecked() ? "TYPE_OF_LOGIN_ENVIRONMENT_CLOUD" : "TYPE_OF_LOGIN_ENVIRONMENT_PREMISE";
		final String mode = offline.isChecked() ? "OFFLINE LOGIN" : "ONLINE LOGIN";
		new ProgressTask(this, true) {
			@Override
			protected Response doInBackground(Void... params) {
				LoginService loginFacade = (LoginService) ServiceRegistry.getInstance(getApplicationContext()).getService("SER_LOGIN_FACDE");
				return loginFacade.login2(url, environment, mode, user, pwd);
			}

			@Override
			protected void onPostExecute(Response result) {
				super.onPostExecute(result);
				showResult(result, environment, mode);
			}
		}.execute();
	}

	/**
	 * A plain success opens the contacts list; a message from the facade is shown first, and
	 * after a failure the screen stays.
	 */
	private void showResult(Response result, final String environment, final String mode) {
		boolean fromData = "RES_PROT_SHOW_MSG_FROM_DATA".equals(result.getMessage());
		if (result.isSuccess() && !fromData) {
			openContacts(environment, mode);
			return;
		}
		String message = fromData ? ((ResponseAction) result.getData()).getMessage() : result.getMessage();
		MessageDialog dialog = new MessageDialog(this, null, message);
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

	private void openContacts(String environment, String mode) {
		// The first successful login marks the overlay, which the contacts list shows once.
		SharedPreferences prefs = getSharedPreferences("MyPREFERENCES", MODE_PRIVATE);
		if (!prefs.contains("FIRST_LOGIN")) {
			prefs.edit().putBoolean("FIRST_LOGIN", true).commit();
		}
		Intent intent = new Intent(this, ActivityContactsList.class);
		intent.putExtra(AppSettings.loginTypeKey, mode);
		intent.putExtra("LOGIN_ENVIRONMENT", environment);
		startActivity(intent);
		finish();
	}
}
