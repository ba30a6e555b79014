/*
 * Hosts the authenticator for system binding and tries to add the app's account each time the
 * service is created; onBind hands out the binder of the authenticator that onCreate builds.
 */
package com.zenvonor.crm.account.setting;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SageAccountAuthenticatorService extends Service{
	SageAccountAuthenticator authenticator;

	@Override
	public IBinder onBind(Intent intent) {
		Log.v( "SageAccountAuthenticatorService", "onBind() intent: " + intent.getAction());
		return authenticator.getIBinder();
	}

	@Override
	public void onCreate() {
		Log.v( "SageAccountAuthenticatorService", "onCreate()");
		super.onCreate();
		this.authenticator = new SageAccountAuthenticator(this);
		SageAccountSetup sageAccountSetup = new SageAccountSetup( this );
		sageAccountSetup.addSageAccount();
	}
}
