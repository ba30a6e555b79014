/*
 * Shows a splash layout, then on a background thread logs an App_Started analytics event, has the
 * application facade set up its database, pauses for up to one second and opens the login screen.
 * A retained non-configuration object marks that the timer has started, so recreating the activity
 * after a rotation does not start a second one. Back kills the whole process, and coming back to
 * the splash after it was stopped finishes it.
 */
package com.zenvonor.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.bundles.BundleFactory;
import crm.app.facade.ApplicationFacade;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvonor.client.application.ServiceRegistry;
import com.zenvonor.crm.login.ActivityLogin;

public class ActivitySplashScreen extends Activity {
	
	private FirebaseAnalytics analytics;

	private void logAppStarted() {
		analytics.logEvent("App_Started", BundleFactory.createBundle("App_Started"));

		// The first lookup also builds the facade's communication and persistence services through
		// the registry.
		ApplicationFacade applicationFacade = ( ApplicationFacade ) ServiceRegistry.getInstance( this.getApplicationContext() ).getService( "SER_APPLICATION_FACDE" );
		applicationFacade.setupApplicationDatabase();
	}

	private void scheduleLoginStart(){
		Thread timerThread = new Thread() {
		public void run() {
			try {
			    synchronized( this) {
			       logAppStarted();
			       // No code shown notifies this thread's own monitor, so the wait acts as a pause
			       // of up to one second after the database setup returns.
			       wait( 1000 );
			    }
			  } catch( InterruptedException e ) {
			       e.printStackTrace();
				   Crashlytics.logException( e );
			  }
			 // Login still opens after an interrupted wait, because this runs after the catch.
			 Intent loginIntent = new Intent( ActivitySplashScreen.this, ActivityLogin.class );
		       startActivity( loginIntent );
			}
		};
		timerThread.start();
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		analytics = FirebaseAnalytics.getInstance(this);
		setContentView( R.layout.layout_splash_screen );
		getActionBar().hide();
		// A splash made again for a rotation leaves login to the timer that is already running.
		if (getLastNonConfigurationInstance() == null)
			scheduleLoginStart();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Any non-null value works, since onCreate only tests for null.
		return Boolean.TRUE;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			android.os.Process.killProcess( android.os.Process.myPid() );
			return true;
			}
		return super.onKeyDown( keyCode, event );
	}
	
	@Override
	protected void onRestart() {
		this.finish();
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
