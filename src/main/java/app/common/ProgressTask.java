package app.common;

import android.app.Activity;
import android.os.AsyncTask;
import app.util.Logger;

/**
 * Base for background work that can show a LoadingDialog while it runs. Subclasses must override
 * doInBackground.
 */
public class ProgressTask extends AsyncTask<Void, Void, Response> {

	protected Activity activity;
	protected LoadingDialog progressDialog;
	private String message = null;
	private boolean showDialog;
	private boolean showCancelButton;
	private DismissListener listener;

	/**
	 * Instantiates a new Asynchronous task with the progress dialog.
	 * 
	 * @param activity
	 *            The Activity instance
	 * @param message
	 *            the message to display in the Progress dialog
	 * @param showDialog
	 *            whether the dialog box should be shown or not
	 * @param showCancelButton
	 *            should we show the cancel button on the dialog box or not
	 * @param l
	 *            the listener on the dialog box buttons
	 */
	public ProgressTask(Activity activity, String message, boolean showDialog,
			boolean showCancelButton, DismissListener l) {
		super();
		this.activity = activity;
		this.message = message;
		this.showDialog = showDialog;
		this.showCancelButton = showCancelButton;
		this.listener = l;
	}

	/**
	 * Leaves message and listener null and showCancelButton false, so the dialog shows its default
	 * text and no cancel button.
	 */
	public ProgressTask(Activity activity, boolean showProgressDialog) {
		super();
		this.activity = activity;
		this.showDialog = showProgressDialog;
	}

	@Override
	protected void onPostExecute(Response result) {
		Logger.debug("", "");
		super.onPostExecute(result);
		// Dismisses only a dialog that is still showing, for an activity that is not finishing.
		if (showDialog && activity != null && !activity.isFinishing()
				&& progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		Logger.debug("", "In PRe Execute");
		super.onPreExecute();
		// No dialog is made for a finishing activity, so progressDialog stays null and
		// onPostExecute skips the dismissal.
		if (showDialog && activity != null && !activity.isFinishing()) {
			progressDialog = new LoadingDialog(activity, message, showCancelButton, listener);
			progressDialog.show();
		}
	}

	@Override
	protected Response doInBackground(Void... params) {
		// Thrown whenever a subclass does not override this method.
		throw new AbstractMethodError();
	}

}
