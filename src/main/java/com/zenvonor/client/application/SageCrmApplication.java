package com.zenvonor.client.application;

import android.app.Application;

/**
 * The process's application object. While one of its flags is set, the screen that reads it skips
 * the reload of its onResume.
 */
public class SageCrmApplication extends Application {

	/**
	 * The application object lives as long as the process, so these flags carry across screens.
	 */
	private boolean activityBusy;
	private boolean refreshing;
	private boolean skipResume;

	public boolean isActivityBusy() {
		return activityBusy;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public boolean shouldSkipResume() {
		return skipResume;
	}
}
